/*
 * Loads the settings bundle for one id and delivers it as an AppSettings object. fetchBundle
 * builds the bundles path, sends one uncached request with no retries, and parses the reply with
 * createBundleParser.
 */
package me.welretor.api.model.v2.services;

import java.io.InputStream;
import java.lang.reflect.Type;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.AppSettings;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BundleService extends BaseApiService {
	public void fetchBundle(String bundleId, ApiResponseListener<AppSettings> callback) {
		// bundleId is concatenated directly after "bundles/", so an id of "abc" gives the path
		// "bundles/abc".
		String url = buildHtmlUrl("bundles/" + bundleId);

		new ApiRequestBuilder<AppSettings>()
			.setUrl(url)
			.setMethod(0)
			.setCallback(callback)
			.setRetries(0)
			.setCacheable(false)
			.setParser(createBundleParser())
			.build().send();
	}


	protected BaseJsonParser<AppSettings> createBundleParser() {
		return new BaseJsonParser<AppSettings>() {
			@Override
			public ApiResponse<AppSettings> parseStream(InputStream inputStream) throws StatusCodeError {
				// The token describes a response wrapping a list of settings, while the parser's
				// result is one AppSettings; that pairing is what parseDefault receives.
				Type type = new TypeToken<ApiResponse<List<AppSettings>>>(){}.getType();
				return parseDefault(inputStream, type);
			}
		};
	}
}
