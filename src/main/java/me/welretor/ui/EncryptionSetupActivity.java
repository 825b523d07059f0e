/*
 * A screen that waits for the password result from EncryptionSetupViewModel and finishes with
 * RESULT_OK on success. A false or null result shows the decryption-failed dialog instead, and the
 * screen stays open. Back presses do nothing, and cancelSetup finishes with RESULT_CANCELED.
 */
package me.welretor.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;

import me.welretor.kcwmh.walmartevents.R;

public class EncryptionSetupActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encryption_setup);

        // ViewModelProviders keeps the same view model across configuration changes, so after
        // rotation the observer is attached to the same LiveData.
        EncryptionSetupViewModel viewModel = ViewModelProviders.of(this).get(EncryptionSetupViewModel.class);
        viewModel.getPasswordLiveData()
                .observe(this, this:: handleResult);
    }

    private void handleResult(Boolean success) {
        // A null value counts as failure instead of throwing during unboxing.
        if (success != null && success) {
            setResult(RESULT_OK);
            finish();
        } else {
            DecryptionFailedDialog.showIfNeeded(getSupportFragmentManager());
        }
    }

    @Override
    public void onBackPressed() {
        // No op to block back button
    }

    public void cancelSetup() {
        setResult(RESULT_CANCELED);
        finish();
    }

}
