package com.tallevel.voicechanger;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads a font from the assets folder fonts/ once and keeps it.
 */
public class FontLoader {
    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface load(String name, Context context) {
        Typeface font = fonts.get(name);
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, font);
        }
        return font;
    }
}
