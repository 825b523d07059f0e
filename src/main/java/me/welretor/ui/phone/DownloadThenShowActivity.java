/*
 * Downloads the file at the intent's URL while showing a progress spinner tinted with the action
 * bar color. It then launches the intent that FileDownloader returns if an app can handle it, or
 * shows an error toast on failure, and both outcomes close the activity. The download id is kept
 * in a field and saved in the instance state, so after recreation onStart checks the status of the
 * existing download instead of enqueuing a second one. The downloader is registered in onStart and
 * unregistered in onStop.
 */
package me.welretor.ui.phone;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import me.welretor.activity.SessionTimeoutActivity;
import me.welretor.cache.FileDownloader;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.ColorFilterUtils;
import me.welretor.util.IntentLauncher;

/**
 * Activity that downloads a file from the given url and attempts to open it using an Intent.
 */
public class DownloadThenShowActivity extends SessionTimeoutActivity implements FileDownloader.DownloadCallback {
	private FileDownloader downloadManager = new FileDownloader();
	/**
	 * Null until the first enqueue; the boxed Long lets null mean that no download has been queued
	 * yet.
	 */
	private Long queuedDownloadId;
	
	/**
	 * Returns the intent to open the DownloadThenShowActivity
	 * @param file url
	 */
	public static Intent newIntent(Context context, String file) {
		Intent intent = new Intent(context, DownloadThenShowActivity.class);
		intent.putExtra("URL_ARG", file);
		return intent;
	}
	
	@Override
	public void onCompleted(Intent intent) {
		// If no activity resolves the intent, IntentLauncher is given the action_cannot_be_handled
		// message; finish runs in either case.
		IntentLauncher.startIfResolvable(this, intent, R.string.action_cannot_be_handled);
		finish();
	}

	@Override
	public void onFailure() {
		// When the download fails, the user gets an error toast and the activity closes.
		Toast.makeText(this, R.string.Error_Opening_File, Toast.LENGTH_LONG).show();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.download_file_activity);
        ProgressBar progressBar = ((ProgressBar)findViewById(R.id.progressBar));
        Drawable progressDrawable = progressBar.getIndeterminateDrawable();
        if (progressDrawable != null) {
        	ColorFilterUtils.applyColorFilter(progressDrawable, UiUtils.getActionBarColor((Context) this), PorterDuff.Mode.SRC_IN);
        }
        // Restores the id so that onStart checks the queued download rather than starting a new
        // one after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("QueuedDownloadId")) {
    		queuedDownloadId = savedInstanceState.getLong("QueuedDownloadId");
    	}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		downloadManager.register(this);
		// On the first start, enqueue the download from "URL_ARG" and remember the id it returns.
		if (queuedDownloadId == null) {
			String url = getIntent().getStringExtra("URL_ARG");
			queuedDownloadId = downloadManager.enqueue(this, url, this);
		} else {
			downloadManager.checkStatus(this, queuedDownloadId.longValue(), this);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		downloadManager.unregister(this);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (queuedDownloadId != null) {
			outState.putLong("QueuedDownloadId", queuedDownloadId);
		}
	}
}
