/*
 * Clickable span that, on click, gathers the source id of each feed item in its list, in list
 * order, and opens the users screen with those ids.
 */
package me.welretor.spans;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import me.welretor.model.activityfeed.Activity2;
import me.welretor.ui.phone.UsersFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class UserListSpan extends ClickableSpan {

    private List<Activity2> feedItems;
    private Context context;
    private int linkColor;

    public UserListSpan(Context context, List<Activity2> items) {
        // Holds the application context, so the span keeps no reference to the calling screen.
        this.context = context.getApplicationContext();
        this.linkColor = UiUtils.getActionBarColor(this.context);
        // The list is stored by reference, so items added or removed before a click change which
        // users are shown.
        this.feedItems = items;
    }

    @Override
    public void onClick(View v) {
        // Ids are gathered at click time with one entry per feed item, duplicates included; an
        // empty list yields an empty id list.
        List<String> userIds = new ArrayList<>();

        for (Activity2 item : feedItems) {
            userIds.add(item.getSource().getId());
        }

        Intent intent = UsersFragmentActivity.newIntent(context, userIds);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(linkColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
