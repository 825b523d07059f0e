/*
 * Drives a photo pick from the gallery or the camera through a permission request, the chosen
 * source and a crop screen, then hands the result to a PhotoCallback. showImageSourceDialog starts
 * the flow. The host must forward onActivityResult and onRequestPermissionsResult here, because
 * Android delivers those results to the activity or fragment. photoUri is the state shared across
 * these calls: it holds the camera file or the image sent to crop, and it is the fallback when
 * cropping returns nothing.
 */
package me.welretor.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.welretor.analytics.MetricBuilder;
import me.welretor.image.CropFragmentActivity;
import me.welretor.image.ImageDownloadTask;
import me.welretor.image.ImageUtils;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.PermissionHelper;
import me.welretor.ui.util.UiUtils;

/**
 * Helper class that handles picking a photo (from the device's image store or camera) in a similar manner throughout the package.
 */
public class ImagePicker implements PermissionHelper.PermissionCallback {

	/**
	 * Null when built from an Activity; when set, activities are started through it so that their
	 * results reach the fragment.
	 */
	private Fragment fragment;
	private Activity activity = null;
	/**
	 * Set by launchCamera to the camera output file and by cropPhoto to the image being cropped.
	 * It is read when the camera returns and as the crop fallback.
	 */
	private Uri photoUri;
	private boolean fromActivity = false;
	private PhotoCallback callback;

	/**
	 * Distinct codes let onActivityResult tell which launched activity is returning.
	 */
	private static final int REQUEST_SELECT_PHOTO = 9991;
	private static final int REQUEST_TAKE_PHOTO = 9992;
	private static final int REQUEST_CROP_PHOTO = 9993;
	private static final int REQUEST_SHARE_PHOTO = 9994;

    /**
     * Permission request codes, passed to PermissionHelper and checked in both permission result
     * methods.
     */
    private static final int REQUEST_MEM_CARD_PERMISSIONS = 123;
    private static final int REQUEST_CAMERA_PERMISSIONS = 124;

	public ImagePicker(
			Activity act,
			PhotoCallback callback) {
		this.activity = act;
		photoUri = null;
		this.callback = callback;
		fromActivity = true;
	}

	public ImagePicker(
			Fragment fra,
			PhotoCallback callback) {
		this.fragment = fra;
		photoUri = null;
		this.callback = callback;
		// getActivity returns null for a fragment that is not attached, so this constructor needs
		// an attached fragment: every toast, dialog and resource lookup here goes through
		// activity.
		this.activity = fra.getActivity();
	}

