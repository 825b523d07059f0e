package me.welretor.image;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import me.welretor.activity.TabFragmentActivity;

/**
 * Hosts the CropFragment for the image in the "imageuri" extra; the fragment sets the activity
 * result ("croppedimageuri") and finishes.
 */
public class CropFragmentActivity extends TabFragmentActivity {

    /**
     * The extra key must match the one createDefaultFragment reads back, or the fragment gets a
     * null uri.
     */
    public static Intent newIntent(Activity activity, Uri imageUri) {
        Intent intent = new Intent(activity, CropFragmentActivity.class);
        intent.putExtra("imageuri", imageUri);
        return intent;
    }

    @Override
    protected Fragment createDefaultFragment() {
        // Null when the activity was started without the "imageuri" extra, for example not through
        // newIntent.
        Uri imageUri = getIntent().getParcelableExtra("imageuri");
        return CropFragment.newInstance(imageUri);
    }
}
