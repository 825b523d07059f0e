/*
 * Stand-in for SquiDB's SquidCursorAdapter (com.yahoo.squidb.android.SquidCursorAdapter), which the
 * app's sources call under the obfuscated name com.e.a.d.a_2. SquiDB is served by no registry, so
 * this stand-in is written from the app's callers (the list screens subclass it and write
 * getView) and keeps their names.
 *
 * A list adapter over a cursor of models. new a_2(model) takes the one model that a(position)
 * fills with the row at position and returns (copy it to keep it). a(cursor) swaps the cursor and
 * returns the old one without closing it (the loader that made it closes it).
 */
package com.e.a.d;

import android.widget.BaseAdapter;

import com.e.a.a.c_2;
import com.e.a.a.e_2;

public abstract class a_2<T extends com.e.a.a.a_2> extends BaseAdapter {

    private final T model;
    private c_2<? extends T> cursor;

    public a_2(T model) {
        this.model = model;
    }

    /** Shows cursor's rows (none for null) and returns the cursor shown before. */
    public c_2<? extends T> a(c_2<? extends T> newCursor) {
        c_2<? extends T> old = cursor;
        cursor = newCursor;
        if (newCursor != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
        return old;
    }

    /** The adapter's model, filled with the row at position. */
    public T a(int position) {
        cursor.moveToPosition(position);
        model.a(cursor);
        return model;
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public T getItem(int position) {
        return a(position);
    }

    /** The row id of the row at position for table models, otherwise the position. */
    @Override
    public long getItemId(int position) {
        if (model instanceof e_2) {
            return ((e_2) a(position)).rowId();
        }
        return position;
    }
}
