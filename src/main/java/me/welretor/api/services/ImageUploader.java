/*
 * Turns a list of image URIs into JPEG bytes and sends each one to the server, with the endpoint
 * chosen by the flag its factory method set. upload walks the list in order: encode, send,
 * optionally delete the source, count. It stops with false at the first image that fails to
 * encode, and clears the list and returns true only when all of them got through. Server replies
 * arrive through ApiResponseListener callbacks that send a "me.welretor.photo_uploaded" broadcast.
 * sendToServer returns nothing and swallows its own exceptions, so the result of upload depends
 * only on encoding.
 */
package me.welretor.api.services;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import me.welretor.api.ApiFacade;
import me.welretor.api.callback.ApiResponseListener;
import me.welretor.api.impl.request.ApiResponse;
import me.welretor.image.BitmapDecoder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.Image;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;

public class ImageUploader {
    private static final String TAG = "a";

    /**
     * Progress was updated, and should be reflected to the user
     */
    public interface UploadListener {
        /**
         * upload calls this once, before the first image, with a title and a subtitle.
         */
        void onUploadUpdate(String title, String progress);
    }

    private String itemId;
    private ArrayList<Uri> imageUris = new ArrayList<Uri>();
    /**
     * Counts images already sent in this uploader and is never reset; progressTitle uses it for
     * the "n of m" text.
     */
    private int uploadedCount = 0;
    private boolean isCheckinPhoto = false;
    private boolean isProfilePhoto = false;
    private boolean isContactPhoto = false;

    private ImageUploader() {
    }

    public static ImageUploader forCheckin(String itemId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = create(itemId, imageUris);
        uploader.isCheckinPhoto = true;
        return uploader;
    }

    public static ImageUploader forContact(String itemId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = create(itemId, imageUris);
        uploader.isContactPhoto = true;
        return uploader;
    }

    public static ImageUploader forProfile(String itemId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = create(itemId, imageUris);
        uploader.isProfilePhoto = true;
        return uploader;
    }

    /**
     * Handles the work involved in successfully uploading the images
     *
     * @param context context used to upload the picture
     * @return true if the uploads where successful, false if there was an error
     */
    public boolean upload(Context context, boolean deleteExifFile, UploadListener listener) {
        // The application context is what the server callbacks capture, so they do not keep the
        // caller's context alive.
        Context applicationContext = context.getApplicationContext();

        if (listener != null) {
            // At this point uploadedCount is 0; for three images the title is formatted with 1 and
            // 3, and for one image both strings are the same.
            listener.onUploadUpdate(progressTitle(applicationContext), uploadingTitle(applicationContext));
        }

        for (Uri curUri : imageUris) {
            byte[] encodedImage = encodeImage(applicationContext, curUri);

            // Images sent before the failure stay sent and deleted; imageUris is not cleared, so
            // it still holds them.
            if (encodedImage == null || encodedImage.length == 0) {
                return false;
            }

            sendToServer(applicationContext, itemId, encodedImage);

            // Delete the file after uploading, if it exists.
            if (deleteExifFile) {
                try {
                    // Deletion goes through the content resolver; a failure is logged and the loop
                    // carries on to the next image.
                    applicationContext.getContentResolver().delete(curUri, null, null);
                } catch (Exception e) {
                    Logger.error(TAG, e.getLocalizedMessage(), e);
                }
            }

            uploadedCount++;
        }

        // This is the same list object the caller passed to the factory, so the caller's list is
        // emptied as well.
        imageUris.clear();

        return true;
    }

    /**
     * Keeps a reference to the caller's list rather than a copy, which is why upload's clear()
     * reaches the caller.
     */
    private static ImageUploader create(String itemId, ArrayList<Uri> imageUris) {
        ImageUploader uploader = new ImageUploader();
        uploader.itemId = itemId;
        uploader.imageUris = imageUris;
        return uploader;
    }

