/*
 * Loads followed-people recommendations from the legacy endpoints, either for the current session
 * or for a given user id. Both request methods build a legacy URL and add the API wrapper flag.
 * Each request carries an application-id header read from the shared session singleton, and the
 * reply is parsed as a list of Recommendation. These requests set no auth type; the header is the
 * extra identification they add.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.model.v2.recommendation.Recommendation;
import me.welretor.api.services.StatusCodeError;

public class FollowedPeopleService extends BaseApiService {
	public void getFollowedPeople(ApiResponseListener<List<Recommendation>> callback) {
		// The session variant takes no user id; the resource path is fixed and the header
		// identifies the application.
		String url = buildLegacyUrl("session");
		url = withApiWrapperFlag(url);

		ApiRequest<List<Recommendation>> request = new ApiRequestBuilder<List<Recommendation>>()
																.setMethod(0)
																.setUrl(url)
																.setHeaders(buildHeaders())
																.setCallback(callback)
																.setParser(peopleParser())
																.build();
		request.execute();
	}

	public void getFollowedPeopleFor(String userId, ApiResponseListener<List<Recommendation>> callback) {
		// The user id fills the %s placeholder, so "42" yields the path people/followed/42 before
		// the wrapper flag is added.
		String url = buildLegacyUrl("people/followed/%s", userId);
		url = withApiWrapperFlag(url);

		ApiRequest<List<Recommendation>> request = new ApiRequestBuilder<List<Recommendation>>()
				.setMethod(0)
				.setUrl(url)
				.setHeaders(buildHeaders())
				.setCallback(callback)
				.setParser(peopleParser())
				.build();
		request.execute();
	}

	/**
	 * Headers are built fresh for each request, so the application id reflects the session at call
	 * time. getSession() is dereferenced directly, so a session must exist before either request
	 * method is called.
	 */
	private HashMap<String, String> buildHeaders() {
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("X-DD-APPLICATION-ID", SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId());
		return headers;
	}

	protected BaseJsonParser<List<Recommendation>> peopleParser() {
		BaseJsonParser<List<Recommendation>> parser = new BaseJsonParser<List<Recommendation>>() {
			@Override
			public ApiResponse<List<Recommendation>> parseStream(InputStream istream) throws StatusCodeError {
				// The TypeToken captures ApiResponse<List<Recommendation>> with its generic
				// arguments so Gson produces Recommendation objects inside the list.
				Type type = new TypeToken<ApiResponse<List<Recommendation>>>() { }.getType();
				return parseWithGson(istream, type);
			}
		};
		return parser;
	}
}
