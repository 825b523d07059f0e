package me.welretor.db.tables;

import android.net.Uri;

import com.e.a.b.k;

import me.welretor.db.provider.BaseTable;

import org.apache.commons.lang3.StringUtils;

public class CollateralContract {

    public static final Uri uri =
            BaseTable.contentUri.buildUpon().appendPath("collateral").build();

    /**
     * Indexes both lookup keys, collateral id and exhibitor id.
     */
    public static k[] getIndexes() {
        return new k[]{
                CollateralTable.table.a("collateral_id_indx", CollateralTable.collateralIdColumn),
                CollateralTable.table.a("collateral_exhibitor_id_indx", CollateralTable.exhibitorIdColumn)
        };
    }

    /**
     * @return the text after the last "." of the collateral file name, without the dot.  For example, returns "pdf"
     * If no file name or extension is found, the return value is "".
     */
    public static String getFileExtension(CollateralTable collateral) {
        String file = collateral.getFile();
        // Null or empty file names yield "".
        if (StringUtils.isBlank(file)) {
            return "";
        } else {
            int idx = file.lastIndexOf('.');
            // The pre-increment moves idx past the dot; a name ending in a dot gives "". Example:
            // report.pdf has its dot at 6, so 7 to the end yields pdf.
            if (idx == -1 || file.length() <= ++idx) {
                return "";
            } else {
                return file.substring(idx, file.length());
            }
        }
    }
}
