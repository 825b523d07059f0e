/*
 * Hosts one CreateProfileFragment in R.id.root_container, handing it the launching intent's extras
 * as arguments. The two factory methods build that intent with a "fromLogin" flag, the LinkedIn
 * one also setting "ProvisionLinkedIn" to true. Activity results are passed on to the hosted
 * fragment.
 */
package me.welretor.ui.linkedinprofileimporter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;
import me.welretor.kcwmh.walmartevents.R;

public class CreateProfileActivity extends TabFragmentActivity {
    private Fragment fragment;

    public static Intent createIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        intent.putExtra("fromLogin", fromLogin);
        return intent;
    }

    public static Intent createLinkedInIntent(Context context, boolean fromLogin) {
        Intent intent = new Intent(context, CreateProfileActivity.class);
        intent.putExtra("ProvisionLinkedIn", true);
        intent.putExtra("fromLogin", fromLogin);
        return intent;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // instead of added again, which would stack a second copy.
        if (bundle == null) {
            this.fragment = CreateProfileFragment.newInstance();
            this.fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, this.fragment).commit();
        } else {
            this.fragment = getSupportFragmentManager().findFragmentById(R.id.root_container);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Result code 0 equals Activity.RESULT_CANCELED, so leaving with back reads as a cancel.
        setResult(0);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        this.fragment.onActivityResult(requestCode, resultCode, intent);
    }
}
