// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no registry serves here.
// Written from the app's call sites only.
package com.isseiaoki.simplecropview.callback;

/** Told on the main thread how CropImageView.load(...).execute(...) ended. */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
