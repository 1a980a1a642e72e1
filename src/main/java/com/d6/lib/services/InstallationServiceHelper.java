package com.d6.lib.services;

import android.content.Context;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.UserFeed;

import java.util.ArrayList;
import java.util.List;

/**
 * Work for the first start of an install that finds an existing database.
 */
public class InstallationServiceHelper {

    private static InstallationServiceHelper instance = null;

    private final Context context;

    private InstallationServiceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized InstallationServiceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new InstallationServiceHelper(context);
        }
        return instance;
    }

    /**
     * Registers the active user feeds already stored in the database with the server again.
     */
    public void registerFeeds() {
        List<UserFeed> userFeeds = ((D6CommunicatorApplication) context).getDaoSession().getUserFeedDao()
                .queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list();

        if (!userFeeds.isEmpty()) {
            DataServiceHelper.getInstance(context).registerFeeds(new ArrayList<>(userFeeds));
        }
    }
}
