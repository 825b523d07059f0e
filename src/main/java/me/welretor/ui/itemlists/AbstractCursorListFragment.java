/*
 * Base class for list screens that show rows from a Cursor. Subclasses supply the loader, row
 * views, click handling, refresh and search, and this class wires a CursorLoader to a
 * CursorListAdapter that passes newView and bindView back to them. onCreate creates the cache
 * result receiver and calls loadArguments, which reads the intent, loads the icon, restarts the
 * loader and builds the adapter. onActivityCreated then attaches the adapter and adds an empty
 * view holding a message and a spinner, which onReceiveResult toggles together with the no-network
 * message.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.Locale;

import me.welretor.activity.ToolbarActivity;
import me.welretor.api.services.StatusCodeError;
import me.welretor.cache.task.CacheResultReceiver;
import me.welretor.common.ApiErrorHandler;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseListFragment;
import me.welretor.ui.TabbedPagerFragment;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.views.BaseCursorAdapter;
import me.welretor.views.ListSelectionView;

public abstract class AbstractCursorListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>, CacheResultReceiver.ResultCallback {

    /**
     * Read from the intent's TITLE extra; it shapes the empty-list message.
     */
    String title;
	protected abstract View newView(Context context, Cursor cursor, ViewGroup viewgroup);
	/**
	 * Hook, empty by default, that receives the intent's data Uri while the title is visible.
	 */
	public void onUriReceived(Uri data){};
	protected abstract void bindView(View arg0, Context arg1, Cursor arg2);
	/**
	 * Hook that runs after choice mode and fast scroll are set, before the adapter is attached.
	 */
	public void onListViewReady(ListView l){}
    /**
     * Serves as the auto-requery flag for the three-argument CursorListAdapter constructor.
     */
    public boolean isAutoRequery() {
    	return true;
    }
	protected abstract CursorLoader createLoader(int id, Bundle args);
	protected abstract void handleItemClick(AbsListView l, View v, int position, long id);
	protected abstract void initFromArguments();
	protected abstract int getLoaderId();
	protected abstract void refreshData();
	protected abstract void startSearch2();
	protected abstract int getAdapterFlags();
	/**
	 * With a title the message is the "no" string, a space and the title; without one it is the
	 * generic nothing-here text.
	 */
	protected String getEmptyMessage() {
		if (title != null) {
			return getString(R.string.no) + " " + title;
		}
		return getString(R.string.nothing_here_);
	}
	View emptyView;
	private Intent intent;
	private Drawable icon;

    private CacheResultReceiver changeObserver;
    private CursorAdapter adapter;
    private boolean loginRequired = false;

    /**
     * Looks up the views that addEmptyView created, so it must run only after that view is in
     * place. true shows the spinner and hides the text; false does the reverse.
     */
    public void showLoadingState(boolean show) {
    	emptyView = getListView().getEmptyView();
        TextView empty = emptyView.findViewById(R.id.empty_list_textview);
        View spinner = emptyView.findViewById(R.id.loading_spinner);
        if (show) {
        	spinner.setVisibility(View.VISIBLE);
        	empty.setVisibility(View.GONE);
        } else {
        	spinner.setVisibility(View.GONE);
        	empty.setVisibility(View.VISIBLE);
        }
    }

    public CursorAdapter getCursorAdapter() {
    	return adapter;
    }

    public Intent getIntent() {
		return intent;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	/**
	 * Any failure while loading or wrapping the image falls back to loadDefaultIcon.
	 */
	public void loadIcon(String path){
    	try {
        Bitmap image = CloudConfigFileManager.loadImage(path, getActivity().getApplicationContext(), CloudConfigFileManager.ImageKind.GRID);
        icon = new BitmapDrawable(image);
        } catch(Exception e) {
            loadDefaultIcon();
        }
    }

    /**
     * Uses a Bitmap from the intent's ICON extra; if reading it throws, for example because the
     * extra is not a Bitmap, the app's icon drawable is used instead.
     */
    public void loadDefaultIcon(){
    	Resources r = getResources();
    	try{
	    	Parcelable parcelable = getIntent().getParcelableExtra("ICON");
	        Bitmap image = (Bitmap)parcelable;
	        icon = new BitmapDrawable(r, image);
    	}catch(Exception e){
        	icon = ContextCompat.getDrawable(getContext(), R.drawable.icon);
    	}
    }

    public CacheResultReceiver getChangeObserver() {
    	return changeObserver;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Handler ties result delivery to the thread that runs onCreate.
		changeObserver = new CacheResultReceiver(new Handler());
		changeObserver.setCallback(this);

		// Runs before the view exists; it needs the arguments to hold the intent that
		// loadArguments rebuilds.
		loadArguments(getArguments());

        // Without this, onCreateOptionsMenu would not be called and the refresh items would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	// When the title is hidden, data is refreshed as soon as the activity exists.
    	if(!isTitleVisible()) refreshData();

        getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		getListView().setFastScrollEnabled(true);

        onListViewReady((ListView) getListView());

        // The adapter was created earlier, in loadArguments during onCreate.
        setListAdapter(adapter);

        // showLoadingState depends on the empty view added here, so this must run before any load
        // or cache result arrives.
        addEmptyView();

		getListView().setFastScrollEnabled(true);
    }

    /**
     * Builds a centred layout holding a hidden message text and a loading spinner, adds it to the
     * list's parent and registers it as the list's empty view. Both children get the fixed ids
     * that showLoadingState looks up.
     */
    protected void addEmptyView() {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setGravity(Gravity.CENTER);

        TextView empty = new TextView(getActivity());
        empty.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        empty.setId(R.id.empty_list_textview);
        // With a title, a hidden title gives the "no" message with the title and a visible one
        // gives no-results text; without a title, getEmptyMessage decides.
        if(title!=null){
        	if(!isTitleVisible())
        	empty.setText(getResources().getString(R.string.no_, title));
        	else
        		empty.setText(R.string.no_results_found_);
        }else{
        	empty.setText(getEmptyMessage());
        }
        // Starts hidden, so only the spinner shows until a load or cache result switches them.
        empty.setVisibility(View.GONE);
        layout.addView(empty);

        View loadingSpinner = LayoutInflater.from(getActivity()).inflate(R.layout.loading_more, null);
        loadingSpinner.setId(R.id.loading_spinner);
        layout.addView(loadingSpinner);

        ((ViewGroup)getListView().getParent()).addView(layout);

        // ListView shows this layout only while the adapter has no rows.
        getListView().setEmptyView(layout);
    }

    /**
     * Only adapters that implement ListSelectionView report a position; any other adapter gives 0,
     * which onLoadFinished treats as no selection.
     */
    protected int getSelectedPosition() {
		return (getCursorAdapter() instanceof ListSelectionView) ? ((ListSelectionView)getCursorAdapter()).getSelectedPosition() : 0;
	}

    @Override
    public void onStart() {
    	super.onStart();
    	// Each start passes the intent's data Uri to onUriReceived again while the title is
    	// visible.
    	if(isTitleVisible()){
    		onUriReceived(getIntent().getData());
    	}
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
        // Clearing the callback stops later cache results from reaching this fragment after it is
        // destroyed.
        if (changeObserver != null) {
            changeObserver.clearCallback();
            changeObserver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Refresh and search go to the subclass methods; any other item falls through to the
    	// superclass.
    	if (item.getItemId() == R.id.menu_refresh) {
    		refreshData();
    		return true;
    	}

    	if (item.getItemId() == R.id.menu_search) {
				startSearch2();
    		return true;
    	}

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inner class, so its overrides can call the enclosing fragment's abstract newView and
     * bindView.
     */
    public class CursorListAdapter extends BaseCursorAdapter {

    	public CursorListAdapter(Context context, Cursor c, int flags) {
			// The auto-requery flag comes from the fragment's isAutoRequery.
			super(context, c, flags, isAutoRequery());
		}

		public CursorListAdapter(Context context, Cursor c, int flags,
				boolean autoRequery) {
            super(context, c, flags, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            return AbstractCursorListFragment.this.newView(context, cursor, parent);
        }

        @Override
		public void bindView(View view, Context context, Cursor cursor) {
        	AbstractCursorListFragment.this.bindView(view, context, cursor);
        }
    }

    @Override
    public void onListItemClick(AbsListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        handleItemClick(l, v, position, id);
    }

    /**
     * Default null cursor; the loader supplies the real one later through swapCursor.
     */
    protected Cursor createCursor() {
    	return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);

    	if (hasRefreshMenu()) {
    		inflater.inflate(R.menu.refresh_menu_items, menu);
		}
    }

    protected boolean hasRefreshMenu() {
    	return true;
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The subclass builds the query, so each screen decides what rows it loads.
        return createLoader(id, args);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The swap happens before the null check, so a null result also clears the adapter.
        adapter.swapCursor(data);

        if (data == null) {
            return;
        }

        // Zero rows shows the empty text instead of the spinner.
        if (data.getCount() == 0) {
            showLoadingState(false);
        } else {
            showLoadingState(true);
        }

        // The selection is restored only when it is not the first row; for example, position 5
        // scrolls the list there, while 0 leaves it as is.
        if (getSelectedPosition() != 0) {
            getListView().setSelection(getSelectedPosition());
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
	}

    /**
     * Handles status codes from the cache receiver. It first finds the list fragment whose state
     * to update: the fragment in root_container itself, or, under a TabbedPagerFragment, the page
     * fragment tagged for the current tab. Any other fragment, or a missing activity, ends the
     * call. Code 1 clears loginRequired and shows the spinner; code 2 shows the no-network message
     * and handles the error; any other code changes nothing but the final updates.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
		ToolbarActivity activity = (ToolbarActivity) getActivity();
		if (activity == null) return;
		Fragment frag = activity.getSupportFragmentManager().findFragmentById(R.id.root_container);
		AbstractCursorListFragment listFragment = null;
		if (frag instanceof AbstractCursorListFragment) {
			listFragment = (AbstractCursorListFragment) frag;
		}
		else if (frag instanceof TabbedPagerFragment) {
			TabbedPagerFragment tabFrag = (TabbedPagerFragment) frag;
			int position = tabFrag.getCurrentPage();
			String tag = TabbedPagerFragment.makeFragmentTag(position);
			// Tabbed page fragments are looked up in the child manager of this fragment's parent.
			FragmentManager manager = getParentFragment().getChildFragmentManager();
			listFragment = (AbstractCursorListFragment) manager.findFragmentByTag(tag);
		}
		else {
			return;
		}

		boolean showSpinner = false;

        switch (resultCode) {
            case 1:
                loginRequired = false;
                activity.hideNoNetworkMessage();
                showSpinner = true;
                break;
            case 2:
                activity.showDefaultNoNetworkMessage();
                String message = resultData.getString(Intent.EXTRA_TEXT);
                // A missing ERROR_CODE reads as 0.
                int statusCode = resultData.getInt("ERROR_CODE", 0);
                // Status 1000 only sets loginRequired, which keeps the no-network message up
                // below; no toast or error handler runs.
                if (statusCode == 1000) {
                    loginRequired = true;
                } else {
                    // A null message, or one containing "peer" in any case, goes to
                    // ApiErrorHandler with the status code; any other message is shown as it is in
                    // a long toast. Locale.US keeps lowercasing the same on every device.
                    if (message == null || message.toLowerCase(Locale.US).contains("peer")) {
                        ApiErrorHandler errorHandler = new ApiErrorHandler(activity);
                        errorHandler.handle(new StatusCodeError(message, statusCode));
                    } else {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                    }
                }

                break;
        }

        // loginRequired stays set across calls, so after a 1000 status only a later code 1 hides
        // the message again.
        if (loginRequired) {
            activity.showDefaultNoNetworkMessage();
        } else {
            activity.hideNoNetworkMessage();
        }

		// listFragment is null when the tag lookup finds no fragment.
		if (listFragment != null) {
			listFragment.showLoadingState(showSpinner);
		}

		// showSpinner stays false for every code except 1.
		activity.showRefreshProgress(showSpinner);
    }

    /**
     * The intent is set first because the icon, initFromArguments, the title and the data Uri all
     * read from it.
     */
    protected void loadArguments(Bundle args){
		setIntent(ToolbarActivity.getIntentFromBundle(args));
    	if(getIntent().getStringExtra("icon")!=null){
			loadIcon(args.getString("icon"));
    	}else{
    		loadDefaultIcon();
    	}
		initFromArguments();

		title = getIntent().getStringExtra("TITLE");

        // On a reload the old adapter is detached and its loader destroyed before a new one
        // starts.
        if (adapter != null) {
            setListAdapter((ListAdapter) null);
			LoaderManager.getInstance(this).destroyLoader(getLoaderId());
		}

		// restartLoader drops any earlier loader with this id and starts a fresh query, with
		// results coming back to this fragment.
		LoaderManager.getInstance(this).restartLoader(getLoaderId(), null, this);
        adapter = createCursorAdapter();

        if (isTitleVisible()) {
			onUriReceived(getIntent().getData());
        	setTitleText(title);
		}
    }

    protected CursorAdapter createCursorAdapter() {
        // By default the adapter starts with createCursor's cursor, null unless overridden, and
        // the subclass's flags.
        return new CursorListAdapter(getActivity(), createCursor(), getAdapterFlags());
    }

}
