/*
 * Builds the web address for an error page from the application's error URL, the current session
 * as a query string and the URL-encoded "invalidddurl" argument, which is sent as invalidRoute.
 */
package me.welretor.ui;

import android.net.Uri;

import me.welretor.WelreTorApplication;
import me.welretor.SessionHolder;

public class DefaultFragment extends WebsiteFragment {
	
  @Override
  protected String getUrlArgument() {
	String invalidddurll = this.getArguments().getString("invalidddurl");
	
	SessionHolder holder = SessionHolder.getInstance(this.getActivity());
	return WelreTorApplication.getInstance().getErrorUrl() + "?" + holder.getSession().toQueryString() + "&invalidRoute=" + Uri.encode(invalidddurll);
  }
}
