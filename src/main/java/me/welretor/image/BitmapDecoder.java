/*
 * Decodes bitmaps from streams or content URIs while keeping the decoded size near requested
 * limits. Each path first decodes only the image bounds, turns them into an integer sample size
 * with calculateInSampleSize, then decodes the pixels from the start of the data. The stream paths
 * reread the same bytes through mark and reset on a BufferedInputStream, while decodeUri opens the
 * URI a second time. decodeSampled retries with smaller limits whenever a decode runs out of
 * memory.
 */
package me.welretor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class BitmapDecoder {

    private static final String LOG_TAG = ClassNames.getClassName(BitmapDecoder.class);

    private BitmapDecoder() {}

    public static Bitmap decodeBounded(InputStream inputStream) {
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        // Marking with no read limit lets the later reset return to the first byte after the
        // bounds pass has read the header.
        bufferedInputStream.mark(Integer.MAX_VALUE);

        final BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(bufferedInputStream, null, bounds);

        // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight are
        // filled, so the image's own size becomes the limit passed on below.
        final int height = bounds.outHeight;
        final int width = bounds.outWidth;

        try {
            bufferedInputStream.reset();
        } catch (IOException e) {
            Logger.error(LOG_TAG, e.getLocalizedMessage(), e);
        }

        // decodeSampled wraps and marks the stream again, so its resets return to the position
        // restored here.
        return decodeSampled(bufferedInputStream, width, height);
    }

    public static Bitmap decodeSampled(InputStream inputStream, int maxWidth, int maxHeight) {
        final BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        bufferedInputStream.mark(Integer.MAX_VALUE);

        // Each OutOfMemoryError shrinks both limits by a quarter, e.g. 1000x800 becomes 750x600
        // and then 562x450, until one reaches zero and null is returned.
        while (maxWidth > 0 && maxHeight > 0) {
            try {
                Logger.debug(LOG_TAG, "Decoding image: " + maxWidth + "x" + maxHeight);
                bufferedInputStream.reset();
                return decodeWithSampleSize(bufferedInputStream, maxWidth, maxHeight);
            } catch (OutOfMemoryError e) {
                Logger.error(Logger.DEFAULT_TAG, e.getMessage(), e);
                // We'll downscale a bit and try again.
                maxWidth = (int) (maxWidth * 0.75);
                maxHeight = (int) (maxHeight * 0.75);
            } catch (IOException e) {
                Logger.error(LOG_TAG, "Error resetting input stream for bitmap resource.", e);
            }
        }

        return null;
    }

    /**
     * Synchronized on the class, like decodeWithSampleSize, so these decodes never run
     * concurrently. Returns null when the resolver gives no stream or opening it fails.
     */
    public static synchronized Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = true;

        try (final InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            BitmapFactory.decodeStream(new BufferedInputStream(inputStream), null, options);
        } catch (IOException e) {
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        // The first stream was consumed and closed by the bounds pass, so the URI is opened again
        // for the pixel decode.
        try (final InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            if (inputStream == null) {
                return null;
            }
            return BitmapFactory.decodeStream(new BufferedInputStream(inputStream), null, options);
        } catch (IOException e ) {
            return null;
        }
    }
    
    /**
     * The caller must pass a stream marked at the image start, because the reset after the bounds
     * pass returns to that mark; an IOException from it propagates.
     */
    public static synchronized Bitmap decodeWithSampleSize(InputStream inputStream, int maxWidth, int maxHeight) throws IOException {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        options.inSampleSize = calculateInSampleSize(options, maxWidth, maxHeight);
        inputStream.reset();
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeStream(inputStream, null, options);
    }

    /**
     * Starts from the shorter side's ratio to its limit, then raises it until the sampled pixel
     * count is at most twice the requested area. Example: 4000x3000 with limits 1000x1000 gives
     * round(3000/1000) = 3, and 12,000,000 / 9 ≈ 1,333,333 is under the 2,000,000 cap, so 3 is
     * returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int maxWidth, int maxHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > maxHeight || width > maxWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) maxHeight);

            } else {
                inSampleSize = Math.round((float) width / (float) maxWidth);
            }

            final float totalPixels = width * height;
            final float totalReqPixelsCap = maxWidth * maxHeight * 2;
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }
}