    /**
     * Contact photos are decoded at full size through loadScaledBitmap; all others go through
     * BitmapDecoder with the width and height from resources. Both then pass through EXIF
     * rotation. A null bitmap, an exception or an OutOfMemoryError all give an empty array, which
     * upload treats as failure.
     */
    private byte[] encodeImage(Context context, Uri imageUri) {
        try {
            int width = context.getResources().getInteger(R.integer.upload_image_width);
            int height = context.getResources().getInteger(R.integer.upload_image_height);

            Bitmap resizedBitmap = isContactPhoto ? loadScaledBitmap(context, imageUri)
                    : BitmapDecoder.decodeUri(context, imageUri, width, height);

            Bitmap bitmap = UiUtils.rotateBitmapByExif(context, imageUri, resizedBitmap, true);
            if (bitmap == null) {
                return new byte[0];
            }

            // The height-based guess only sets the initial buffer capacity, which grows as needed;
            // a bitmap 1000 pixels tall starts with 900000 bytes.
            ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream((int) Math.round(bitmap.getHeight() * bitmap.getHeight() * 0.90));

            // JPEG at quality 100 keeps full quality; size is limited only by the earlier decode.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
            byte[] encodedImage = bitmapStream.toByteArray();

            Logger.debug(TAG, "Encoded image size: " + encodedImage.length);

            return encodedImage;
        } catch(Exception | OutOfMemoryError e) {
            Logger.error(TAG, e.getLocalizedMessage(), e);
        }
        return new byte[0];
    }

    /**
     * Decodes the whole file without options, so no downsampling happens. It returns null when the
     * file is not found or has no descriptor, and the descriptor is closed in every case.
     */
    private Bitmap loadScaledBitmap(Context context, Uri selectedImage) {
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage,
                    "r");
            FileDescriptor fileDescripter;
            fileDescripter = fileDescriptor.getFileDescriptor();
            if (fileDescripter != null) {
                Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescripter, null, null);
                return bitmap;
            }
        } catch (FileNotFoundException e) {
            Logger.error(TAG, e.getMessage(), e);
        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {
                    Logger.error(TAG, e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Checkin photos go to uploadFile under the item id; profile photos go to uploadImage, and on
     * success the profile for itemId is reloaded. Both success handlers broadcast the returned
     * Image under "photoUploadResult".
     */
    private void sendToServer(final Context context, String itemId, byte[] encodedImage) {
        try {
            if (isCheckinPhoto) {
                ApiFacade.uploadFile(itemId, encodedImage, new ApiResponseListener<Image>() {
                    @Override
                    protected void onSuccess(ApiResponse<Image> response) {
                        Intent intent = new Intent();
                        intent.setAction("me.welretor.photo_uploaded");
                        intent.putExtra("photoUploadResult", response.getValue());
                        context.sendBroadcast(intent);
                    }
                });
            } else if (isProfilePhoto) {
                ApiFacade.uploadImage(encodedImage, new ApiResponseListener<Image>() {
                    @Override
                    protected void onSuccess(ApiResponse<Image> response) {
                        // The stored user takes the new photo from the server, also when the edit
                        // was saved and closed before this answer came.
                        ApiFacade.loadUserProfile(itemId, null);
                        Intent intent = new Intent();
                        intent.setAction("me.welretor.photo_uploaded");
                        intent.putExtra("photoUploadResult", response.getValue());
                        context.sendBroadcast(intent);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * For example, with three images and uploadedCount 0 this formats the plural string with 1 and
     * 3.
     */
    private String progressTitle(Context context) {
        if (imageUris.size() == 1) {
            return context.getString(R.string.uploading_photo_);
        }

        return context.getString(R.string.uploading_photo_blank_of_blank, uploadedCount + 1, imageUris.size());
    }

    private String uploadingTitle(Context context) {
        if (imageUris.size() == 1) {
            return context.getString(R.string.uploading_photo_);
        }
        return context.getString(R.string.uploading_photos_);
    }
}
