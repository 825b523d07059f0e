/*
 * Declares the item calls an implementation must provide: updating an item's body text, fetching
 * one item or all items as Poll objects, and fetching one user's items. Each call reports through
 * a listener.
 */
package me.welretor.api.model.v2.services;

import java.util.List;

import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiConfigurable;
import me.welretor.model.Poll;

/**
 * Exposes the item API service 
 */
public interface ItemService2 extends ApiConfigurable {
	public void updateItem(String id, String itemBodyText, ApiResponseListener<Object> callback);
	public void getItem(String id, final ApiResponseListener<Poll> callback);
	public void getItems(final ApiResponseListener<List<Poll>> callback);
	public void getItemsFor(String userId, final ApiResponseListener<List<Poll>> callback);
}
