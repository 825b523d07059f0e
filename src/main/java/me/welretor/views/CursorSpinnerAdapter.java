package me.welretor.views;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Spinner adapter showing one text column of each cursor row (getTextColumn) in the platform's
 * spinner item layouts.
 */
public class CursorSpinnerAdapter extends BaseCursorAdapter {

    public CursorSpinnerAdapter(Context context, Cursor c, int flags, boolean autoRequery) {
        super(context, c, flags, autoRequery);
    }

    /**
     * The cursor column shown for a row.
     */
    public int getTextColumn() {
        // Index into the cursor's columns. Override to show another column.
        return 1;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The closed spinner and the dropdown rows use different platform layouts.
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_item, parent, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(cursor.getString(getTextColumn()));
    }
}
