package me.welretor.ui;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Lists the surveys of one item, or every survey when the item id is null.
 */
public class SurveyListFragmentActivity extends TabFragmentActivity {

    public static Intent createIntent(Context context, String itemId) {
        Intent intent = new Intent(context, SurveyListFragmentActivity.class);
        // A null itemId reads back as null, which lists every survey.
        intent.putExtra("itemId", itemId);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        return SurveyListFragment.newInstance(getIntent().getStringExtra("itemId"));
    }
}