	/**
	 * Pop up dialog with selection options.
	 *
	 */
	public void showImageSourceDialog(String userIdentifier, MetricBuilder analyticsBuilder) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.image_select);
		// Item 0 leads to the gallery and item 1 to the camera, each only after its permission
		// request.
		builder.setItems(R.array.photo_dialog_items, (dialog, which) -> onDialogItemSelected(dialog, which));
		builder.setOnCancelListener(dialog -> trackCancel(userIdentifier, analyticsBuilder, dialog));
		builder.show();
	}

	private void onDialogItemSelected(DialogInterface dialog, int which) {
		switch(which){
			case 0:
				requestStoragePermission();
				break;
			case 1:

				requestCameraPermission();
				break;
			default:
				// other items are ignored
		}
	}

	/**
	 * Sends an "action" metric with the identifier; a null, empty or whitespace-only identifier
	 * sends nothing.
	 */
	private static void trackCancel(String identifierToTrack, MetricBuilder analyticsBuilder, DialogInterface dialog) {
		// track that the user dismissed the picker
		if (StringUtils.isNotBlank(identifierToTrack)) {
			analyticsBuilder.withMetricType("action")
					.withIdentifier(identifierToTrack)
					.send();
		}
	}

	/**
	 * Receive data from camera and crop the image
	 *
	 */
	public void onActivityResult(
			int requestCode,
			int resultCode,
			Intent data) {
		// For the gallery, the image Uri comes from the result data, falling back to parsing the
		// intent's action string when getData is null.
		if (requestCode == REQUEST_SELECT_PHOTO) {	// Get photo from gallery and crop
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri == null && data.getAction() != null) {
					selectedImageUri = Uri.parse(data.getAction());
				}
				if (selectedImageUri != null) {
					String url = selectedImageUri.toString();
					if ( url.startsWith("content://com.android.gallery3d.provider")) {
						// use the com.google.android.gallery3d provider
						// instead of the com.android.gallery3d provider
						url = url.replace("com.android.gallery3d", "com.google.android.gallery3d");
						selectedImageUri = Uri.parse(url);
					}
					// Images from these providers are first copied by ImageDownloadTask, which
					// shows a downloading message and calls back with a Uri that is then cropped.
					// Any other Uri is cropped as it is.
					if (url.startsWith("content://com.sec.android.gallery3d.provider") ||
						url.startsWith("content://com.google.android.gallery3d") ||
						url.startsWith("content://com.google.android.apps.photos.content") ||
						url.startsWith("content://com.android.providers.media.documents") ||
						url.startsWith("content://com.google.android.apps.docs.storage")) {
						ImageDownloadTask downloadTask = new ImageDownloadTask(activity, activity.getString(R.string.downloading_image_));
						downloadTask.setCallback(uri -> {
								cropPhoto(uri);
							});
						downloadTask.execute(url);
					} else
						cropPhoto(selectedImageUri);
				} else {
					showRetrieveError();
				}
			}
		} else if (requestCode == REQUEST_TAKE_PHOTO) {	// Take new photo and crop
			// photoUri was set by launchCamera before the camera opened; when it is null, an error
			// toast is shown instead of cropping.
			if (resultCode == Activity.RESULT_OK) {
				if (photoUri != null) {
					cropPhoto(photoUri);
				} else{
					showRetrieveError();
				}
			}
		}else if (
				requestCode == REQUEST_SHARE_PHOTO) {		// Take photo from other apps and crop
			if (resultCode == Activity.RESULT_OK) {
				// An image shared from another app arrives as the EXTRA_STREAM Uri in the result
				// extras.
				Bundle extras = data.getExtras();
				Uri iconuri = (Uri) extras.get(Intent.EXTRA_STREAM);

				if (iconuri != null) {
					cropPhoto(iconuri);
				} else{
					showRetrieveError();
				}
			}
		}else if (requestCode == REQUEST_CROP_PHOTO) {	// User cropped the photo to upload
			if (resultCode == Activity.RESULT_OK) {
				Uri croppedUri = data.getExtras().getParcelable("croppedimageuri");
				if(croppedUri == null){
					// Even when cropping fails the callback still gets a photo: photoUri, which
					// cropPhoto set to the uncropped input.
					Toast.makeText(activity, R.string.could_not_crop_picture, Toast.LENGTH_SHORT).show();
					callback.handleCroppedPhoto(photoUri);
				} else {
					callback.handleCroppedPhoto(croppedUri);
				}
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The map starts with the current status of both permissions, and the returned results
        // then overwrite it. A permission granted earlier but absent from this request therefore
        // still counts, and get never returns null for these two keys when unboxed below. Example:
        // results hold only CAMERA as granted, READ_EXTERNAL_STORAGE was granted before, so the
        // camera launches.
        Map<String, Integer> perms = new HashMap<>();
        // Initial
        perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE));
        perms.put(Manifest.permission.CAMERA, ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA));
        // Fill with results
        for (int i = 0; i < permissions.length; i++)
            perms.put(permissions[i], grantResults[i]);
        
        // The camera path needs both storage read and camera permission; the gallery path needs
        // storage read only.
        if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            // Check for MEMORY CARD and CAMERA
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                launchCamera();
            } else {
                UiUtils.showSnackbar(activity.getResources().getString(R.string.permission_denied), activity);
            }
        } else if (requestCode == REQUEST_MEM_CARD_PERMISSIONS) {
            // Check for MEMORY CARD
            if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                launchGalleryPicker();
            } else {
                UiUtils.showSnackbar(activity.getResources().getString(R.string.memory_card_permssion_denied), activity);
            }
        }
    }

	@Override
	public void onPermissionResult(int requestCode) {
        if (requestCode == REQUEST_MEM_CARD_PERMISSIONS) {
            launchGalleryPicker();
        } else if (requestCode == REQUEST_CAMERA_PERMISSIONS) {
            launchCamera();
        }
	}

	/**
	 * Starting through the fragment makes Android return the result to that fragment's
	 * onActivityResult rather than the activity's.
	 */
	private void startActivityForRequest(Intent intent, int requestCode) {
		if (fragment != null) {
			fragment.startActivityForResult(intent, requestCode);
		} else {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	/**
	 * Launches the system image picker to select an image from the device.
	 */
	private void launchGalleryPicker() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);

        startActivityForRequest(intent, REQUEST_SELECT_PHOTO);
	}

	/**
	 * Launches the device's camera.
	 */
	private void launchCamera() {
		// The file sits in the app's external files directory with a millisecond timestamp in its
		// name, so each shot gets a new file.
		File file = new File(activity.getExternalFilesDir(null), "user_photo_" + System.currentTimeMillis() + ".jpg");
		// This local Uri, from ImageUtils.getFileUri, is the one handed to the camera; it shadows
		// the field.
		Uri photoUri = ImageUtils.getFileUri(activity, file);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		startActivityForRequest(intent, REQUEST_TAKE_PHOTO);
		// file uri that is cropped once the camera returns
		this.photoUri = Uri.fromFile(file);
	}

	/**
	 * Launches the crop activity to adjust the image.
	 * @param uri The acquired image uri.
	 */
	private void cropPhoto(
			Uri uri) {
		// Stored so that the crop result branch can fall back to the uncropped image.
		this.photoUri = uri;
		startActivityForRequest(CropFragmentActivity.newIntent(activity, uri), REQUEST_CROP_PHOTO);
	}

	private void showRetrieveError() {
		Toast.makeText(activity, R.string.could_not_retrieve_photo, Toast.LENGTH_SHORT).show();
	}

    private void requestCameraPermission() {
        // Maps each permission to the label PermissionHelper shows for it. The request code passed
        // along decides which source launches once permission is granted.
        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.CAMERA, activity.getResources().getString(R.string.camera));
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "Camera");

        PermissionHelper.requestPermissions(permissions, this.fragment, REQUEST_CAMERA_PERMISSIONS, this, activity, activity.getString(R.string.request_take_picture_permission));
    }

    private void requestStoragePermission() {
        Map<String, String> permissions = new HashMap<>();
        permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));
        permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getResources().getString(R.string.memory_card));

        PermissionHelper.requestPermissions(permissions, this.fragment, REQUEST_MEM_CARD_PERMISSIONS, this, activity, activity.getString(R.string.request_select_picture_permission));
    }

    public interface PhotoCallback	{
		// receives the cropped photo, or the original one if cropping failed
		void handleCroppedPhoto(Uri photoUri);
	}
}
