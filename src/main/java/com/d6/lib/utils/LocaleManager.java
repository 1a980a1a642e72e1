package com.d6.lib.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Applies the app's language to a screen's context.
 */
public class LocaleManager {

    /**
     * Returns a context whose resources use the boot language (the language chosen in the
     * settings, or the server's default one).
     */
    public static Context setLocale(Context context) {
        Locale locale = new Locale(Lang.encodeLang(SharedPreferencesManager.getInstance(context).getBootLanguage()));
        Locale.setDefault(locale);

        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }
}
