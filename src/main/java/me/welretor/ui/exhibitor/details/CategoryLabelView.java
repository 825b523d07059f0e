/*
 * Shows one exhibitor filter's name as a single-line, end-ellipsized label on a tinted rounded
 * background, capped at 160dp wide. The caller must call bind to supply the filter and item id
 * before the first click, because a click passes the stored filter to the registered
 * OnCategoryClickListener. The click then sends an "action" metric, but only when both values are
 * present. setLayoutMargins installs the LinearLayout parameters that getWidthWithPadding later
 * casts and reads, so margins must be set before the width is queried.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import me.welretor.analytics.MetricBuilder;
import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

public class CategoryLabelView extends androidx.appcompat.widget.AppCompatTextView {

    private Context context;
    private ExhibitorDetails.Filter category;
    private String itemId;
    private OnCategoryClickListener categoryClickListener;

    public CategoryLabelView(Context context) {
        this(context, null);
    }

    public CategoryLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryLabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupStyle();
    }

    /**
     * category must be non-null, since its filterName is read at once; the item id may be blank,
     * which only turns off click tracking.
     */
    public void bind(ExhibitorDetails.Filter category, String itemId) {
        this.category = category;
        this.itemId = itemId;
        setText(this.category.filterName);
    }

    public void setLayoutMargins(int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(left, top, right, bottom);
        setLayoutParams(params);
    }

    /**
     * Returns the measured width plus the left and right margins, for example 120 px measured with
     * margins 0 and 16 gives 136. The width is 0 until measure has run, and the cast fails unless
     * the layout params are LinearLayout.LayoutParams, as setLayoutMargins provides.
     */
    public int getWidthWithPadding() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        return getMeasuredWidth() + params.leftMargin + params.rightMargin;
    }

    private void setupStyle() {
        int labelTextColor = UiUtils.getLightVariant(context);
        int labelBackgroundColor = UiUtils.getDarkenedVariant(context);
        setMaxWidth(UiUtils.dpToPx(160, context));
        setSingleLine(); // Will prevent any text wrapping (and thus exceeding the maxWidth)
        setEllipsize(TextUtils.TruncateAt.END);
        setTextColor(labelTextColor);

        // Wrapping the drawable with DrawableCompat lets setTint work on older platform versions
        // as well as current ones.
        Drawable background = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.rounded_corner_rectangle));
        DrawableCompat.setTint(background, labelBackgroundColor);
        setBackground(background);

        // The dimension is truncated to whole pixels and used on all four sides.
        int padding = ((int) context.getResources().getDimension(R.dimen.label_view_padding));
        setPadding(padding, padding, padding, padding);

        setOnClickListener(this::onLabelClicked);
    }

    /**
     * The listener runs first, and tracking still happens when no listener is set.
     */
    private void onLabelClicked(View view) {
        if (categoryClickListener != null) {
            categoryClickListener.onClick(category);
        }
        trackClick();
    }

    void setOnCategoryClickListener(OnCategoryClickListener categoryClickListener) {
        this.categoryClickListener = categoryClickListener;
    }

    /**
     * An unbound label or a blank item id sends nothing.
     */
    private void trackClick() {
        if (category != null && StringUtils.isNotBlank(itemId)) {
            MetricBuilder.create()
                    .withMetricType("action")
                    .withIdentifier("exhibitorProfileButton")
                    .withProperty("ItemId", itemId)
                    .withProperty("Type", "filterWord")
                    .withProperty("FilterId", category.filterId)
                    .send();
        }
    }

    public interface OnCategoryClickListener {

        void onClick(ExhibitorDetails.Filter category);
    }
}
