/*
 * Builds a circle frame that stacks an initials label under an image view, plus a name label
 * placed below the circle. Every binding method ends in one of the two setPerson overloads or
 * setDataSpecificString, and the first two reach bind. bind shows the initials, cancels any load
 * still pending for the image view, then asks Picasso for a shaped picture and swaps it in over
 * the initials only on success. Taps go through one internal listener installed on the superclass,
 * while the overridden setOnClickListener just stores the caller's listener. Clickability is
 * recomputed from that listener, clickEnabled and personId after each change to them. onMeasure
 * picks one square size for the circle from the measure specs and minimums, and onLayout centres
 * the circle and name inside the padding.
 */
package me.welretor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.apache.commons.lang3.StringUtils;

import me.welretor.analytics.MetricBuilder;
import me.welretor.image.ImageUtils;
import me.welretor.model.UserProfile;
import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;
import me.welretor.util.RoundedCornersTransformation;

/**
 * A person's picture in a circle, with their initials in the circle until the picture has loaded
 * (or when there is none), and optionally the name below. Bound to a user, a tap opens the user's
 * profile and sends a metric named after the screen (the tracker name passed with the user), unless
 * clicks are disabled or the caller set its own click listener.
 */
public class CircularPersonView extends ViewGroup {

    private static final String TAG = "CircularPersonView";
    /**
     * Fill of the circle until setCircleColor replaces it.
     */
    private static final int DEFAULT_CIRCLE_COLOR = 0xFFBDBDBD;

    private final FrameLayout circle;
    private final ImageView imageView;
    private final TextView initialsView;
    private final TextView nameView;
    /**
     * One drawable, set once as the circle's background and changed in place by
     * updateCircleBackground, so a look change only needs an invalidate.
     */
    private final GradientDrawable circleBackground = new GradientDrawable();

    private int circleColor = DEFAULT_CIRCLE_COLOR;
    /**
     * A border is drawn only when showBorder is true and this colour has non-zero alpha, so by
     * default no border shows even though showBorder starts true.
     */
    private int borderColor = Color.TRANSPARENT;
    private boolean showBorder = true;
    private boolean circular = true;
    private boolean showName = false;
    private boolean clickEnabled = true;

    /**
     * Non-null only while bound to a user with a non-blank id; with clickEnabled it decides
     * whether a tap opens a profile.
     */
    private String personId;
    private String trackerName;
    private MetricBuilder customMetric;
    /**
     * Kept here instead of being handed to the superclass, so the internal listener set in the
     * constructor stays in place.
     */
    private OnClickListener externalClickListener;

    public CircularPersonView(Context context) {
        this(context, null);
    }

