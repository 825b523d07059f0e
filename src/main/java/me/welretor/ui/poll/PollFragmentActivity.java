/*
 * Hosts a single poll screen, built from either a poll id or a whole Poll object passed in the
 * launching Intent. The two static factories write the extras that onCreate reads back, so their
 * key strings must stay in step. onCreate picks the fragment constructor from whichever extra is
 * present, and the Up button simply closes the screen.
 */
package me.welretor.ui.poll;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Poll;

import org.apache.commons.lang3.StringUtils;

public class PollFragmentActivity extends TabFragmentActivity {

    /**
     * Builds a launch Intent carrying only the poll id, for callers that have no loaded Poll
     * object.
     */
    public static Intent newIntentForPollId(Context context, String pollId) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        intent.putExtra("pollid", pollId);
        return intent;
    }

    public static Intent newIntentForPoll(Context context, Poll poll) {
        Intent intent = new Intent(context, PollFragmentActivity.class);
        // Poll is passed as a Serializable extra, which onCreate reads back with
        // getSerializableExtra under the same key.
        intent.putExtra("poll_args", poll);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Poll mPoll = (Poll) getIntent().getSerializableExtra("poll_args");
        String mPollId = getIntent().getStringExtra("pollid");
        // A blank id counts as absent here, so both an empty string and a missing extra fall
        // through to the toast when no Poll was passed either.
        if (StringUtils.isBlank(mPollId) && mPoll == null) {
            Toast.makeText(this, getString(R.string.error_bad_screen_configuration_), Toast.LENGTH_SHORT).show();
            this.finish();
        }
        // The id wins when both extras are present: with a pollid of "42" and a Poll extra, the
        // fragment is built from "42" and the Poll is ignored.
        PollFragment fragment = StringUtils.isNotBlank(mPollId) ? PollFragment.newInstanceForPollId(mPollId) : PollFragment.newInstanceForPoll(mPoll);
        this.setResumeHandler(fragment);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
