package com.renvolia.framework.view;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Keeps the app's fonts, loaded from assets/fonts/ under their file names.
 */
public class TypefaceManager {

    private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

    public static void addTypeface(Context context, String assetFileName) {
        if (!typefaces.containsKey(assetFileName)) {
            typefaces.put(assetFileName, Typeface.createFromAsset(context.getAssets(), "fonts/" + assetFileName));
        }
    }
}
