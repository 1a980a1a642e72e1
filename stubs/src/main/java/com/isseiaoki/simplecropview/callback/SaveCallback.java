// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no registry serves here.
// Written from the app's call sites only.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

/** Told on the main thread how CropImageView.save(...).execute(...) ended. */
public interface SaveCallback {
    void onSuccess(Uri uri);

    void onError(Throwable e);
}
