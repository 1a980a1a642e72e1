// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no registry serves here.
// Written from the app's call sites only.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

/** Told on the main thread how CropImageView.crop(...).execute(...) ended. */
public interface CropCallback {
    void onSuccess(Bitmap cropped);

    void onError(Throwable e);
}
