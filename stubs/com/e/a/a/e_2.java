/*
 * Stand-in for SquiDB's TableModel (com.yahoo.squidb.data.TableModel), which the app's sources call
 * under the obfuscated name com.e.a.a.e_2. SquiDB is served by no registry, so this stand-in is
 * written from the app's callers (db/tables/*) and keeps their names.
 *
 * A model of one table row. i() names its row id column; a(id) sets the row id. A row id of 0
 * means the row is not in the database yet, so persist inserts it; otherwise persist updates it.
 */
package com.e.a.a;

import com.e.a.b.o;

public abstract class e_2 extends a_2 {

    /** The column that holds the row id. */
    public abstract o.c_2 i();

    /** Sets the row id; 0 marks the model as not saved. */
    public e_2 a(long id) {
        if (id == 0) {
            clear(i().d());
        } else {
            b(i(), id);
        }
        return this;
    }

    /** The row id, or 0 when the model has not been saved. */
    public long rowId() {
        Long id = a(i());
        return id == null ? 0 : id;
    }

    /** Same as rowId(). */
    public long getId() {
        return rowId();
    }
}
