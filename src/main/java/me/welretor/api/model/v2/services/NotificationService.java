/*
 * Marks the current user's notifications as disabled and hidden, either all of them or one by id.
 * Both methods serialise a Notification2 with those two flags set, using the date-aware Gson from
 * the parent service. They send it with method code 2 to an HTML-style URL and attach a parser,
 * but set no callback and return nothing.
 */
package me.welretor.api.model.v2.services;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import me.welretor.api.impl.json.parsers.BaseJsonParser;
import me.welretor.api.impl.request.ApiRequest;
import me.welretor.api.impl.request.ApiRequestBuilder;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.model.Notification2;

public class NotificationService extends UserService{

	/**
	 * Disable and hide all notifications
	 */
	public void badgesParser(){
		// The path is fixed with no id, so this request addresses the whole notification
		// collection of the signed-in user.
		String url = buildHtmlUrl("users/me/notifications");

		Notification2 notification = new Notification2();
		notification.setDisabled(true);
		notification.setHidden(true);
		// The body carries just a Notification2 with disabled and hidden set to true. Any other
		// fields keep whatever defaults Notification2 gives them.
		String body = createDateGson().toJson(notification);

		ApiRequest<List<Notification2>> request = new ApiRequestBuilder<List<Notification2>>()
		.setUrl(url)
		.setBodyText(body)
		.setMethod(2)
		.setParser(scanListParser())
		.build();
		request.execute();
	}
	
	/**
	 * Disable and hide a notification
	 */
	public void withBinaryVersion(String id){
		// The id fills the %s placeholder, so "7" targets users/me/notifications/7.
		String url = buildHtmlUrl("users/me/notifications/%s", id);
		
		Notification2 notification = new Notification2();
		notification.setDisabled(true);
		notification.setHidden(true);
		String body = createDateGson().toJson(notification);

		ApiRequest<Notification2> request = new ApiRequestBuilder<Notification2>()
		.setUrl(url)
		.setBodyText(body)
		.setMethod(2)
		.setParser(notificationParser())
		.build();
		request.execute(); 
	}

	/**
	 * Reads the reply as ApiResponse<List<Notification2>> with Gson; the TypeToken keeps the
	 * element type at runtime.
	 */
	protected BaseJsonParser<List<Notification2>> scanListParser() {
		BaseJsonParser<List<Notification2>> parser = new BaseJsonParser<List<Notification2>>() {
			@Override
			public ApiResponse<List<Notification2>> parseStream(InputStream istream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<List<Notification2>>>() { }.getType();
				return parseWithGson(istream, type);
			}
		};
		return parser;
	}

	/**
	 * This parser reads the reply through parseDefault rather than parseWithGson, passing a list
	 * TypeToken.
	 */
	protected BaseJsonParser<Notification2> notificationParser() {
		BaseJsonParser<Notification2> parser = new BaseJsonParser<Notification2>() {
			@Override
			public ApiResponse<Notification2> parseStream(InputStream istream) throws StatusCodeError {
				Type type = new TypeToken<ApiResponse<List<Notification2>>>() { }.getType();
				return parseDefault(istream, type);
			}
		};
		return parser;
	}

}
