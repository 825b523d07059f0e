/*
 * Stand-in for SquiDB's ISQLiteOpenHelper (com.yahoo.squidb.data.ISQLiteOpenHelper), which the
 * app's sources call under the obfuscated name com.e.a.a.a.e_2. SquiDB is served by no registry;
 * written from its one implementation, AppDatabase.SquidOpenHelper.
 */
package com.e.a.a.a;

public interface e_2 {

    /** Opens the database for writing, creating or migrating it through the open helper delegate. */
    d_2 a();
}
