/*
 * Fetches collateral for an exhibitor item and asks the server to email collateral or exhibitor
 * details. All three requests set the GLOBAL_USER_PASSWORD_TOKEN auth type and start from
 * buildApiUrl, adding query parameters through Android's Uri.Builder. The two email methods share
 * sendEmailRequest for the request and buildEmailUrl for the URL, then call send themselves.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.impl.request.BaseApiService;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Collateral;

import com.google.gson.reflect.TypeToken;

public class CollateralService extends BaseApiService {
	public void fetchCollateral(String itemId, ApiResponseListener<List<Collateral>> callback) {
		// The item id becomes the exhibitorItemID query parameter, which Uri.Builder encodes, so
		// an id of 7 gives a URL ending in collateral?exhibitorItemID=7.
		Uri.Builder builder = Uri.parse(buildApiUrl("collateral")).buildUpon();
		builder.appendQueryParameter("exhibitorItemID", itemId);
		String url = builder.build().toString();

		new ApiRequestBuilder<List<Collateral>>()
				.setMethod(0)
				.setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
				.setCallback(callback)
				.setUrl(url)
				.setParser(createCollateralParser())
				.build()
				.send();
	}

	public void sendCollateralEmail(String exhibitorId, String collateralId, ApiResponseListener<Void> callback) {
		sendEmailRequest(callback, buildEmailUrl(exhibitorId, collateralId)).send();
	}
	
	public void sendExhibitorEmail(String exhibitorUid, ApiResponseListener<Void> callback) {
		// Passing null as the collateral id makes buildEmailUrl leave the collateralID parameter
		// off.
		sendEmailRequest(callback, buildEmailUrl(exhibitorUid, null)).send();
	}

	/**
	 * Builds the request but does not send it; nothing goes out until the caller calls send on the
	 * result.
	 */
	private ApiRequest<Void> sendEmailRequest(ApiResponseListener<Void> callback, String url) {
		return new ApiRequestBuilder<Void>()
				.setMethod(1)
				.setCallback(callback)
				.setUrl(url)
				.setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
				.setParser(createVoidParser())
				.build();
	}

	private String buildEmailUrl(String exhibitorUid, String collateralId) {
		Uri.Builder builder = Uri.parse(buildApiUrl("collateral/email")).buildUpon();
		builder.appendQueryParameter("exhibitorUID", exhibitorUid);
		// isNotBlank is false for null, empty and whitespace-only strings, so null and " " both
		// give a URL that carries exhibitorUID alone.
		if (org.apache.commons.lang3.StringUtils.isNotBlank(collateralId)) {
			builder.appendQueryParameter("collateralID", collateralId);
		}
		return builder.build().toString();
	}

	protected BaseJsonParser<List<Collateral>> createCollateralParser() {
		return new BaseJsonParser<List<Collateral>>() {
			@Override
			public ApiResponse<List<Collateral>> parseStream(InputStream inputStream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<List<Collateral>>>(){}.getType();
				return parseWithGson(inputStream, type);
			}
		};
	}

	protected BaseJsonParser<Void> createVoidParser() {
		return new BaseJsonParser<Void>() {
			@Override
			public ApiResponse<Void> parseStream(InputStream inputStream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<Void>>() {}.getType();
				return parseWithGson(inputStream, type);
			}
		};
	}
}
