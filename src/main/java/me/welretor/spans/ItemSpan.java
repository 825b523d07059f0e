/*
 * Clickable text span that opens the item details screen for the stored item id and name, drawn in
 * the action bar color with the default typeface.
 */
package me.welretor.spans;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class ItemSpan extends ClickableSpan {

    private String itemId;
    private String itemName;
    private Context context;
    private int linkColor;

    public ItemSpan(Context context, String itemId, String itemName) {
        this.context = context;
        this.itemId = itemId;
        this.itemName = itemName;
        // The color is read once at construction, so an existing span keeps it even if the theme
        // changes later.
        this.linkColor = UiUtils.getActionBarColor(this.context);
    }

    @Override
    public void onClick(View v) {
        Intent intent = ItemDetailsFragmentActivity.newIntent(itemId, context, itemName);
        // NEW_TASK lets the activity start from a context that is not itself an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
