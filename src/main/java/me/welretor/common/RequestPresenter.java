/*
 * Queues a RatingJob built from the last query, page and filter plus a path. The path comes either
 * from the load calls or from text typed into the inherited dialog. The application configuration
 * injects requester inside the constructor, so it is set before any load call.
 */
package me.welretor.common;

import android.content.Context;

import com.birbit.android.jobqueue.AsyncAddCallback;

import me.welretor.WelreTorApplication;
import me.welretor.jobs.JobManagerSingleton;
import me.welretor.jobs.RatingJob;

public class RequestPresenter extends TextInputDialog {
    private AsyncAddCallback callback;
    private int page;
    private String query;
    private String filter;

    JobManagerSingleton requester;

    public RequestPresenter(Context context) {
        this(context, null);
    }

    public RequestPresenter(Context context, AsyncAddCallback callback) {
        super(context);
        WelreTorApplication.getInstance().getConfiguration().inject(this);
        this.callback = callback;
    }

    public void loadPage(String query, int page) {
        // Passes an empty path, not null.
        loadQuery(query, page, "");
    }

    public void loadQuery(String query, int page, String path) {
        this.query = query;
        this.page = page;
        sendRequest(path);
    }

    public void loadFiltered(String query, int page, String path, String filter) {
        this.query = query;
        this.page = page;
        // filter stays in the field, so later loadPage or loadQuery calls reuse it; only
        // loadFiltered changes it.
        this.filter = filter;
        sendRequest(path);
    }

    @Override
    protected void onTextEntered(String text) {
        super.onTextEntered(text);
        // The typed text becomes the path and is combined with the query, page and filter that
        // were last loaded.
        sendRequest(text);
    }

    private void sendRequest(String path) {
        requester.addJobInBackground(new RatingJob(query, page, path, filter), callback);
    }

}
