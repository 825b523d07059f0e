/*
 * Web view screen that loads the map page from the application's web view base URL, optionally
 * focused on one item. getUrl supplies a javascript: URL that passes the page's setClickHandler a
 * function calling AndroidMapHandler.click. The bridge object registered under that name turns
 * each clicked item id into the item's content URI and starts a view intent for it.
 */
package me.welretor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import me.welretor.WelreTorApplication;
import me.welretor.activity.MainTabActivity;
import me.welretor.activity.ToolbarActivity;
import me.welretor.db.provider.ItemsTable;

public class MapFragment extends WebViewFragment {	
    interface MapClickBridge {
    	
    }
    
	@Override
	public String getScreenName() {
		return "map";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		return super.onCreateView( inflater, container, savedInstanceState );
	}
	
	@Override
	public String getInitialUrl() {
		WelreTorApplication templateApp = WelreTorApplication.getInstance();
		String template = templateApp.getWebviewUrl() + "/map.aspx";
		
		// Get additional data
		Intent intent = ToolbarActivity.getIntentFromBundle(getArguments());
		// Only a non-blank ARGS extra adds the query; for example, ARGS 42 gives the base URL plus
		// /map.aspx?itemid=42.
		if ( !org.apache.commons.lang3.StringUtils.isBlank( intent.getStringExtra( "ARGS" ) ) ) {
			template += "?itemid=" + intent.getStringExtra( "ARGS" );
		}
		return template;
	}

	@Override
	@JavascriptInterface
	protected Object getJavascriptInterFace() {
		return clickBridge;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
 	}

	@Override
	protected String getUrl() {
		// The name AndroidMapHandler in this script must match getJavaScriptInterfaceName.
		return "javascript:setClickHandler(function(itemId) { AndroidMapHandler.click(itemId); });";
	}
	
	@Override
	@JavascriptInterface
	protected String getJavaScriptInterfaceName() {
		// The page script calls the bridge through this global name.
		return "AndroidMapHandler";
	}
	
	
	private MapClickBridge clickBridge = new MapClickBridge() {
		
		// Android exposes only methods annotated with JavascriptInterface to page script, so
		// removing the annotation would stop map clicks.
		@JavascriptInterface
		public void click(int itemId) {
			
			// The numeric id from the page becomes the string key of the item's content URI.
			Uri uri = ItemsTable.getUri(String.valueOf(itemId));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			((MainTabActivity)getActivity()).startActivity(intent);
		}
		
	};
}
