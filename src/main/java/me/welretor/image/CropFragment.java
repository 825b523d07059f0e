/*
 * Shows an image in a fixed-aspect crop view and returns the cropped result to the hosting
 * activity. The source URI arrives through the fragment arguments. Preparing the menu loads the
 * image through Picasso, scaled to the screen, into imageCallback, which fills the view and
 * enables Done. Done asks for storage permission, and finishWithResult then saves the crop to
 * MediaStore. It sets RESULT_OK with the new URI, or RESULT_CANCELED if saving failed, and
 * finishes the activity.
 */
package me.welretor.image;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.util.PermissionHelper;
import me.welretor.util.Logger;
import me.welretor.util.ClassNames;
import me.welretor.util.PicassoProvider;

public class CropFragment extends BaseFragment implements PermissionHelper.PermissionCallback {

    private Uri imageUri;
    @BindView(R.id.crop_image_view)
    CropImageView mCropImageView;
    private Context context;
    private MenuItem doneMenuItem;

    /**
     * Held in a field because Picasso keeps only a weak reference to a Target, so a local one
     * could be collected before the load ends.
     */
    private Target imageCallback = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
            Context context = getContext();
            // The load can finish after the fragment is detached, and nothing is touched in that
            // case.
            if (!isAdded() || context == null) {
                return;
            }

            mCropImageView.setImageBitmap(bitmap);
            mCropImageView.a(1, 1);
            mCropImageView.setFixedAspectRatio(true);
            mCropImageView.setVisibility(View.VISIBLE);

            // Done is enabled only once a bitmap is in the view.
            if (doneMenuItem != null) {
                doneMenuItem.setEnabled(true);
            }
        }

        @Override
        public void onPrepareLoad(Drawable errorDrawable) {

        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            if (!isAdded()) {
                return;
            }
            // A failed load ends the screen with RESULT_CANCELED rather than leaving an empty
            // cropper.
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();

        }
    };

    /**
     * Stores the URI under the key imageuri, which onCreate reads back.
     */
    public static Fragment newInstance(Uri imageUri) {
        Bundle args = new Bundle();
        args.putParcelable("imageuri", imageUri);
        CropFragment fragment = new CropFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Picasso and for the ContentResolver calls made when saving.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageUri = getArguments().getParcelable("imageuri");
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu run, which is where the
        // image load starts.
        setHasOptionsMenu(true);
    }

    /**
     * Asks for read and write external storage, both labelled with the memory card string; saving
     * continues from onPermissionResult or onRequestPermissionsResult.
     */
    public void requestStoragePermission() {
        Map<String, String> permissions = new HashMap<>();

        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, getResources().getString(R.string.memory_card));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getResources().getString(R.string.memory_card));

        // 223 is the request code matched in onRequestPermissionsResult
        PermissionHelper.requestPermissions(permissions, this, 223, this, getActivity(), getString(R.string.request_select_picture_permission));
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.cropper, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.crop_menu, menu);
    }

    /**
     * PermissionHelper's callback; it goes straight to saving and finishing.
     */
    @Override
    public void onPermissionResult(int requestCode) {
        finishWithResult();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Each call disables Done and restarts the load, so Done is re-enabled only when that load
        // delivers a bitmap.
        doneMenuItem = menu.findItem(R.id.crop_done_menu_item);
        doneMenuItem.setEnabled(false);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);
        // The screen size bounds the decoded bitmap; centerInside keeps the aspect ratio so that
        // neither side exceeds these bounds.
        int desiredWidth = screenSize.x;
        int desiredHeight = screenSize.y;
        PicassoProvider.getPicasso(context).load(imageUri)
                .resize(desiredWidth, desiredHeight)
                .centerInside()
                .into(imageCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.crop_done_menu_item) {
            requestStoragePermission();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Always finishes the activity; a null URI from getCroppedUri shows a toast and cancels
     * instead of returning a result under croppedimageuri.
     */
    private void finishWithResult() {
        Uri imageUri = getCroppedUri();
        if (imageUri != null) {
            Intent intent = new Intent();
            intent.putExtra("croppedimageuri", imageUri);
            getActivity().setResult(Activity.RESULT_OK, intent);
        } else {
            Toast.makeText(getContext(), R.string.could_not_crop_image, Toast.LENGTH_SHORT).show();
            getActivity().setResult(Activity.RESULT_CANCELED);
        }
        getActivity().finish();
    }


    private Uri getCroppedUri() {
        // Returns null if the view was never bound or if saving throws; the exception is logged.
        if (mCropImageView != null) {
            Uri uri = null;
            Bitmap cropped = mCropImageView.getCroppedImage();
            try {
                // From Android 10 the image goes through saveToMediaStore; older versions use
                // insertImage, and its returned string is parsed into a Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = saveToMediaStore(cropped, "crop");
                } else {
                    uri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), cropped, "crop", null));
                }
            } catch (Exception e) {
                Logger.log(ClassNames.getClassName(getClass()), "Error creating image file", e);
            }
            return uri;

        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.Q)
    private Uri saveToMediaStore(Bitmap bitmap, String name) throws IOException {
        // Create a ContentValues object to store the image metadata
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.IS_PENDING, 1);
        Uri uri = null;

        // Insert the image into the MediaStore
        ContentResolver resolver = context.getContentResolver();
        uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

        // Write the bitmap data to the MediaStore
        if (uri == null) {
            return null;
        }
        try (OutputStream outputStream = resolver.openOutputStream(uri)) {
            if (outputStream == null) {
                return null;
            }
            // flush is needed because try-with-resources closes only the underlying stream, not
            // this buffer, so buffered bytes would otherwise be lost.
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
            bufferedOutputStream.flush();
        } finally {
            // Update the MediaStore entry to indicate that the file is no longer pending
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        }
        return uri;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 223:
                // Only the first grant result is checked; a denial shows a toast and leaves the
                // screen open so Done can be pressed again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    finishWithResult();
                } else {
                    Toast.makeText(getContext(), R.string.memory_card_permssion_denied, Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void sendViewAnalytics() {

    }

    @Override
    public String getScreenName() {
        return "crop";
    }
}
