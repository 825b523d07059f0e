/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteQueryBuilder
 * (net.zetetic:android-database-sqlcipher), whose real artifact needs a native library that cannot
 * load on the JVM. Builds and runs the SELECT with android.database.sqlite.SQLiteQueryBuilder on
 * the database the stand-in SQLiteDatabase wraps.
 */
package net.sqlcipher.database;

public class SQLiteQueryBuilder {

    private final android.database.sqlite.SQLiteQueryBuilder builder = new android.database.sqlite.SQLiteQueryBuilder();

    /** The FROM clause: a table name or a join expression. */
    public void setTables(String tables) {
        builder.setTables(tables);
    }

    public void setDistinct(boolean distinct) {
        builder.setDistinct(distinct);
    }

    /**
     * Runs SELECT [DISTINCT] projection FROM tables WHERE selection (arguments bound as text)
     * with the given grouping and order; a null projection selects every column.
     */
    public net.sqlcipher.Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                                      String groupBy, String having, String sortOrder) {
        try {
            return SQLiteDatabase.wrap(builder.query(db.unwrap(), projection, selection, selectionArgs,
                    groupBy, having, sortOrder));
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    public net.sqlcipher.Cursor query(SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs,
                                      String groupBy, String having, String sortOrder, String limit) {
        try {
            return SQLiteDatabase.wrap(builder.query(db.unwrap(), projection, selection, selectionArgs,
                    groupBy, having, sortOrder, limit));
        } catch (android.database.SQLException e) {
            throw SQLiteDatabase.translate(e);
        }
    }

    /**
     * Returns the SELECT text for this builder's tables without running it; the selection
     * arguments are not part of the text and are bound by whoever runs it.
     */
    public String buildQuery(String[] projection, String selection, String[] selectionArgs, String groupBy,
                             String having, String sortOrder, String limit) {
        return builder.buildQuery(projection, selection, groupBy, having, sortOrder, limit);
    }

    /**
     * Joins the SELECT texts with UNION when this builder is distinct (setDistinct(true)), else
     * with UNION ALL (duplicates kept), then adds the order and limit.
     */
    public String buildUnionQuery(String[] subQueries, String sortOrder, String limit) {
        return builder.buildUnionQuery(subQueries, sortOrder, limit);
    }
}
