/*
 * One tappable row with an icon and a title, inflated into this RelativeLayout. The constructor
 * inflates the layout and binds its two child views. bind stores the icon, title and listener and
 * redraws at once, tinting the icon gray and coloring the title with the action bar color.
 */
package me.welretor.ui.exhibitor.details;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import me.welretor.kcwmh.walmartevents.R;
import me.welretor.ui.util.UiUtils;

public class ContactCardListItem extends RelativeLayout {

    @BindView(R.id.simple_list_item_image)
    ImageView mImageView;
    @BindView(R.id.simple_list_item_title)
    TextView mTextView;
    @DrawableRes
    private int iconRes;
    private String title;
    private OnClickListener clickListener;
    private View rootView;
    private Context context;

    public ContactCardListItem(Context context) {
        this(context, null);
    }

    public ContactCardListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContactCardListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupView();
    }

    public void bind(@DrawableRes int iconRes, String title, OnClickListener clickListener) {
        this.iconRes = iconRes;
        this.title = title;
        this.clickListener = clickListener;
        refresh();
    }

    private void setupView() {
        // Inflating with this as the root attaches the children here and returns this view, so
        // rootView is the item itself.
        rootView = inflate(context, R.layout.image_and_text_simple_list_item, this);
        setBackgroundResource(R.drawable.v3_transparent_button_background_selector);
        // Binding has to follow inflation because it looks up the views by id inside the inflated
        // layout.
        ButterKnife.bind(this);
    }

    private void refresh() {
        // iconRes must name a valid drawable, because the result is tinted without a null check.
        Drawable contactIcon = ContextCompat.getDrawable(getContext(), iconRes);
        DrawableCompat.setTint(contactIcon, ContextCompat.getColor(context, R.color.gray_icon_color));
        mImageView.setImageDrawable(contactIcon);
        mTextView.setText(title);
        mTextView.setTextColor(UiUtils.getActionBarColor(context));
        // A null listener leaves any listener from an earlier bind in place.
        if (clickListener != null) {
            rootView.setOnClickListener(clickListener);
        }
    }
}
