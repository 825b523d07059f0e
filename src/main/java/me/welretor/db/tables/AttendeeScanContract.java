/*
 * Defines the attendee-scan content URI, one path segment below BaseTable.contentUri, and a single
 * index on the scanId column.
 */
package me.welretor.db.tables;

import android.net.Uri;

import com.e.a.b.k;

import me.welretor.db.provider.BaseTable;

public class AttendeeScanContract {

    public static final Uri uri = BaseTable.contentUri.buildUpon().appendPath("attendee_scan").build();

    public static k[] getIndexes() {
        return new k[]{
                AttendeeScanTable.table.a("attendee_scan_id_index", AttendeeScanTable.scanIdColumn),
        };
    }


}
