package com.d6.lib.receivers;

/**
 * Called for request 22 (image upload).
 */
public interface ImageUploadBroadcastListener {
    void onSuccess();

    void onFailed();
}
