/*
 * Arranges category labels into wrapping rows. A vertical LinearLayout holds horizontal rows, and
 * labels are appended to the current row until the next label would reach the container's width.
 * onMeasure caches that width, and setCategories rebuilds every row from the cached value, so row
 * breaks are correct only if a measure pass has happened before setCategories. Before the first
 * measure the cached width is 0, so every label after the first goes on its own row.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class CategoryLabelsLayout extends LinearLayout {

    private Context context;
    private int measuredWidth;
    private List<ExhibitorDetails.Filter> categories;
    private String itemId;

    public CategoryLabelsLayout(Context context) {
        this(context, null);
    }

    public CategoryLabelsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryLabelsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupLayout(context);
    }

    /**
     * list must be non-null because it is iterated directly; calling this again discards the
     * previous rows and builds new labels.
     */
    public void setCategories(List<ExhibitorDetails.Filter> list, String itemId, CategoryLabelView.OnCategoryClickListener categoryClickListener) {
        this.categories = list;
        this.itemId = itemId;
        layoutLabels(categoryClickListener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached for layoutLabels, which runs outside the measure pass.
        measuredWidth = getMeasuredWidth();
    }

    private void setupLayout(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    /**
     * The rowWidth != 0 guard means a label wider than the container still lands, alone, in a row,
     * instead of leaving an empty row. Example with a width of 500 and label widths 200, 200 and
     * 150: the row reaches 400, then 400 + 150 = 550 >= 500 starts a new row holding 150.
     */
    private void layoutLabels(CategoryLabelView.OnCategoryClickListener categoryClickListener) {
        removeAllViews();
        int verticalMargin = UiUtils.dpToPx(8, context);

        // One params object gives every closed row the same bottom margin of 8dp, which spaces the
        // rows apart.
        LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.setMargins(0, 0, 0, verticalMargin);
        LinearLayout currentRow = new LinearLayout(context);
        currentRow.setOrientation(LinearLayout.HORIZONTAL);
        int rowWidth = 0;
        for (ExhibitorDetails.Filter category : categories) {
            CategoryLabelView label = createLabel(category);
            label.setOnCategoryClickListener(categoryClickListener);
            int nextLabelWidth = label.getWidthWithPadding();
            // Start a new row when the label no longer fits in the current one
            if (rowWidth != 0 && rowWidth + nextLabelWidth >= measuredWidth) {
                currentRow.setLayoutParams(rowLayoutParams);
                addView(currentRow);
                currentRow = new LinearLayout(context);
                currentRow.setOrientation(LinearLayout.HORIZONTAL);
                rowWidth = 0;
            }
            rowWidth += nextLabelWidth;
            currentRow.addView(label);
        }
        // The last row is added without rowLayoutParams, so it has no bottom margin. With an empty
        // list, a single empty row is added.
        addView(currentRow);
    }

    private CategoryLabelView createLabel(ExhibitorDetails.Filter category) {
        CategoryLabelView label = new CategoryLabelView(context);
        label.bind(category, itemId);
        int rightMargin = ((int) context.getResources().getDimension(R.dimen.padding_between_labels));
        label.setLayoutMargins(0, 0, rightMargin, 0);
        // A measure spec of 0 is UNSPECIFIED, so the label reports its natural width, still
        // bounded by its max width, while it is not yet attached. getWidthWithPadding relies on
        // this measured width.
        label.measure(0, 0);
        return label;
    }
}
