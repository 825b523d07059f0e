/*
 * Hosts SessionFileListFragment on its own screen with Up navigation and a fixed files-and-links
 * title. createIntent stores the argument URL under ARGS and the analytics session id under
 * sessionId. onCreate copies every intent extra into the fragment's arguments, so the fragment
 * reads the same keys.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class SessionFileLinksListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String argumentsStringUrl, String analyticsSessionId){
        Intent intent = new Intent(context, SessionFileLinksListFragmentActivity.class);
        intent.putExtra("ARGS", argumentsStringUrl);
        intent.putExtra("sessionId",analyticsSessionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fragment fragment = new SessionFileListFragment();
        // The extras are copied into a new Bundle rather than handed over as the intent's own.
        Bundle arguments = new Bundle(getIntent().getExtras());
        fragment.setArguments(arguments);
        setResumeHandler(fragment);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title is set after super.onCreate, which has already set up the activity's action
        // bar.
        setTitleText(getResources().getString(R.string.files_and_links));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up simply finishes, returning to the screen below.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
