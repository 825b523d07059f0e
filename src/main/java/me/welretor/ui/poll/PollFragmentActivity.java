package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;

import org.apache.a.d.a.g_2;

public class PollFragmentActivity extends TabFragmentActivity {

    public static Intent newIntentForPollId(Context context, String pollId) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra("pollid", pollId);
        return intent;
    }

    public static Intent newIntentForPoll(Context context, Poll poll) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra("poll_args", poll);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Poll mPoll = (Poll) getIntent().getSerializableExtra("poll_args");
        String mPollId = getIntent().getStringExtra("pollid");
        if (g_2.c((CharSequence) mPollId) && mPoll == null) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        PollFragment fragment = g_2.d(mPollId) ? PollFragment.newInstanceForPollId(mPollId) : PollFragment.newInstanceForPoll(mPoll);
        this.setFragment(fragment);
        getSupportActionBar().d(true);
        getSupportActionBar().b(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
