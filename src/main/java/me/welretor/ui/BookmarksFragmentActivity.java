/*
 * The entry point for bookmarks: newIntent builds an explicit intent with no extras, and
 * createDefaultFragment returns a new BookmarksFragment on each call.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.bookmarks.BookmarksFragment;

public class BookmarksFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context){
        return new Intent(context, BookmarksFragmentActivity.class);
    }

    @Override
    protected Fragment createDefaultFragment() {
        return new BookmarksFragment();
    }
}
