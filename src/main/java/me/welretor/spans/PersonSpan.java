/*
 * Clickable text span that opens the profile screen for the stored profile id and name, drawn in
 * the action bar color read once when the span is created.
 */
package me.welretor.spans;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import me.welretor.ui.phone.ProfileDisplayFragmentActivity;
import me.welretor.ui.util.UiUtils;

public class PersonSpan extends ClickableSpan {

    private String profileId;
    private String profileName;
    private Context context;
    private int linkColor;

    public PersonSpan(Context context, String profileId, String profileName) {
        // Holds the application context rather than the caller's, so the span keeps no reference
        // to the screen that created it.
        this.context = context.getApplicationContext();
        this.profileId = profileId;
        this.profileName = profileName;
        this.linkColor = UiUtils.getActionBarColor(this.context);
    }

    @Override
    public void onClick(View v) {
        Intent intent = ProfileDisplayFragmentActivity.newIntent(profileId, context, profileName);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Only color and typeface are set here, so this method alone decides how the link text
        // looks.
        ds.setColor(linkColor);
        ds.setTypeface(Typeface.DEFAULT);
    }
}
