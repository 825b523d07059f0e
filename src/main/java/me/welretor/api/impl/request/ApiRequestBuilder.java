/*
 * Collects the settings for one API call through chained setters and turns them into an
 * ApiRequest, which callers then send. Fields that are never set keep the defaults below:
 * user-password-token auth, one retry, caching on, not silent and a JSON content type. build()
 * takes the application id from the current session, while buildRequest lets the caller pass it
 * directly; both refuse to build without a URL and a parser.
 */
package me.welretor.api.impl.request;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;
import me.welretor.api.AuthType;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.util.Logger;

public class ApiRequestBuilder<V> {
	private int method;
	private String url;
	private byte[] body = null;
	private AuthType authType = AuthType.USER_PASSWORD_TOKEN;
	private ApiResponseListener<V> callback = null;
	private BaseJsonParser parser;
	private boolean silent = false;
	private String contentType = "Application/Json";
	private int retries = 1;
	private boolean shouldCache = true;

	private HashMap<String,String> headers;

	private String tag;

	public ApiRequestBuilder() {
	}

	public ApiRequestBuilder<V> setMethod(int method) {
		this.method = method;
		return this;
	}

	public ApiRequestBuilder<V> setUrl(String url) {
		this.url = url;
		return this;
	}

	public ApiRequestBuilder<V> setBody(byte[] body) {
		this.body = body;
		return this;
	}

	/**
	 * Encodes the text as UTF-8; if that fails the error is logged and any earlier body is kept
	 * unchanged.
	 */
	public ApiRequestBuilder<V> setBodyText(String text) {
		try {
			this.body = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			Logger.error(Logger.TAG,"Unsupported Encoding while trying to get the bytes of "+text);
		}
		return this;
	}

	public ApiRequestBuilder<V> setTag(String tag) {
		this.tag = tag;
		return this;
	}

	public ApiRequestBuilder<V> setAuthType(AuthType authType) {
		this.authType = authType;
		return this;
	}

	public ApiRequestBuilder<V> setCallback(ApiResponseListener<V> callback) {
		this.callback = callback;
		return this;
	}

	public ApiRequestBuilder<V> setParser(BaseJsonParser parser) {
		this.parser = parser;
		return this;
	}

	public ApiRequestBuilder<V> setContentType(String contentType) {
		this.contentType = contentType;
		return this;
	}

	public ApiRequestBuilder<V> setHeaders(HashMap<String,String> headers) {
		this.headers = headers;
		return this;
	}

	public ApiRequestBuilder<V> setRetries(int retries) {
		this.retries = retries;
		return this;
	}

	public ApiRequestBuilder<V> setCacheable(boolean shouldCache) {
		this.shouldCache = shouldCache;
		return this;
	}

	public ApiRequestBuilder<V> setSilent(boolean silent) {
		this.silent = silent;
		return this;
	}


	/**
	 * Needs an application instance and a current session, since the application id is read from
	 * them.
	 */
	public ApiRequest<V> build() {
		return buildRequest(SessionHolder.getInstance(WelreTorApplication.getInstance()).getSession().getApplicationId());
	}
	/**
	 * The application id is handed to ApiRequest, which appends it to the URL as a query parameter
	 * only when it is not blank.
	 */
	public ApiRequest<V> buildRequest(String applicationId) {
		if (url == null || parser == null) {
			throw new IllegalArgumentException("Missing required parameters to build this request");
		}
		return new ApiRequest<V>(method, url, body, authType, callback, parser, contentType, silent, headers, tag, shouldCache, retries, applicationId);
	}
}
