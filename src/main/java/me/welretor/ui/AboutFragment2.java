/*
 * Shows the about screen, whose one button opens a confirmation dialog before the user's
 * information is sent through ApiFacade.sync. OK starts the request and Cancel only closes the
 * dialog. Only a successful response moves on: it opens the confirmation activity and finishes the
 * host activity.
 */
package me.welretor.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ProgressDialogListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.api.services.StatusCodeError;
import me.welretor.kcwmh.walmartevents.R;

public class AboutFragment2 extends BaseFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleFromResource(R.string.about);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.about, container, false);

		Button learnHowButton = view.findViewById(R.id.about_learn_how_button);
		learnHowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap, so every tap asks for confirmation again
				// before anything is sent.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.get_more_info_about_welretor_apps_);
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// This is the only path that reaches the network request.
						sendInformation();
					}
				});
				// A null listener makes Cancel just dismiss the dialog, with no other effect.
				builder.setNegativeButton(R.string.cancel, null);
				builder.show();
			}
		});

		return view;
	}

	private void sendInformation() {
		// The listener gets the hosting activity and a message resource for progress while the
		// sync runs, and its two handlers decide what happens next.
		ApiFacade.sync(new ProgressDialogListener<Boolean>(getActivity(),R.string.sending_your_information_) {

			@Override
			public void handleSuccess(ApiResponse<Boolean> response) {
				Intent intent = AboutConfirmationFragmentActivity.newIntent(getActivity());
				startActivity(intent);
				// Finishing the host takes this screen off the back stack, so Back from the
				// confirmation screen does not return here.
				getActivity().finish();
			}

			@Override
			public void handleError(StatusCodeError error) {
			}
		});
	}
}
