/*
 * Drives the collapsing header at the top of an exhibitor's detail screen and keeps the activity's
 * support action bar styled to match it. onFinishInflate binds the child views, works out the
 * toolbar colour and the two action-bar backgrounds, and registers the view as its own offset
 * listener. setData comes later: it stores the exhibitor, looks up the action bar, builds either
 * the image or the no-image header, and logs a one-time impression. While the bar scrolls,
 * onOffsetChanged switches between a collapsed style (solid background, title on the toolbar) and
 * an expanded style (gradient background, no toolbar title). The listener is removed on detach.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.core.widget.TextViewCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import me.welretor.AppPreferences;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.ui.util.UiUtils;
import me.welretor.util.Logger;
import me.welretor.util.PicassoProvider;

import org.apache.commons.lang3.StringUtils;

public class ExhibitorDetailsHeaderView extends AppBarLayout implements AppBarLayout.OnOffsetChangedListener {
    /**
     * These are the two values of headerState. The field starts at 0, which matches neither, so
     * the first offset callback always applies one of the two styles.
     */
    private static final int STATE_INNER_COLLAPSED = 4;
    private static final int STATE_INNER_EXPANDED = 5;

    @BindView(R.id.exhibitor_collapsing_layout)
    CollapsingToolbarLayout mCollapsingToolbarLayout;
    @BindView(R.id.exhibitor_logo_imageView)
    ImageView mExhibitorLogoView;
    @BindView(R.id.exhibitor_details_title)
    TextView mTitleTextView;

    private ExhibitorDetails exhibitor;
    private ActionBar actionBar;
    private int headerState;
    private Drawable solidBackground;
    private Drawable gradientBackground;
    /**
     * toolbarColor is the primary colour from AppPreferences, or the action_bar_background
     * resource when that colour cannot be parsed. It is used for the solid background, the content
     * scrim and the no-image header.
     */
    private int toolbarColor;
    /**
     * Keeps trackImpression to one metric for this view, even when setData is called more than
     * once.
     */
    private boolean impressionTracked = false;
    /**
     * setData casts this context to ContextWrapper and takes its base context as an
     * AppCompatActivity. The view must therefore be created with a wrapping context whose base is
     * such an activity, or the cast fails.
     */
    private Context context;

    public ExhibitorDetailsHeaderView(Context context) {
        this(context, null);
    }

    public ExhibitorDetailsHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setData(ExhibitorDetails exhibitor) {
        this.exhibitor = exhibitor;


        // actionBar has to be set before showImageHeader or showNoImageHeader runs, because both
        // of them change its background.
        actionBar = ((androidx.appcompat.app.AppCompatActivity) ((ContextWrapper) context).getBaseContext()).getSupportActionBar();

        // isBlank treats a null, empty or whitespace-only URL alike, so any of these gives the
        // no-image header.
        if (StringUtils.isBlank(this.exhibitor.imageUrl)) {
            showNoImageHeader();
        } else {
            showImageHeader();
        }
        trackImpression();
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offsets can arrive before setData. Until then there is no name to show and actionBar is
        // still null, so nothing is changed.
        if (exhibitor == null) {
            return;
        }

        // Example: with a bar height of 600 and a minimum height of 112, the threshold is 224. An
        // offset of -400 leaves 200 visible, so the header counts as collapsed. An offset of -300
        // leaves 300 visible, so it counts as expanded.
        int barHeight = mCollapsingToolbarLayout.getHeight();

        // Treat the header as collapsed once less than twice the toolbar's minimum height is visible
        if (barHeight + verticalOffset < 2 * ViewCompat.getMinimumHeight(mCollapsingToolbarLayout)) {
            // The style is applied only when the state changes, so the many scroll callbacks do
            // not reset the background and title each time.
            if (headerState != STATE_INNER_COLLAPSED){
                setSolidActionBarBackground();
                mCollapsingToolbarLayout.setTitle(exhibitor.name);
            }
            headerState = STATE_INNER_COLLAPSED;
        } else {
            if (headerState != STATE_INNER_EXPANDED) {
                setGradientActionBarBackground();
                // While expanded, the name is shown in mTitleTextView, so the toolbar title is
                // cleared.
                mCollapsingToolbarLayout.setTitle(null);
            }
            headerState = STATE_INNER_EXPANDED;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Reverses the registration made in onFinishInflate, so a detached header stops receiving
        // offset callbacks.
        removeOnOffsetChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();
        ButterKnife.bind(this);

        mCollapsingToolbarLayout.setCollapsedTitleTextAppearance(R.style.Title_Collapsed);

        String primaryColor = AppPreferences.getPrimaryColor(context);
        toolbarColor = UiUtils.parseColorOrFallback(primaryColor, R.color.action_bar_background, context);
        solidBackground = new ColorDrawable(toolbarColor);
        // gradientBackground is only ever applied when the exhibitor has an image URL; see
        // setGradientActionBarBackground.
        gradientBackground = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.exhibitor_toolbar_gradient);
        addOnOffsetChangedListener(this);
    }

    private void showImageHeader() {
        setGradientActionBarBackground();
        mCollapsingToolbarLayout.setContentScrimColor(toolbarColor);
        mCollapsingToolbarLayout.setBackgroundColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.white));
        try {
            int logoWidth = mExhibitorLogoView.getWidth();
            int logoHeight = mExhibitorLogoView.getHeight();

            // Before layout the logo view reports a size of 0. In that case no image is loaded and
            // only the size is logged.
            if(logoHeight > 0 && logoWidth > 0) {
                PicassoProvider.getPicasso(context)
                        .load(exhibitor.imageUrl)
                        .resize(logoHeight, logoWidth)
                        .centerInside()
                        .into(mExhibitorLogoView);
            } else {
                Logger.debug("Logo Width is " + logoWidth + " height is " + logoHeight );
            }
        } catch (IllegalArgumentException ex) {
            Logger.error("Image URL is null", ex);
        }
        mTitleTextView.setText(exhibitor.name);
        TextViewCompat.setTextAppearance(mTitleTextView, R.style.Title_Expanded_Image);
    }

    private void showNoImageHeader() {
        setSolidActionBarBackground();

        mExhibitorLogoView.setVisibility(View.GONE);
        mCollapsingToolbarLayout.setBackgroundColor(toolbarColor);
        mTitleTextView.setText(exhibitor.name);
        TextViewCompat.setTextAppearance(mTitleTextView, R.style.Title_Expanded_NoImage);

        // This cast assumes the header sits directly in a CoordinatorLayout. Without a logo, the
        // header height is set to the fixed no-image dimension.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getLayoutParams();
        params.height = (int) getResources().getDimension(R.dimen.exhibitor_details_header_min_height_no_image);
    }

    private void setSolidActionBarBackground() {
        actionBar.setBackgroundDrawable(solidBackground);
    }

    private void setGradientActionBarBackground() {
        // With no image the gradient is never applied, so a no-image header keeps its solid
        // background even after the expanded state is entered.
        if (exhibitor != null && StringUtils.isNotBlank(exhibitor.imageUrl)) {
            actionBar.setBackgroundDrawable(gradientBackground);
        }
    }

    private void trackImpression() {
        if (exhibitor != null && !impressionTracked) {
            impressionTracked = true;
            // The Image property records only whether an image URL was present, not whether the
            // logo loaded.
            MetricBuilder.create().withMetricType("impression")
                    .withIdentifier("exhibitorProfileLogo")
                    .withProperty("ItemId", (Object) exhibitor.itemKey)
                    .withProperty("Image", StringUtils.isNotBlank(exhibitor.imageUrl))
                    .send();
        }
    }
}
