/*
 * Converts between language strings and small integer codes, and finds a language in a model list
 * by locale. decodeLang and encodeLang are inverses for the three codes EN, AF and AR.
 * getLangAbriviation normalises a name to a code string and also knows German, which has no
 * integer code.
 */
package com.d6.lib.utils;

import java.util.ArrayList;
import java.util.Locale;

public class Lang {
    public static int EN = 0;
    public static int AF = 1;
    public static int AR = 2;

    /**
     * Matching is exact and case-sensitive, and anything unrecognised yields EN. Example:
     * "Deutsch" and "ar-jo" both give EN.
     */
    public static int decodeLang(String lang) {

        if(lang.equals("en") || lang.equals("EN") || lang.equals("English"))
            return EN;
        else if(lang.equals("af") || lang.equals("AF") || lang.equals("Afrikaans"))
            return AF;
        else if(lang.equals("ar") || lang.equals("ar-JO"))
            return AR;
        else{
            return EN;
        }
    }

    public static String getLangAbriviation(String lang) {

        if(lang.equals("en") || lang.equals("EN") || lang.equals("English"))
            return "en";
        else if(lang.equals("af") || lang.equals("AF") || lang.equals("Afrikaans"))
            return "af";
        else if(lang.equals("de") || lang.equals("DE") || lang.equals("Deutsch"))
            return "de";
        else if(lang.equals("ar-jo") || lang.equals("ar-JO")|| lang.equals("ar")|| lang.equals("AR")|| lang.equals("Arabic"))
            return "ar";
        else{
            return "en";
        }
    }

    /**
     * Compares three-letter ISO language codes built from each entry's locale string. With no
     * match it returns 0, so the first entry acts as the fallback.
     */
    public static int findPositionInArray(ArrayList<com.d6.lib.models.Lang> langs, Locale lang){
        for(int i = 0; i < langs.size(); i++) {
            Locale locale = new Locale(langs.get(i).getLocale());
            if(locale.getISO3Language().equals(lang.getISO3Language()))
                return i;
        }
        return 0;
    }

    public static String encodeLang(int pos) {
        if(pos == EN)
            return "en";
        else if(pos == AF)
            return "af";
        else if(pos == AR)
            return "ar";
        else
            return "en";
    }
}
