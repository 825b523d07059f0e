/*
 * Hosts SpeakerListFragment for a session's speakers, with Up navigation. createIntent stores the
 * speaker list, a speakers title, the argument URL and the session id. onCreate copies all extras
 * into the fragment's arguments, so the fragment reads them under the same keys.
 */
package me.welretor.ui.itemlists;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.speakers.SpeakerListFragment;

public class SessionSpeakerListFragmentActivity extends TabFragmentActivity {

    /**
     * speakerList must really be an ArrayList; any other List type makes the cast below throw
     * ClassCastException.
     */
    public static Intent createIntent(Context context, List<String> speakerList, String argumentsStringUrl, String analyticsSessionId){
        Intent intent = new Intent(context, SessionSpeakerListFragmentActivity.class);
        intent.putStringArrayListExtra("sessionSpeakerList",(ArrayList<String>) speakerList);
        // replaced below by the session id
        intent.putExtra("sessionId",(ArrayList<String>) speakerList);

        // The title text is resolved from resources here, using the caller's context.
        intent.putExtra("TITLE", context.getResources().getString(R.string.speakers));
        intent.putExtra("ARGS", argumentsStringUrl);
        intent.putExtra("sessionId",analyticsSessionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Fragment fragment = new SpeakerListFragment();
        // Every extra, including TITLE and ARGS, is copied into the fragment's arguments.
        Bundle arguments = new Bundle(getIntent().getExtras());
        fragment.setArguments(arguments);
        setResumeHandler(fragment);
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
