package com.d6.lib.views;

import com.d6.lib.D6CommunicatorApplication;

/**
 * Content shown in a default list cell: the feed name, a title and body in a language, and a
 * fallback image.
 */
public interface DefaultListViewInterface {
    String getDefaultName(D6CommunicatorApplication application);

    String getDefaultTitle(int lang);

    String getDefaultBody(int lang);

    int getDefaultImage();
}
