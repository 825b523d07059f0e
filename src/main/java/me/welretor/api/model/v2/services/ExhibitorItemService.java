/*
 * Fetches the products linked to one exhibitor item. It adds the item id as a query parameter to
 * the API product URL, sends the request with the global user password token auth and reports to
 * the caller's listener. A Gson-backed parser turns the reply into a list of Product objects.
 */
package me.welretor.api.model.v2.services;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;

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
import me.welretor.model.Product;

/**
 * Service for exhibitor's items.
 */
public class ExhibitorItemService extends BaseApiService {
	/**
	 * Get the list of products of an exhibitor item from the API.
	 */
	public void getExhibitorItems(String exhibitorItemId, ApiResponseListener<List<Product>> callback) {
		String url = buildApiUrl("product");
		Uri uri = Uri.parse(url);
		Uri.Builder builder = uri.buildUpon();
		// Uri.Builder encodes the value, so an id containing spaces or ampersands still arrives as
		// a single exhibitorItemID parameter.
		builder.appendQueryParameter("exhibitorItemID", exhibitorItemId);
		String finalUrl = builder.build().toString();
		ApiRequest<List<Product>> request = new ApiRequestBuilder<List<Product>>()
				.setMethod(0)
				.setAuthType(AuthType.GLOBAL_USER_PASSWORD_TOKEN)
				.setCallback(callback)
				.setUrl(finalUrl)
				.setParser(exhibitorItemsParser())
				.build();
		request.execute();
	}
	
	/**
	 * Create a parser for the list of products.
	 * 
	 * @return a parser for the list of products
	 */
	protected BaseJsonParser<List<Product>> exhibitorItemsParser() {
		BaseJsonParser<List<Product>> parser = new BaseJsonParser<List<Product>>() {
			@Override
			public ApiResponse<List<Product>> parseStream(InputStream istream) throws StatusCodeError {
				// The anonymous TypeToken subclass keeps the full generic type
				// ApiResponse<List<Product>> at runtime, which erasure would otherwise lose, so
				// Gson can build Product elements rather than generic maps.
				Type type = new TypeToken<ApiResponse<List<Product>>>() { }.getType();
				return parseWithGson(istream, type);
			}
		};
		return parser;
	}
}
