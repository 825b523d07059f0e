/*
 * Searches metadata tags by keyword and returns either mentions as user contacts or hashtags as
 * value counts. Both methods call the same "metadatatags/" endpoint and add the keywords and then
 * a type value through inherited URL helpers. They differ only in that value and in the parser
 * they use.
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
import me.welretor.model.UserContact;
import me.welretor.model.ValueCount;

import com.google.gson.reflect.TypeToken;

public class MetadataTagService extends BaseApiService {

    public void fetchMentions(String keywords, ApiResponseListener<List<UserContact>> callback) {
        // Keywords are added before the type, and the type value "Mention" goes with results
        // parsed as UserContact entries.
        String url = withType(withKeywords(buildHtmlUrl("metadatatags/"), keywords), "Mention");
        new ApiRequestBuilder<List<UserContact>>()
                .setUrl(url)
                .setMethod(0)
                .setCallback(callback)
                .setParser(createMentionsParser())
                .build().send();
    }

    public void fetchHashtags(String keywords, ApiResponseListener<List<ValueCount>> callback) {
        // The type value "Hashtag" goes with results parsed as ValueCount entries; changing either
        // string changes the URL that is sent.
        String url = withType(withKeywords(buildHtmlUrl("metadatatags/"), keywords), "Hashtag");
        new ApiRequestBuilder<List<ValueCount>>()
                .setUrl(url)
                .setMethod(0)
                .setCallback(callback)
                .setParser(createHashtagsParser())
                .build().send();
    }

    /**
     * Both parsers give parseWithGson a token that matches their list result type.
     */
    protected BaseJsonParser<List<UserContact>> createMentionsParser() {
        return new BaseJsonParser<List<UserContact>>() {
            @Override
            public ApiResponse<List<UserContact>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<UserContact>>>() {}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }

    protected BaseJsonParser<List<ValueCount>> createHashtagsParser() {
        return new BaseJsonParser<List<ValueCount>>() {
            @Override
            public ApiResponse<List<ValueCount>> parseStream(InputStream inputStream) throws StatusCodeError {
                Type type = new TypeToken<ApiResponse<List<ValueCount>>>() {}.getType();
                return parseWithGson(inputStream, type);
            }
        };
    }
}
