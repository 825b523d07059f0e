/*
 * Requests the booth list and turns the reply into a list of Booth objects, which reach the caller
 * only through the listener. fetchBooths builds the URL, passes it through withModifiedSince, and
 * sends it with a parser made by createBoothParser.
 */
package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Booth;

import com.google.gson.reflect.TypeToken;

public class BoothService extends BaseApiService {

    public void fetchBooths(ApiResponseListener<List<Booth>> callback) {
        // The "booths/" path is passed twice: once to build the URL and again as the second
        // argument to withModifiedSince.
        String url = withModifiedSince(buildHtmlUrl("booths/"), "booths/");
        new ApiRequestBuilder<List<Booth>>()
            .setMethod(0)
            .setUrl(url)
            .setParser(createBoothParser())
            .setCallback(callback)
                .build().send();
    }

    private BaseJsonParser<List<Booth>> createBoothParser() {
        // A new anonymous parser is made for each request, and its token matches the listener's
        // List<Booth> type.
        return new BaseJsonParser<List<Booth>>() {
            @Override
            public ApiResponse<List<Booth>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<Booth>>>() {}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }
}
