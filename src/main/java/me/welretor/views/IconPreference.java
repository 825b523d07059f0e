/*
 * Preference that uses the preference_icon layout and puts a drawable into its prefIcon ImageView
 * each time a row is bound. The drawable is read once, at construction, from the first entry of
 * the IconPreference styleable.
 */
package me.welretor.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import me.welretor.AgendaSyncManager;
import me.welretor.kcwmh.walmartevents.R;

public class IconPreference extends Preference {

    private Drawable icon;

    public IconPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayoutResource(R.layout.preference_icon);
        TypedArray styles = context.obtainStyledAttributes(attrs, AgendaSyncManager.Styleables.IconPreference, defStyleAttr, 0);
        // Null when the attribute is absent; the TypedArray is recycled only after the drawable
        // has been taken from it.
        icon = styles.getDrawable(0);
        styles.recycle();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder view) {
        super.onBindViewHolder(view);
        ImageView prefIcon = (ImageView) view.findViewById(R.id.prefIcon);
        // With no icon or no prefIcon view in the layout, the row keeps whatever the layout itself
        // shows.
        if (prefIcon != null && icon != null) {
            prefIcon.setImageDrawable(icon);
        }
    }
}
