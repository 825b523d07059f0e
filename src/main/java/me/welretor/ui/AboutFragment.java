/*
 * Shows a static screen with the app's version name and three buttons: the first opens the dialer
 * with a fixed number already filled in, the second starts an email intent with a subject taken
 * from a resource, and the third opens a fixed web address. onCreate sets the title from a
 * resource before any view exists. onCreateView inflates the layout and wires the listeners. Each
 * listener only starts another activity and keeps no state.
 */
package me.welretor.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class AboutFragment extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleFromResource(R.string.thank_you);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.about_confirmation, container,false);

		TextView version = v.findViewById(R.id.about_version);
		String versionName = ImageUtils.getAppVersionName(getActivity());
		// The version name is put into a formatted string resource, so the surrounding text lives
		// in resources and only the version comes from code.
		version.setText(getString(R.string.flock_version,versionName));
		
		Button callUsButton = v.findViewById(R.id.about_call_us_button);
		callUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer and leaves the call to the user, so no call
				// permission is needed.
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
		        callIntent.setData(Uri.parse("tel:5550100000"));
		        startActivity(callIntent);
			}
		});
		
		Button emailUsButton = v.findViewById(R.id.about_email_us_button);
		emailUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the recipient and a subject from resources are given to the helper; the
				// second and fourth arguments are passed as null.
				Intent i = UiUtils.createEmailIntent("events@eventsapp.example", null, getString(R.string.tell_me_more_about_welretor), null);
				startActivity(i);
			}
		});
		
		Button websiteButton = v.findViewById(R.id.about_website_button);
		websiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageUtils.openUrl(getActivity(), "http://eventsapp.example/");		
			}
		});
		
		return v;
	}
}
