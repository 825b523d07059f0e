/*
 * Static helpers for Android UI code: unit conversion, drawable tinting and state lists, bitmap
 * rotation from EXIF or MediaStore orientation, keyboard control, lifecycle checks and app or
 * device info. A group of color methods all start from the primary color in AppPreferences, read
 * through getActionBarColor. They derive lighter, darker, translucent and pressed variants from it
 * with Lab or HSV math. When a stored color cannot be read or parsed, the methods fall back to a
 * color resource. The class holds no state, so each call works only from its arguments,
 * preferences and resources.
 */
package me.welretor.ui.util;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.io.InputStream;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.color.LabColor;
import me.welretor.util.Logger;

public class UiUtils {


    /**
     * The product is truncated toward zero, not rounded. For example, 3 dp at density 2.75 gives
     * 8.25 and returns 8 px.
     */
    public static int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * The drawable is not mutated first, so the tint can reach other drawables loaded from the
     * same resource that share its constant state. Use getMutableTintedDrawable when that must not
     * happen.
     */
    public static Drawable getTintedDrawable(int drawable, Context context, int color) {
        final Drawable drawableResource = ContextCompat.getDrawable(context, drawable);
        return tintDrawable(drawableResource, color);
    }

    /**
     * Callers must use the returned drawable, because DrawableCompat.wrap may return a wrapper
     * that carries the tint, not the original object.
     */
    private static Drawable tintDrawable(Drawable d, int color) {
        final Drawable myIcon = DrawableCompat.wrap(d);
        DrawableCompat.setTint(myIcon, color);
        return myIcon;
    }


    public static Drawable getMutableTintedDrawable(int drawable, Context context, int color) {
        // mutate() gives this drawable its own state, so the tint stays off other instances of the
        // same resource.
        final Drawable drawableResource = ContextCompat.getDrawable(context, drawable).mutate();
        return tintDrawable(drawableResource, color);
    }

