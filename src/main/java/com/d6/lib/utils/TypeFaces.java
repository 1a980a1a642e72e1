package com.d6.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font asset once and hands out the same Typeface afterwards.
 */
public class TypeFaces {

    private static final Map<String, Typeface> cache = new HashMap<>();

    /**
     * @param asset path under assets/, for example "Roboto/ROBOTO-REGULAR.TTF"
     */
    public static Typeface get(Context context, String asset) {
        synchronized (cache) {
            Typeface typeface = cache.get(asset);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), asset);
                cache.put(asset, typeface);
            }
            return typeface;
        }
    }
}
