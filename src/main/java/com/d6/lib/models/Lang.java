package com.d6.lib.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * Entity mapped to table "LANG".
 * A language the app offers, as a locale code such as "en".
 */
public class Lang implements Serializable {

    private Long identifier;
    private String locale;

    public Lang() {
    }

    public Lang(Long identifier, String locale) {
        this.identifier = identifier;
        this.locale = locale;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public void setIdentifier(Long identifier) {
        this.identifier = identifier;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    // KEEP METHODS - put your custom methods here

    /**
     * The language's name in that language, as shown in the language list.
     */
    @Override
    public String toString() {
        if (locale == null) {
            return "";
        }
        Locale l = new Locale(locale);
        return l.getDisplayLanguage(l);
    }
    // KEEP METHODS END
}
