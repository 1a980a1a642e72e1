// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry reached here serves.
// Written from the app's call sites only: the request is built but never sent.
package com.google.android.gms.ads.admanager;

import java.util.List;

public final class AdManagerAdRequest {

    private AdManagerAdRequest() {
    }

    public static final class Builder {

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            return this;
        }

        public Builder addCustomTargeting(String key, List<String> values) {
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
