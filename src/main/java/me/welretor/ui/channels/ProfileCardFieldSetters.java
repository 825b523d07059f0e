/*
 * Writes a JobManagerSingleton into the card's user field and a ChannelCacheManager into its
 * cacheEntry field, by direct assignment.
 */
package me.welretor.ui.channels;

import me.welretor.cache.channel.ChannelCacheManager;
import me.welretor.jobs.JobManagerSingleton;

public final class ProfileCardFieldSetters {

    public static void setCardUser(ChannelsProfileCardDialogFragment card, JobManagerSingleton jobManager) {
        card.user = jobManager;
    }

    public static void setCardCacheEntry(ChannelsProfileCardDialogFragment card, ChannelCacheManager channelCacheManager) {
        card.cacheEntry = channelCacheManager;
    }
}
