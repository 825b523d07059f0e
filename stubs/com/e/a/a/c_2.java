/*
 * Stand-in for SquiDB's SquidCursor (com.yahoo.squidb.data.SquidCursor), which the app's sources
 * call under the obfuscated name com.e.a.a.c_2. SquiDB is served by no registry; written from the
 * app's callers (DAOs, loaders, adapters, list screens).
 *
 * A cursor over a query's rows that also knows the query's fields, so a model can read the
 * current row with model.a(cursor).
 */
package com.e.a.a;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.e.a.b.i;

import java.util.List;

public class c_2<T extends a_2> extends CursorWrapper {

    private final List<i<?>> fields;

    public c_2(Cursor cursor, List<i<?>> fields) {
        super(cursor);
        this.fields = fields;
    }

    /** The fields of the query that made this cursor. */
    public List<i<?>> fields() {
        return fields;
    }
}