    public CircularPersonView(Context context, AttributeSet attrs) {
        super(context, attrs);

        circle = new FrameLayout(context);
        circle.setBackground(circleBackground);

        initialsView = new TextView(context);
        initialsView.setGravity(Gravity.CENTER);
        initialsView.setTextColor(Color.WHITE);
        initialsView.setTypeface(Typeface.DEFAULT_BOLD);
        initialsView.setSingleLine(true);
        // The initials are added before the image, so within the frame the image draws on top of
        // them once it is made visible.
        circle.addView(initialsView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setVisibility(INVISIBLE);
        circle.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setSingleLine(true);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        nameView.setVisibility(GONE);

        // The circle and the name are measured and placed by hand in onMeasure and onLayout, not
        // by any layout params.
        addView(circle);
        addView(nameView);

        updateCircleBackground();
        // Goes to the superclass because this class's own setOnClickListener only stores the
        // caller's listener; onPersonClicked then lets that listener take precedence.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPersonClicked(v);
            }
        });
        // Setting a listener on a View turns it clickable; this puts clickability back to false,
        // since there is no person and no caller listener yet.
        updateClickable();
    }

    // ---- binding

    /**
     * Shows the user's picture, or their initials while there is none. A user with an id makes the
     * view open that user's profile when tapped; trackerName names the screen in the metric.
     *
     * @param size 0 loads the picture url as given, any other value the variant sized for the screen
     */
    public void setPerson(UserProfile user, int size, String trackerName) {
        this.trackerName = trackerName;
        // A null user falls back to the string variant, which clears personId, so the view stops
        // opening any profile; trackerName is still updated above.
        if (user == null) {
            setPerson(null, null);
            return;
        }
        String imageUrl = user.getImageUrl();
        // size works only as a flag: 48 and 1 both give the url adjusted for the screen, and only
        // 0 keeps the url as given.
        if (size != 0 && imageUrl != null) {
            imageUrl = ImageUtils.adjustUrlForScreen(imageUrl, getContext());
        }
        bind(imageUrl, user.getAvatarUrl(), user.getFullDisplayName());
        // An id of only spaces counts as none, so such a user is shown but not clickable.
        personId = StringUtils.isNotBlank(user.getUserId()) ? user.getUserId() : null;
        updateClickable();
    }

    /**
     * Shows the picture at imageUrl, or the initials of name while there is none. Not bound to a
     * user, so a tap opens no profile.
     */
    public void setPerson(String imageUrl, String name) {
        // Clearing personId stops a recycled view that showed a user from still opening that
        // user's profile.
        bind(imageUrl, ImageUtils.toInitials(name), name);
        personId = null;
        updateClickable();
    }

    /**
     * This method and the aliases down to setPersonImage forward their arguments unchanged to one
     * of the setPerson overloads.
     */
    public void setUser(UserProfile user, int size, String trackerName) {
        setPerson(user, size, trackerName);
    }

    public void bindUser(UserProfile user, int size, String trackerName) {
        setPerson(user, size, trackerName);
    }

    public void bindPerson(UserProfile user, int size, String trackerName) {
        setPerson(user, size, trackerName);
    }

    public void bind(UserProfile user, int size, String trackerName) {
        setPerson(user, size, trackerName);
    }

    public void setImage(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    public void setImageUrl(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    public void setAvatar(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    public void loadImage(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    public void bindImage(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    public void setPersonImage(String imageUrl, String name) {
        setPerson(imageUrl, name);
    }

    /**
     * Shows text of the caller's choosing in the circle (e.g. "+3") in place of a person.
     */
    public void setDataSpecificString(String text) {
        // Cancelling first stops a load still in flight from later showing a picture over the
        // text.
        PicassoProvider.getPicasso(getContext()).cancelRequest(imageView);
        imageView.setImageDrawable(null);
        imageView.setVisibility(INVISIBLE);
        initialsView.setText(text);
        initialsView.setVisibility(VISIBLE);
        // Only the text is cleared; the name row stays visible or gone as setShowName left it.
        nameView.setText(null);
        personId = null;
        updateClickable();
    }

    private void bind(String imageUrl, String initials, String name) {
        initialsView.setText(initials);
        initialsView.setVisibility(VISIBLE);
        nameView.setText(name);

        Picasso picasso = PicassoProvider.getPicasso(getContext());
        // A recycled view may still be loading the previous person's picture.
        picasso.cancelRequest(imageView);
        // The old picture is hidden at once, so the initials show while the new one loads and stay
        // if it never arrives.
        imageView.setImageDrawable(null);
        imageView.setVisibility(INVISIBLE);
        // Blank urls and the "no face" placeholders keep the initials.
        if (StringUtils.isBlank(imageUrl) || ImageUtils.isNoFaceImage(imageUrl)) {
            return;
        }
        // The key carries the url and the shape, so Picasso caches the circle and rounded versions
        // of one url apart, e.g. "circle-" + url and "rounded-" + url.
        Transformation shape = circular
                ? new CircleTransformation("circle-" + imageUrl)
                : new RoundedCornersTransformation("rounded-" + imageUrl, UiUtils.dpToPx(4, getContext()));
        try {
            // fit() waits until the image view has a size, and centerCrop fills that size before
            // the shape transformation runs.
            picasso.load(imageUrl)
                    .fit()
                    .centerCrop()
                    .transform(shape)
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Only here does the image cover the initials, so a failed load leaves
                            // them showing.
                            imageView.setVisibility(VISIBLE);
                            initialsView.setVisibility(INVISIBLE);
                        }

                        @Override
                        public void onError(Exception e) {
                            // The image view stays invisible, so the initials remain as the
                            // fallback.
                            Logger.warn(TAG, "Could not load " + imageUrl);
                        }
                    });
        } catch (IllegalArgumentException e) {
            // Picasso rejects some paths with IllegalArgumentException; it is logged and the
            // initials stay.
            Logger.error(TAG, "Bad image url " + imageUrl, e);
        }
    }

    // ---- look

    public void setCircleColor(int color) {
        circleColor = color;
        updateCircleBackground();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        updateCircleBackground();
    }

    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
        updateCircleBackground();
    }

    /**
     * false draws the picture and background as a rounded square instead of a circle.
     */
    public void setCircular(boolean circular) {
        this.circular = circular;
        updateCircleBackground();
    }

    public void setTextColor(int color) {
        initialsView.setTextColor(color);
    }

    public void setShowName(boolean showName) {
        this.showName = showName;
        nameView.setVisibility(showName ? VISIBLE : GONE);
        requestLayout();
    }

    /**
     * The smallest width and height the view takes, whatever its content.
     */
    public void setContainerMinDimen(int minDimen) {
        setMinimumWidth(minDimen);
        setMinimumHeight(minDimen);
        requestLayout();
    }

    public void setMinimumProfilePicDimension(int minDimen) {
        setContainerMinDimen(minDimen);
    }

    private void updateCircleBackground() {
        // The rounded rectangle's 4dp corners match the radius RoundedCornersTransformation gets
        // in bind for non-circular pictures.
        circleBackground.setShape(circular ? GradientDrawable.OVAL : GradientDrawable.RECTANGLE);
        circleBackground.setCornerRadius(circular ? 0 : UiUtils.dpToPx(4, getContext()));
        circleBackground.setColor(circleColor);
        int borderWidth = UiUtils.dpToPx(2, getContext());
        if (showBorder && Color.alpha(borderColor) != 0) {
            circleBackground.setStroke(borderWidth, borderColor);
            // Padding equal to the stroke width keeps the picture and initials inside the border
            // ring instead of drawing over it.
            circle.setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
        } else {
            circleBackground.setStroke(0, Color.TRANSPARENT);
            circle.setPadding(0, 0, 0, 0);
        }
        // The drawable was changed in place, so the circle has to be redrawn.
        circle.invalidate();
    }

    // ---- clicks

    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
        updateClickable();
    }

    /**
     * Sent in place of the default metric when the view opens the profile.
     */
    public void setCustomMetric(MetricBuilder metric) {
        // Not cleared by rebinding, so it is sent for whichever person is bound when the tap
        // happens.
        this.customMetric = metric;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Passing null removes the caller's listener, and clickability falls back to clickEnabled
        // and personId.
        externalClickListener = listener;
        updateClickable();
    }

    private void updateClickable() {
        // E.g. no caller listener, clickEnabled true and personId "u1" gives clickable; after
        // setPerson(url, name) personId is null and it turns false.
        super.setClickable(externalClickListener != null || (clickEnabled && personId != null));
    }

    private void onPersonClicked(View v) {
        if (externalClickListener != null) {
            externalClickListener.onClick(v);
            return;
        }
        // Reached only without a caller listener; a disabled view or one with no user id does
        // nothing.
        if (!clickEnabled || personId == null) {
            return;
        }
        MetricBuilder metric = customMetric != null ? customMetric
                : MetricBuilder.forMetricAndIdentifier("action", "profilePicButton")
                        .withProperty("View", trackerName)
                        .withProperty("UserId", personId);
        // The metric is sent before the profile starts; a RuntimeException from sending is only
        // logged, so the profile still opens.
        try {
            metric.send();
        } catch (RuntimeException e) {
            Logger.error(TAG, "Could not track profile picture tap", e);
        }
        getContext().startActivity(ProfileDisplayFragmentActivity.newIntent(personId, getContext()));
    }

    // ---- layout: a square circle, with the name below it when shown

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int padH = getPaddingLeft() + getPaddingRight();
        int padV = getPaddingTop() + getPaddingBottom();

        // The name is measured first because its height takes room from the circle when the height
        // is constrained.
        int nameHeight = 0;
        if (showName) {
            // Within a constrained width the name may use at most the space inside the padding;
            // with an unspecified width it takes its natural width.
            int nameWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
                    ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                    : MeasureSpec.makeMeasureSpec(Math.max(0, widthSize - padH), MeasureSpec.AT_MOST);
            nameView.measure(nameWidthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            nameHeight = nameView.getMeasuredHeight();
        }

        int defaultSize = UiUtils.dpToPx(40, getContext());
        // -1 marks a dimension with no limit, which the branches below skip.
        int fromWidth = widthMode == MeasureSpec.UNSPECIFIED ? -1 : widthSize - padH;
        int fromHeight = heightMode == MeasureSpec.UNSPECIFIED ? -1 : heightSize - padV - nameHeight;
        int size;
        // E.g. width EXACTLY 100 and height AT_MOST 200, no padding or name: fromWidth 100,
        // fromHeight 200, the second branch gives min 100; with both AT_MOST 300 the last branch
        // keeps the 40dp default.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            size = Math.min(fromWidth, fromHeight);
        } else if (widthMode == MeasureSpec.EXACTLY) {
            size = fromHeight >= 0 ? Math.min(fromWidth, fromHeight) : fromWidth;
        } else if (heightMode == MeasureSpec.EXACTLY) {
            size = fromWidth >= 0 ? Math.min(fromWidth, fromHeight) : fromHeight;
        } else {
            size = defaultSize;
            if (fromWidth >= 0) size = Math.min(size, fromWidth);
            if (fromHeight >= 0) size = Math.min(size, fromHeight);
        }
        // Minimums win over the specs: after setContainerMinDimen(120) with no padding or name,
        // size is at least 120 even if the specs offer 80.
        size = Math.max(size, Math.max(getSuggestedMinimumWidth() - padH,
                getSuggestedMinimumHeight() - padV - nameHeight));
        // Padding larger than the space offered would make size negative.
        size = Math.max(0, size);

        int sizeSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        circle.measure(sizeSpec, sizeSpec);
        // Initials are 38% of the circle's diameter, e.g. 38px text in a 100px circle, with 1px as
        // a floor for an empty circle.
        initialsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(1f, size * 0.38f));

        // The view is as wide as the wider of the circle and the shown name.
        int contentWidth = Math.max(size, showName ? nameView.getMeasuredWidth() : 0);
        int width = resolveSize(Math.max(contentWidth + padH, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(size + nameHeight + padV, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // The circle was measured square, so its width is also its height.
        int size = circle.getMeasuredWidth();
        int nameHeight = showName ? nameView.getMeasuredHeight() : 0;
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        // E.g. a 200px wide view without padding and a 100px circle puts the circle's left at 50.
        int left = getPaddingLeft() + (innerWidth - size) / 2;
        // The circle and name are centred together as one block, e.g. inner height 150, circle 100
        // and name 20 give top 15; never above the top padding.
        int top = getPaddingTop() + Math.max(0, (innerHeight - size - nameHeight) / 2);
        circle.layout(left, top, left + size, top + size);
        if (showName) {
            // The name is kept within the inner width and centred under the circle.
            int nameWidth = Math.min(nameView.getMeasuredWidth(), innerWidth);
            int nameLeft = getPaddingLeft() + (innerWidth - nameWidth) / 2;
            nameView.layout(nameLeft, top + size, nameLeft + nameWidth, top + size + nameHeight);
        }
    }

    /**
     * Crops the picture to the largest centred circle.
     */
    private static class CircleTransformation implements Transformation {
        private final String key;

        CircleTransformation(String key) {
            this.key = key;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            // The output is a square of the shorter side, e.g. 100 for a 200x100 picture.
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            // Shifting by half the cut-off length centres the crop, e.g. -50 horizontally for a
            // 200x100 picture, 0 vertically.
            matrix.setTranslate(-(source.getWidth() - size) / 2f, -(source.getHeight() - size) / 2f);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            float radius = size / 2f;
            new Canvas(output).drawCircle(radius, radius, radius, paint);
            // Picasso expects the source to be recycled when a new bitmap is returned.
            source.recycle();
            return output;
        }

        @Override
        public String key() {
            // Returned as Picasso's cache key for this transformation, so it has to differ per url
            // and shape, as the key built in bind does.
            return key;
        }
    }
}
