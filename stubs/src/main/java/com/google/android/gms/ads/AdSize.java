// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry reached here serves.
// Written from the app's call sites only.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
