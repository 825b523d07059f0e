/*
 * Builds the launch intent for a tab activity that hosts an agenda fragment, and hands that
 * intent's extras to the fragment as its arguments.
 */
package me.welretor.ui.agenda;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

public class AgendaFragmentActivity extends TabFragmentActivity {
    public static Intent createIntent(Context context, String args, String parentId, String title) {
        final Intent intent = new Intent(context, AgendaFragmentActivity.class);
        intent.putExtra("ARGS", args);
        intent.putExtra("TITLE", title);
        intent.putExtra("parent_id", parentId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        final AgendaFragment agendaFragment = new AgendaFragment();
        // The fragment receives all extras unchanged as its arguments, including ARGS, TITLE and
        // parent_id from createIntent.
        agendaFragment.setArguments(getIntent().getExtras());
        return agendaFragment;
    }

}
