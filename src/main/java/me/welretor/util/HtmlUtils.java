package me.welretor.util;

import android.os.Build;
import android.text.Html;
import android.text.SpannedString;
import android.text.Spanned;

/**
 * HTML text to styled text.
 */
public final class HtmlUtils {

    /**
     * Legacy HTML mode on every API level; a null source gives empty text.
     */
    public static Spanned fromHtml(String source) {
        if (source == null) {
            return new SpannedString("");
        }
        // The mode flag exists from API 24; older levels use the one-argument form, which behaves
        // as legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(source);
    }
}