    /**
     * The four values are in dp and each is converted with dpToPx. If the view's layout params are
     * not MarginLayoutParams, nothing changes. Calling setLayoutParams again makes the new margins
     * take effect in layout.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(UiUtils.dpToPx(l, v.getContext()), UiUtils.dpToPx(t, v.getContext()), UiUtils.dpToPx(r, v.getContext()), UiUtils.dpToPx(b, v.getContext()));
            v.setLayoutParams(p);
        }
    }

    /**
     * Rotate a Bitmap based on the EXIF Information
     */
    public static Bitmap rotateBitmapByExif(Context context, Uri selectedImage, Bitmap bitmap, boolean disposeOriginal) {
        // The image is opened a second time from the URI, because ExifInterface reads the
        // orientation tag from the encoded stream, not from the decoded bitmap. The
        // try-with-resources closes that stream on every path.
        try(InputStream input = context.getContentResolver().openInputStream(selectedImage)) {
            if (input == null) {
                return null;
            }

            final Matrix m = new Matrix();
            final ExifInterface ei = new ExifInterface(input);
            final int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three rotation tags produce a new bitmap. NORMAL, the flip and transpose
            // tags and any missing value return the input unchanged and never recycle it.
            switch (orientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                    return bitmap;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    m.postRotate(180);
                    // With the matrix, createBitmap swaps the output dimensions for 90 and 270,
                    // and the filter flag smooths resampling. The original is recycled only after
                    // the copy exists and only on request.
                    final Bitmap rotated180 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (disposeOriginal) bitmap.recycle();
                    return rotated180;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    m.postRotate(90);
                    final Bitmap rotated90 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (disposeOriginal) bitmap.recycle();
                    return rotated90;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    m.postRotate(270);
                    final Bitmap rotated270 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                    if (disposeOriginal) bitmap.recycle();
                    return rotated270;
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            Logger.logError(Logger.DEFAULT_TAG, e.getMessage(), e);
            // On a null stream or a read failure the method returns null, and the caller's bitmap
            // is left unrecycled even when disposeOriginal is true.
            return null;
        }
    }

    public static int getImageOrientation(Context context, Uri photoUri) {
        // Document ids have the form "type:id". Only the "image" type maps to a MediaStore
        // collection, and any other type skips the query and returns 0. An id without a colon skips the
        // query and returns 0.
        if(DocumentsContract.isDocumentUri(context,  photoUri)) {
            final String wholeID = DocumentsContract.getDocumentId(photoUri);
            // Split at colon, use second item in the array
            final String[] split = wholeID.split(":");
            final String type = split[0];

            final Uri uri;
            if ("image".equals(type)) {
                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else {
                uri = null;
            }
            if(uri != null && split.length > 1) {
                final String[] selectionArgs = {split[1]};
                final String sel = MediaStore.Images.Media._ID + "=?";
                return queryOrientation(context, uri, sel, selectionArgs);
            }
        } else {
            // A URI that is not a document URI is queried as is, with no selection, and the first
            // row's orientation is used.
            return queryOrientation(context, photoUri, null, null);
        }
        return 0;
    }

    /**
     * Returns 0 when the provider returns no cursor or no rows. getColumnIndexOrThrow throws if
     * the orientation column is absent, and that exception propagates. The finally block still
     * closes the cursor in that case.
     */
    private static int queryOrientation(Context context, Uri uri, String sel, String[] selectionArgs) {
        int rotation = 0;
        final String[] column = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, column, sel, selectionArgs, null);
            if (cursor !=null && cursor.moveToFirst()) {
                final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION);
                rotation = cursor.getInt(columnIndex);
            }
        } finally {
            if(cursor!= null) {
                cursor.close();
            }
        }
        return rotation;
    }

    public static void setDrawableTint(Drawable drawable, int color) {
        drawable.setTint(color);
    }

    /**
     * fallback is a color resource ID, not a color value. Any exception from parsing, such as an
     * unrecognized format, falls back to that resource.
     */
    public static int parseColorOrFallback(String color, int fallback, Context context) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            Logger.logError("DD", "error parsing cloud color, using fallback");
            return ContextCompat.getColor(context, fallback);
        }
    }

    public static int getActionBarColor(Context context) {
        if (context == null)
            return 0;
        try {
            final String color = AppPreferences.getPrimaryColor(context);
            // Any failure reading the preference, including a parse failure already handled inside
            // parseColorOrFallback, ends up as the action_bar_background resource color. A null
            // context returns 0, which is fully transparent black.
            return parseColorOrFallback(color, R.color.action_bar_background, context);
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.action_bar_background);
        }
    }

    public static int getBrandColor(Context context) {
        if(context == null) return 0;
        try {
            final String color = AppPreferences.getIconColor(context);
            // A blank icon color falls back to the primary color before parsing, so the brand
            // color follows the action bar color unless an icon color is set.
            return parseColorOrFallback(org.apache.commons.lang3.StringUtils.isBlank(color) ? AppPreferences.getPrimaryColor(context) : color, R.color.action_bar_background, context);
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.action_bar_background);
        }
    }

    public static int getTranslucentBrandColor(Context context) {
        // The alpha byte 0x66 out of 0xFF is put in front of the primary color's RGB digits, which
        // lets the content behind show through.
        return getColorWithAlpha(context, "66");
    }

    public static boolean isDarkColor(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The weighted sum is divided as integers, so it is truncated before it is widened to
        // double. White gives 25500/100 = 255 and is light. Pure red (255,0,0) gives 7650/100 = 76
        // and is dark.
        double lum =  (( r * 30) + (g * 59) + (b * 11)) / 100;
        return lum <= 130;
    }

    public static int getDarkVariant(Context context) {
        return getAdaptiveVariant(context, 0.60f);
    }

    /**
     * factor means opposite things on the two branches. On a dark action bar it pulls brightness
     * toward 1, and on a light one it scales brightness down. Either way the result contrasts with
     * the bar.
     */
    public static int getAdaptiveVariant(Context context, float factor) {
        final int color = getActionBarColor(context);
        if(isDarkColor(color)) {
            return lightenColorHsv(context, factor);
        }
        return darkenColorHsv(context, factor);
    }

    public static int getLightVariant(Context context) {
        return lightenColor(context, 0.30f);
    }

    public static int lightenColor(Context context, float factor) {
        // The action bar color is moved in Lab space, which follows perceived lightness more
        // closely than HSV does. LabColor.lighten and LabColor.darken change labColor in place
        // before it is converted back.
        LabColor labColor = LabColor.fromColor(getActionBarColor(context), 1.0);
        labColor.lighten(factor);
        return labColor.toColor();
    }

    public static int getDarkenedVariant(Context context) {
        return darkenColor(context, 0.60f);
    }

    public static int darkenColor(Context context, float factor) {
        LabColor labColor = LabColor.fromColor(getActionBarColor(context), 1.0);
        labColor.darken(factor);
        return labColor.toColor();
    }

    private static int getColorWithAlpha(Context context, String alpha) {
        try {
            final String primaryColor = AppPreferences.getPrimaryColor(context);
            // Only the first "#" is expected, so "#1A2B3C" becomes "#661A2B3C", an ARGB string
            // that parseColor accepts. A stored value that already has eight hex digits becomes
            // ten digits, fails to parse and gets the fallback resource.
            final String color = primaryColor.replace("#", "#"+ alpha);
            return parseColorOrFallback(color, R.color.v3_navigation_drawer_background_color, context);
        } catch (Exception e) {
            return ContextCompat.getColor(context, R.color.v3_navigation_drawer_background_color);
        }
    }

    public static int darkenColorHsv(Context context, float factor) {
        try {
            float[] hsv = new float[3];
            int color = getActionBarColor(context);
            Color.colorToHSV(color, hsv);
            // Brightness is scaled by factor. For example, V 0.8 with factor 0.6 gives 0.48. Hue
            // and saturation stay the same.
            hsv[2] *= factor; // value component
            color = Color.HSVToColor(hsv);
            return color;
        }catch (Exception e) {
            return ContextCompat.getColor(context, R.color.v3_navigation_drawer_background_color);
        }
    }

    public static int lightenColorHsv(Context context, float factor) {
        try {
            float[] hsv = new float[3];
            int color = getActionBarColor(context);
            Color.colorToHSV(color, hsv);
            // Only the distance to full brightness is scaled by factor. For example, V 0.2 with
            // factor 0.6 gives 1 - 0.6 * 0.8 = 0.52, and factor 0 gives pure brightness 1.
            hsv[2] = 1f - factor * ( 1f - hsv[2]); // value component
            color = Color.HSVToColor(hsv);
            return color;
        }catch (Exception e) {
            return ContextCompat.getColor(context, R.color.v3_navigation_drawer_background_color);
        }
    }

    /**
     * StateListDrawable uses the first state set that matches, so the pressed entry must come
     * before the enabled one. colorDown shows while pressed and colorUp shows otherwise while
     * enabled. A disabled view matches neither entry.
     */
    public static StateListDrawable createStateDrawable(int colorDown, int colorUp) {
        StateListDrawable drawable = new StateListDrawable();
        ColorDrawable normalColorDrawable = new ColorDrawable(colorDown);
        drawable.addState(new int[]{android.R.attr.state_pressed}, normalColorDrawable);

        ColorDrawable pressColorDrawable = new ColorDrawable(colorUp);
        drawable.addState(new int[]{android.R.attr.state_enabled}, pressColorDrawable);
        return drawable;
    }

    /**
     * Same order as the two-color overload: the plain color shows while pressed, and drawable
     * shows in the enabled state.
     */
    public static StateListDrawable createStateDrawable(int colorDown, Drawable drawable) {
        StateListDrawable stateDrawable = new StateListDrawable();
        ColorDrawable normalColorDrawable = new ColorDrawable(colorDown);
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, normalColorDrawable);
        stateDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable);
        return stateDrawable;
    }

    public static Bitmap drawableToBitmap(Context context, int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // The bitmap takes the drawable's intrinsic size. Drawables without one, such as a plain
        // ColorDrawable, report -1, and createBitmap rejects non-positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static ColorStateList getPressedColorStateList(Context context) {
        // The empty state set matches every state, so it must stay last or the pressed entry would
        // never be reached.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_pressed},  // pressed
                new int[] {}  // default
        };

        int color = getActionBarColor(context);

        // The pressed color is the action bar color with HSV brightness scaled by 0.9, which is
        // slightly darker. The order follows the states array.
        int[] colors = new int[] {
                darkenColorHsv(context, 0.9f),
                color
        };
        return new ColorStateList(states, colors);
    }

    public static void hideKeyboard(android.app.Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Each link is checked because a window may have no focused view, or that view may not be
        // attached yet and so has no token.
        if (activity.getWindow() != null && activity.getWindow().getCurrentFocus() != null && activity.getWindow().getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static void hideKeyboard(View view) {
        if(view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
            // The view's window token is used, so the view must be attached for the keyboard to
            // close.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(android.app.Activity activity, View viewToFocus) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Focus is requested before showSoftInput, because the input method only opens for a view
        // that has focus. requestFocusFromTouch also works when the device is in touch mode.
        viewToFocus.requestFocus();
        viewToFocus.requestFocusFromTouch();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Unlike the Activity overload, this one does not check whether an activity is finishing, only
     * that context is non-null.
     */
    public static void showKeyboard(Context context, View viewToFocus) {
        if(context != null) {
            viewToFocus.requestFocus();
            viewToFocus.requestFocusFromTouch();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.showSoftInput(viewToFocus, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static int getActionBarHeight(Context context){
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // This resolves the theme's actionBarSize attribute and converts it to pixels for the
        // current display metrics. The result stays 0 when the theme does not define the
        // attribute.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        if(actionBarHeight == 0 &&  context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,context.getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    public static void showSnackbar(String toastMessage, Activity context) {
        // The snackbar is anchored to the activity's content root, so the activity's view
        // hierarchy must already exist.
        Snackbar snackbar = Snackbar.make(context.findViewById(android.R.id.content), toastMessage, Snackbar.LENGTH_SHORT);
        final TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        // This raises the line limit so longer messages can wrap to up to three lines.
        tv.setMaxLines(3);
        snackbar.show();
    }

    /**
     * The view group must already have a LayoutTransition, for example from animateLayoutChanges.
     * Otherwise getLayoutTransition returns null. CHANGING also animates size changes that are not
     * from views being added or removed.
     */
    public static void enableLayoutTransitions(ViewGroup viewGroup){
        viewGroup.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
    }

    public static Bitmap getAppIcon(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
    }

    public static RotateAnimation createRotateUpAnimation() {
        // The view turns 180 degrees about its center over 300 ms. fillAfter keeps the final
        // angle. It pairs with createRotateDownAnimation, which reverses it, for toggling an
        // indicator.
        RotateAnimation rotate  = new RotateAnimation(0,
                180, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        return rotate;
    }

    public static RotateAnimation createRotateDownAnimation() {
        RotateAnimation rotate  = new RotateAnimation(180,
                0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setFillAfter(true);
        return rotate;
    }

    public static float getScreenHeight(final Activity activity) {

        final Display display = activity.getWindowManager().getDefaultDisplay();
        final Point size = new Point();
        // The height is the default display size in pixels, as Display.getSize reports it,
        // returned as a float.
        display.getSize(size);

        return size.y;
    }

    public static void tintCompoundDrawables(TextView textView, int color) {
        Drawable[] drawables = tintDrawables(textView.getCompoundDrawables(), color);
        // getCompoundDrawables returns left, top, right, bottom, and the same order is written
        // back. The drawables are tinted in place, keep their existing bounds and are set again so
        // the view redraws.
        textView.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
    }

    private static Drawable[] tintDrawables(Drawable[] drawables, int color) {
        for (Drawable drawable : drawables) {
            if (drawable != null)
                DrawableCompat.setTint(drawable, color);
        }
        return drawables;
    }

    public static Intent createEmailIntent(String address, String subject, String body, String cc) {
        final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // EXTRA_EMAIL and EXTRA_CC take string arrays. A null cc stores a null extra, so no CC is
        // added.
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(android.content.Intent.EXTRA_TEXT, body);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_CC, cc != null ? new String[]{cc} : null);
        // The message/rfc822 type limits the chooser to apps that handle email.
        intent.setType("message/rfc822");
        return intent;
    }

    public static boolean isScriptInjectionDisabled(Context context) {
        return context.getResources().getBoolean(R.bool.disable_script_injection);
    }

    /**
     * The checks are ordered so the activity is known to be non-null before it is dereferenced. A
     * fragment counts as alive only when it is added, not detached, and its activity is neither
     * finishing nor destroyed.
     */
    public static boolean isFragmentAlive(Fragment fragment) {
        if (fragment == null) {
            return false;
        }

        if (fragment.getActivity() == null) {
            return false;
        }

        if (fragment.isDetached() || !fragment.isAdded() || fragment.getActivity().isFinishing()) {
            return false;
        }

        if (fragment.getActivity().isDestroyed()) {
            return false;
        }

        return true;
    }

    public static boolean isActivityAlive(Activity activity) {
        if (activity == null) {
            return false;
        }

        if (activity.isFinishing()) {
            return false;
        }

        if (activity.isDestroyed()) {
            return false;
        }

        return true;
    }

    public static String getDeviceInfo() {
        return Build.MODEL + " (" + Build.PRODUCT + ")" + ", Android " + Build.VERSION.RELEASE;
    }

    public static String getAppVersionName(Context context) {
        // The error string is the default, so a failed package lookup returns that text, not null
        // from this step.
        String versionName = context.getResources().getString(R.string.error);
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(Logger.DEFAULT_TAG, e.getMessage(), e);
        }

        return versionName;
    }

    /**
     * Activity is itself a ContextWrapper, so it is tested inside the loop before unwrapping
     * further. The loop ends at the first base context that is not a wrapper, and then returns
     * null.
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
}
