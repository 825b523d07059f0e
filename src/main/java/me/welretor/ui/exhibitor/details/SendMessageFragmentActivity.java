package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the message form to an exhibitor item; SendMessageFragment closes the screen when the
 * item id is missing.
 */
public class SendMessageFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, SendMessageFragmentActivity.class);
        intent.putExtra("itemId", itemId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // A missing "itemId" extra arrives as null, and the fragment then closes the screen.
        return SendMessageFragment.newInstance(getIntent().getStringExtra("itemId"));
    }
}
