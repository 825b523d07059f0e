/*
 * Supplies the feed, poll, chat and realtime services, plus the channel cache, and uses the
 * Context from construction for the cache and the WebSocketManager. ActivityFeedApiService and
 * PollApiService are built new on each call. The cache, ChatService and WebSocketManager come from
 * their classes' getInstance methods.
 */
package me.welretor.di;

import android.content.Context;

import java.net.URI;

import me.welretor.api.impl.request.ApiConfig;
import me.welretor.api.model.v2.services.ActivityFeedService;
import me.welretor.api.model.v2.services.ChatService;
import me.welretor.api.model.v2.services.impl.PollApiService;
import me.welretor.api.realtime.WebSocketManager;
import me.welretor.cache.channel.ChannelCacheManager;

public class ServiceModule {
    private Context context;

    public ServiceModule(Context context) {
        this.context = context;
    }

    ChannelCacheManager provideCache(){
        return me.welretor.cache.channel.ChannelCacheManager.getInstance(context);
    }

    ActivityFeedService provideActivityFeedService(){
        return new me.welretor.api.model.v2.services.impl.ActivityFeedApiService();
    }


    PollApiService provideNetworkService(){
        return new me.welretor.api.model.v2.services.impl.PollApiService();
    }

    ChatService provideEntityService(ApiConfig config){
        return ChatService.getInstance(config);
    }

    WebSocketManager provideUriClient(ApiConfig config){
        // URI.create throws IllegalArgumentException if the media base URL is not a valid URI, for
        // example one containing a space, and NullPointerException if the string is null.
        URI uri = URI.create(config.getMediaBaseUrl());
        return me.welretor.api.realtime.WebSocketManager.getInstance(uri, context);
    }
}
