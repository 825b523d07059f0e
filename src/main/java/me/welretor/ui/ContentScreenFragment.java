/*
 * Reads the screen's list configuration and picks the list fragment that should show it.
 * newInstance stores the list key ("ARGS") and a title in the arguments, and onCreate checks that
 * the key is there. onResume starts a CursorLoader on the row for that key. onLoadFinished reads
 * its type, sort and name columns and posts them to a main-looper handler as message arguments.
 * The handler maps the type ordinal to a ListType, keeps or builds the content fragment, and hands
 * it to the hosting MainTabActivity.
 */
package me.welretor.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import me.welretor.activity.MainTabActivity;
import me.welretor.db.provider.ListTable;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.ListType;
import me.welretor.model.SortOrder;
import me.welretor.ui.agenda.AgendaFragment;
import me.welretor.ui.speakers.SpeakerListFragment;
import me.welretor.ui.exhibitor.ExhibitorListFragment;
import me.welretor.ui.itemlists.ItemListFragment;
import me.welretor.util.Logger;

/**
 * Loads the list configuration for a screen and shows the matching list fragment.
 */

public class ContentScreenFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onAttach, which runs before onCreate, so the toast in onCreate and the loader in
     * onCreateLoader can use it.
     */
    private Context context;
    /**
     * List key from the "ARGS" argument; it selects the row the loader queries and is passed on to
     * the exhibitor and agenda fragments.
     */
    private String args;
    private String title;
    /**
     * ListType the handler last acted on; the handler compares it with the newly loaded type to
     * decide whether the current content fragment must be replaced.
     */
    private ListType contentType;
    /**
     * Stays null until the first load result has been handled, so getContentFragment returns null
     * before then.
     */
    private Fragment contentFragment;

    /**
     * Both values go into the argument bundle, so they are restored with the fragment instead of
     * being passed through a constructor.
     */
    public static ContentScreenFragment newInstance(String arguments, String title) {

        ContentScreenFragment contentFragment = new ContentScreenFragment();
        Bundle args = new Bundle();

        args.putString("ARGS", arguments);
        args.putString("TITLE", title);
        contentFragment.setArguments(args);

        return contentFragment;
    }

    public Fragment getContentFragment() {

        return contentFragment;
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        this.context = context;
    }

    /**
     * An empty or missing list key shows an error toast and finishes the host activity, but the
     * title is still read because execution goes on past the check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        args = getArguments().getString("ARGS");

        if (org.apache.commons.lang3.StringUtils.isEmpty(args)) {
            // Error, there are no args!
            Toast.makeText(context, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        title = getArguments().getString("TITLE");
    }

    @Override
    public void onResume() {

        super.onResume();
        // initLoader reuses the loader with this id across resumes and delivers its existing
        // result again. The handler therefore runs on every resume and relies on its replacement
        // checks to keep the current fragment.
        getLoaderManager().initLoader(LOADER_ID_LIST, null, this);
    }

    /**
     * Serves both as the loader id and as the message "what" the handler filters on.
     */
    private static final int LOADER_ID_LIST = 138;
    /**
     * Bound to the main looper, so the fragment choice runs on the UI thread in a later message
     * rather than inside the loader callback.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == LOADER_ID_LIST) {
                int listTypeInt = msg.arg1;
                ListType type;
                try {
                    // A negative or too-large ordinal throws an index exception, which is logged
                    // and turned into REGULAR, so an unknown stored type falls back to the plain
                    // item list.
                    type = ListType.values()[listTypeInt];
                } catch (Exception e) {
                    Logger.error(Logger.TAG, e.getMessage(), e);
                    type = ListType.REGULAR;
                }
                int sortOrder = msg.arg2;
                switch (type) {
                    case EXHIBITORS:
                        // A new fragment is built only when none exists yet, or when the type
                        // changed and the current fragment is of a different class. For example, a
                        // current ItemListFragment followed by a load with type AGENDA gives a new
                        // AgendaFragment, while reloading the same type keeps the existing
                        // instance.
                        if (contentFragment == null || (contentType != type && !(contentFragment instanceof ExhibitorListFragment))) {
                            contentFragment = ExhibitorListFragment.newInstance(title, args);
                        }
                        break;
                    case AGENDA:
                        if (contentFragment == null || (contentType != type && !(contentFragment instanceof AgendaFragment))) {
                            contentFragment = AgendaFragment.newInstance(args, title);
                        }
                        break;
                    case SPEAKERS:
                        if (contentFragment == null || (contentType != type && !(contentFragment instanceof SpeakerListFragment))) {
                            contentFragment = new SpeakerListFragment();
                            contentFragment.setArguments(getArguments());
                        }
                        break;
                    default:
                        // Without parentheses, && binds tighter than ||, so this test groups the
                        // same way as in the other cases.
                        if (contentFragment == null || contentType != type && !(contentFragment instanceof ItemListFragment)) {
                            contentFragment = new ItemListFragment();
                            // The sort ordinal from the loaded row is added to the bundle from
                            // getArguments before that bundle becomes the item list's arguments.
                            // Only this case carries the sort order forward.
                            Bundle args = getArguments();
                            args.putInt("LIST_SORT_ORDER_KEY", sortOrder);
                            contentFragment.setArguments(args);
                        }

                        break;
                }

                // Recorded after the switch, so the next load compares against the type whose
                // fragment was just chosen.
                contentType = type;

                if (null != contentFragment) {
                    ((MainTabActivity)getActivity()).setResumeHandler(contentFragment);
                }
            }
        }
    };

    /**
     * Queries only the row for this screen's list key, taking the type, name and sort columns that
     * onLoadFinished reads.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        return new CursorLoader(context, ListTable.getListTypeUri(this.args), new String[]{"type", "name", "sort"},
                null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Defaults used when the cursor is null or empty: a regular list sorted alphabetically.
        int type = ListType.REGULAR.ordinal();
        int sortOrder = SortOrder.ALPHABETICAL.ordinal();

        if (cursor != null && cursor.moveToFirst()) {
            try {
                // Only the first row is read. If reading any column throws, the type goes back to
                // REGULAR, but a sort value read before the failure is kept.
                type = cursor.getInt(cursor.getColumnIndex("type"));
                sortOrder = cursor.getInt(cursor.getColumnIndex("sort"));

                // Only take the list's name when no title came with the arguments
                if (org.apache.commons.lang3.StringUtils.isEmpty(title)) {
                    title = cursor.getString(cursor.getColumnIndex("name"));
                }
            } catch (Exception e) {
                Logger.error(Logger.TAG, e.getMessage(), e);
                type = ListType.REGULAR.ordinal();
            }
        }

        // Fire up the fragment in the main thread.
        Message msg = new Message();
        // The ordinals travel as int message arguments: arg1 holds the list type and arg2 the sort
        // order.
        msg.what = LOADER_ID_LIST;
        msg.arg1 = type;
        msg.arg2 = sortOrder;

        messageHandler.sendMessage(msg);
    }

    /**
     * The cursor is not stored anywhere, so there is nothing to release when the loader resets.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
