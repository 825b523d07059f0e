/*
 * Shows the signed-in user's badge: identifier, name, current event name and a barcode generated
 * on the device from the identifier. The barcode type comes from the "ARGS" string argument. The
 * image is sized from the screen height and rebuilt on orientation changes. While the fragment is
 * resumed the window brightness is forced to full; on pause it is set back to the value read just
 * before.
 */
package me.welretor.ui.attendeebadge;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.HashMap;
import java.util.Map;

import me.welretor.AppPreferences;
import me.welretor.SessionHolder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.model.UserProfile;
import me.welretor.ui.BaseFragment;
import me.welretor.image.ImageUtils;
import me.welretor.util.ClassNames;
import me.welretor.util.Logger;

public class AttendeeBadgeFragment extends BaseFragment {
    private static final String TAG = ClassNames.getClassName(AttendeeBadgeFragment.class);

    private UserProfile user;
    /**
     * Window screenBrightness captured in onResume before it is overridden, and written back in
     * onPause.
     */
    private float savedBrightness;

    @BindView(R.id.attendee_badge_code_image)
    ImageView mCodeImage;
    @BindView(R.id.attendee_badge_event_name)
    TextView mEventNameTextView;
    @BindView(R.id.attendee_badge_attendee_identifier)
    TextView mUserIdentifierTextView;
    @BindView(R.id.attendee_badge_attendee_name)
    TextView mUserNameTextView;

    public static AttendeeBadgeFragment newInstance(String format) {
        AttendeeBadgeFragment fragment = new AttendeeBadgeFragment();
        Bundle args = new Bundle();
        args.putString("ARGS", format);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must run before the override, or the saved value would already be 1.0.
        saveBrightness();
        setScreenBrightness(1.0f);
    }

    @Override
    public void onPause() {
        super.onPause();
        restoreBrightness();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.attendee_badge_layout, container, false);
        ButterKnife.bind(this, view);

        // The user is kept in a field so onConfigurationChanged can regenerate the code without
        // reloading it.
        user = AppPreferences.getCurrentUser(getActivity());

        mUserIdentifierTextView.setText(user.getUserIdentifierId());
        mUserNameTextView.setText(user.getFullDisplayName());
        mEventNameTextView.setText(SessionHolder.getInstance(getActivity()).getSession().getEventName());

        showBadge(user);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only landscape and portrait trigger a redraw, and the size is recomputed from the new
        // screen height.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE || newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showBadge(user);
        }
        super.onConfigurationChanged(newConfig);
    }

    private void showBadge(UserProfile user) {
        // The square side is 70% of the screen height in integer pixels. The cast applies to the
        // height first, so 1999 gives 1999 * 70 / 100 = 1399.
        int imageSize = (int) ImageUtils.getScreenHeight(getActivity()) * 70 / 100;
        try {
            // A missing argument bundle or format string causes a NullPointerException. It is
            // caught below along with encoding failures, so the user sees a short toast instead of
            // a crash.
            BarcodeFormat format = getBarcodeFormat(getArguments().getString("ARGS"));
            Bitmap bitmap = encodeBarcode("dd://"+user.getUserIdentifierId(), format, imageSize);
            mCodeImage.setImageBitmap(bitmap);
        } catch (WriterException | NullPointerException e) {
            Logger.error(TAG, e.getMessage(), e);
            Toast.makeText(getActivity(), "Failed to generate user badge. ", Toast.LENGTH_SHORT).show();
        }
    }

    private BarcodeFormat getBarcodeFormat(String format) {
        BarcodeFormat code;
        // Case-insensitive substring check. Any format containing "type=128" selects Code 128;
        // everything else, including an empty string, falls back to QR.
        if (format.toLowerCase().contains("type=128")) {
            code = BarcodeFormat.CODE_128;
        } else {
            code = BarcodeFormat.QR_CODE;
        }
        return code;
    }

    private Bitmap encodeBarcode(String contents, BarcodeFormat format, int imageSize) throws WriterException {
        final int blackColor = 0xFF000000;
        final int whiteColor = 0xFFFFFFFF;
        Map<EncodeHintType, Object> hints = new HashMap();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // The requested size is passed as both width and height; the loops below use the matrix's
        // own dimensions.
        BitMatrix result = new MultiFormatWriter().encode(contents, format, imageSize, imageSize, hints);

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black and clear ones opaque white. Pixels are stored
                // in row-major order, matching setPixels' stride of width.
                pixels[offset + x] = result.get(x, y) ? blackColor : whiteColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    private void saveBrightness() {
        savedBrightness = getActivity().getWindow().getAttributes().screenBrightness;
    }

    private void setScreenBrightness(float brightnessValue) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.screenBrightness = brightnessValue;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    private void restoreBrightness() {
        setScreenBrightness(savedBrightness);
    }
}
