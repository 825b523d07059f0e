/*
 * Runs loadInBackground on an AsyncTask worker thread and passes its result to onLoaded on the
 * main thread, showing progress while it runs. When progressView is set, progress is that view
 * switched between VISIBLE and GONE. Otherwise it is a ProgressDialogHelper dialog, built in the
 * constructor only when shouldShowProgress returns true.
 */
package me.welretor.common;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.util.ProgressDialogHelper;

public abstract class ProgressTask<T> extends AsyncTask<String, Integer, T> {

    public abstract T loadInBackground(String... params);
    public abstract void onLoaded(T loadedSessions);
    private Context context;
    private String message;
    private boolean showProgress;
    private ProgressDialogHelper progressHelper;

    private View progressView;


    public ProgressTask(Context context, String message) {
        this.context = context;
        this.message = message;

        // shouldShowProgress is called from the constructor, so an override runs before the
        // subclass's own fields are initialized and must not rely on them.
        showProgress = shouldShowProgress();
        if(showProgress) {
            progressHelper = new ProgressDialogHelper(this.context);
        }
    }

    @Override
    protected T doInBackground(String... params) {
        return loadInBackground(params);
    }

    @Override
    protected void onPreExecute() {
        if(progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        else if(showProgress) {
            progressHelper.setMessage(message);
            progressHelper.show();
        }
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(T result) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        else if(progressHelper != null) {
            // progressHelper stays null when shouldShowProgress returned false, which is why the
            // null check is needed.
            progressHelper.dismiss();
        }
        onLoaded(result);
    }

    @Override
    protected void onCancelled() {
        // Cancellation shows an error toast and skips onPostExecute, so the progress is hidden here
        // and onLoaded is not called.
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        else if(progressHelper != null) {
            progressHelper.dismiss();
        }
        Toast.makeText(context, R.string.unable_to_get_data, Toast.LENGTH_LONG).show();
        super.onCancelled();
    }

    public boolean shouldShowProgress() {
        return true;
    }
}
