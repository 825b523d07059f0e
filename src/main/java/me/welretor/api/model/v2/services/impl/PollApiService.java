/*
 * Sends poll requests: reading one poll, reading the global poll list or an item's polls, and
 * submitting a chosen option. Each method builds a URL with buildHtmlUrl and hands
 * ApiRequestBuilder a method code, the listener and one of the three parser factories. Only the
 * vote call carries a body, a JSON object built from the nested PollOptionRequest.
 */
package me.welretor.api.model.v2.services.impl;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.services.ItemService2;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Poll;

public class PollApiService extends BaseApiService implements ItemService2 {

    /**
     * The arguments have separate roles: item is the poll id placed in the URL, and id is the
     * option id sent in the body. For example, id "o2" and item "p7" post {"OptionId":"o2"} to
     * polls/p7/responses.
     */
    @Override
    public void updateItem(String id, String item, ApiResponseListener<Object> listener) {
        String url = buildHtmlUrl("polls/%s/responses", item);
        PollOptionRequest request = new PollOptionRequest();
        request.setOptionId(id);
        String json = createGson().toJson(request);
        new ApiRequestBuilder<Object>()
                .setUrl(url)
                .setBodyText(json)
                .setMethod(1)
                .setCallback(listener)
                .setParser(voteResponseParser())
                .build()
                .execute();
    }

    @Override
    public void getItem(String id, ApiResponseListener<Poll> listener) {
        String url = buildHtmlUrl("polls/%s", id);
        new ApiRequestBuilder<Poll>()
                .setUrl(url)
                .setMethod(0)
                .setCallback(listener)
                .setParser(pollParser())
                .build()
                .execute();
    }

    @Override
    public void getItems(ApiResponseListener<List<Poll>> listener) {
        // The type filter is part of the path string given to buildHtmlUrl rather than being added
        // in a separate query step.
        String url = buildHtmlUrl("polls/?type=global");
        new ApiRequestBuilder<List<Poll>>()
                .setUrl(url)
                .setMethod(0)
                .setCallback(listener)
                .setParser(pollListParser())
                .build()
                .execute();
    }

    @Override
    public void getItemsFor(String id, ApiResponseListener<List<Poll>> listener) {
        String url = buildHtmlUrl("items/%s/polls", id);
        new ApiRequestBuilder<List<Poll>>()
                .setUrl(url)
                .setMethod(0)
                .setCallback(listener)
                .setParser(pollListParser())
                .build()
                .execute();
    }

    /**
     * Single-poll parser: parseDefault receives a list-shaped token while the parser is typed for
     * one Poll, the same arrangement as voteResponseParser.
     */
    protected BaseJsonParser<Poll> pollParser() {
        return new BaseJsonParser<Poll>() {
            @Override
            public ApiResponse<Poll> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<Poll>>>() {
                }.getType());
            }
        };
    }

    /**
     * List parser shared by getItems and getItemsFor; it reads the full list through
     * parseWithGson.
     */
    protected BaseJsonParser<List<Poll>> pollListParser() {
        return new BaseJsonParser<List<Poll>>() {
            @Override
            public ApiResponse<List<Poll>> parseStream(InputStream stream) throws StatusCodeError {
                return parseWithGson(stream, new TypeToken<ApiResponse<List<Poll>>>() {
                }.getType());
            }
        };
    }

    protected BaseJsonParser<Object> voteResponseParser() {
        return new BaseJsonParser<Object>() {
            @Override
            public ApiResponse<Object> parseStream(InputStream stream) throws StatusCodeError {
                return parseDefault(stream, new TypeToken<ApiResponse<List<Object>>>() {
                }.getType());
            }
        };
    }

    private static class PollOptionRequest {

        @SerializedName("OptionId")
        private String optionId;

        public void setOptionId(String val) {
            optionId = val;
        }
    }
}
