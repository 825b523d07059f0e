package me.welretor.api.impl;

import me.welretor.api.SignedUrlBuilder;
import me.welretor.api.impl.request.ApiConfig;

/**
 * Base of the API implementations: a service container whose services the subclass creates
 * (JsonApiService creates the JSON ones).
 */
public abstract class BaseApi extends ServiceContainer {

	/**
	 * Passes the URL builder and config straight to ServiceContainer and adds no state of its own.
	 */
	public BaseApi(SignedUrlBuilder urlBuilder, ApiConfig config) {
		super(urlBuilder, config);
	}
}
