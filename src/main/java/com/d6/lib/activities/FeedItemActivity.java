/*
 * Base activity for feed item screens: onCreate takes the item from the FEED_ITEM extra, as either
 * a FeedItem or one wrapped in a CalendarFeedItem, attaches the application's DAO session, marks
 * the item read and saves that change.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.FeedItem;
import com.d6.lib.utils.CalendarFeedItem;
import com.d6.lib.utils.LocaleManager;

import java.io.Serializable;

public abstract class FeedItemActivity extends AppCompatActivity {

    public static final String FEED_ITEM = "FEED_ITEM";

    private DaoSession daoSession;
    protected FeedItem feedItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();

        Serializable serializable = getIntent().getSerializableExtra(FEED_ITEM);
        if (serializable instanceof CalendarFeedItem) {
            feedItem = ((CalendarFeedItem) getIntent().getSerializableExtra(FEED_ITEM)).getFeedItem();
        } else if (serializable instanceof FeedItem) {
            feedItem = (FeedItem) serializable;
        }

        // An extra of any other type leaves feedItem null and this call throws, so callers must
        // pass one of the two accepted types.
        feedItem.__setDaoSession(daoSession);
        feedItem.setRead(true);
        daoSession.getFeedItemDao().update(feedItem);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }
}
