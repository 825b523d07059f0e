/*
 * Opens the agenda list for one topic. newIntent stores the topic id under "topicId", and
 * createDefaultFragment copies it into a fresh bundle under "ARGS" for a new AgendaFragment.
 */
package me.welretor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.ui.agenda.AgendaFragment;

public class AgendaListFragmentActivity extends TabFragmentActivity {

    public static Intent newIntent(Context context, String topicId) {
        Intent intent = new Intent(context, AgendaListFragmentActivity.class);
        intent.putExtra("topicId", topicId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        Fragment fragment = new AgendaFragment();
        Bundle bundle = new Bundle();
        // This relies on an intent built by newIntent, because getExtras() returns null when the
        // intent has no extras.
        bundle.putString("ARGS", getIntent().getExtras().getString("topicId"));
        fragment.setArguments(bundle);
        return fragment;
    }
}
