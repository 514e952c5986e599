package com.tallevel.common.utils.text;

import android.os.Build;
import android.text.Html;

/**
 * Text helpers.
 */
public class StringUtils {

    /**
     * Turns the HTML markup of a string resource, such as &lt;b&gt;, into styled text.
     */
    @SuppressWarnings("deprecation")
    public static CharSequence formatText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(text);
        }
    }
}
