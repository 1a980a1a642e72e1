/*
 * Mirrors the server's feed list into the local Feed and UserFeed tables and reports the outcome
 * with a local broadcast. The inherited run() first drains queued deletions through executeDelete,
 * then queued updates through executeUpdate, and then calls onCompleted or onError. executeUpdate
 * turns each payload into a fresh Feed and refreshes the matching UserFeed when one is stored. It
 * writes both in batches, then removes every stored feed whose identifier was absent from the
 * batch, along with its UserFeed row and feed items. Both execute methods return true on every
 * path that finishes.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedDao;
import com.d6.lib.daos.FeedItemDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Queue;
import java.util.Set;

import org.json.JSONObject;

public class FeedProcessor extends Processor {

    Context context;

    public FeedProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {
        // Snapshot of identifiers taken before anything is written, compared later with the
        // received ones to find feeds the server no longer sends.
        ArrayList<Feed> list = new ArrayList<>(daoSession.getFeedDao().loadAll());
        ArrayList<Long> existingIdentifiers = new ArrayList<>();
        for (Feed feed : list) {
            existingIdentifiers.add(feed.getIdentifier());
        }
        ArrayList<Feed> feeds = new ArrayList<>();
        ArrayList<Long> receivedIdentifiers=new ArrayList<>();
        ArrayList<UserFeed> updatedUserFeeds = new ArrayList<>();

        // Each payload becomes a new Feed, not an edit of the stored row, so any Feed column that
        // is not set below is written as a freshly constructed Feed has it. A failure in the outer
        // try drops only that payload, and the loop goes on with the next one.
        while (!updateTransactionQueue.isEmpty()) {
            try {
                JSONObject object = updateTransactionQueue.remove();
                Feed feed = new Feed();
                if(object.has("identifier")){
                    feed.setIdentifier((long) object.getInt("identifier"));
                    // Recorded as soon as it is read, so the id still counts as received if a
                    // later field or the user-feed lookup throws.
                    receivedIdentifiers.add(feed.getIdentifier());
                }
                if (object.has("defaultLanguage")) {
                    feed.setDefaultLang(Lang.decodeLang(object.getString("defaultLanguage")));
                }
                if (object.has("imageURL")) {
                    feed.setImageURL(object.getString("imageURL"));
                }
                if (object.has("languages")) {
                    feed.setLang(object.getString("languages"));
                }
                if (object.has("token")) {
                    feed.setToken(object.getString("token"));
                }
                if (object.has("private")) {
                    // private is an integer flag: any nonzero value marks the feed secure, and 0
                    // clears it.
                    feed.setSecure(object.getInt("private") != 0);
                }
                if (object.has("title")) {
                    feed.setTitle(object.getString("title"));
                }
                if(object.has("countryId")){
                    feed.setCountryId(object.getLong("countryId"));
                }
                if(object.has("province")){
                    feed.setProvinceId(object.getLong("province"));
                }

                try {
                    // A stored UserFeed with the same identifier is refreshed with the same
                    // payload fields, so both tables carry matching values.
                    UserFeed existCheck = daoSession.getUserFeedDao()
                            .load(feed.getIdentifier());
                    if(existCheck != null){
                        UserFeed userFeed = existCheck;
                        if (object.has("defaultLanguage")) {
                            userFeed.setDefaultLang(Lang.decodeLang(object.getString("defaultLanguage")));
                        }
                        if (object.has("imageURL")) {
                            userFeed.setImageURL(object.getString("imageURL"));
                        }
                        if (object.has("languages")) {
                            userFeed.setLang(object.getString("languages"));
                        }
                        if (object.has("token")) {
                            userFeed.setToken(object.getString("token"));
                        }
                        if (object.has("private")) {
                            userFeed.setSecure(object.getInt("private") != 0);
                        }
                        if (object.has("title")) {
                            userFeed.setTitle(object.getString("title"));
                        }
                        if(object.has("countryId")){
                            userFeed.setCountryId(object.getLong("countryId"));
                        }
                        if(object.has("province")){
                            userFeed.setProvinceId(object.getLong("province"));
                        }
                        // Read before insertOrReplaceInTx below, so it still holds the previous
                        // authenticated value.
                        Feed baseFeed = daoSession.getFeedDao().load(feed.getIdentifier());

                        // The authenticated flag is not in the payload. It is copied from the
                        // stored Feed so insertOrReplace does not reset it. If that row is
                        // missing, the feed is stored as not authenticated.
                        feed.setSelected(true);
                        userFeed.setSelected(true);
                        if (baseFeed != null) {
                            feed.setAuthenticated(baseFeed.getAuthenticated());
                        } else {
                            feed.setAuthenticated(false);
                        }
                        updatedUserFeeds.add(userFeed);
                    }
                    else{
                        // Without a UserFeed row the feed is stored as unselected and not
                        // authenticated, even if its previous Feed row was authenticated.
                        feed.setSelected(false);
                        feed.setAuthenticated(false);
                    }
                } catch (Exception e) {
                    // A failure here is only logged. The feed is still added below, possibly with
                    // selected and authenticated unset, and the UserFeed is not saved.
                    FirebaseCrashlytics.getInstance().log("Exception on FeedProcessor Auth");
                }

                feeds.add(feed);

            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().log("Exception on FeedProcessor");
            }
        }

        // identifiers stored locally that the server no longer sent
        Set<Long> existing = new HashSet<>(existingIdentifiers);
        Set<Long> received = new HashSet<>(receivedIdentifiers);
        // Example: stored {1, 2, 3} and received {2, 3, 4} leave {1}, so only feed 1 and its data
        // are removed below.
        existing.removeAll(received);

        // Rows are written before stale ones are removed, so the received feeds are saved even if
        // deletion fails.
        daoSession.getFeedDao().insertOrReplaceInTx(feeds);
        daoSession.getUserFeedDao().insertOrReplaceInTx(updatedUserFeeds);
        // If no payload carried an identifier, the method stops before deleting, so such a batch
        // cannot clear the local feeds.
        if(received.size()==0){
            return true;
        }
        try{
            // Feed items go first, then UserFeed rows, then Feed rows.
            // executeDeleteWithoutDetachingEntities leaves cached entities in the session, so
            // clear() after each delete drops them and later loads read the database.
            daoSession.getFeedItemDao().queryBuilder().where(FeedItemDao.Properties.UserFeedId.in(existing)).buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.clear();
            daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Identifier.in(existing)).buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.clear();
            daoSession.getFeedDao().queryBuilder().where(FeedDao.Properties.Identifier.in(existing)).buildDelete().executeDeleteWithoutDetachingEntities();
            daoSession.clear();
        }catch (Exception e){
            // Fallback when a targeted delete throws: all UserFeed and Feed rows are wiped and
            // only this batch is written back, with serial set to -1 on each UserFeed. Feed item
            // rows are not touched here.
            daoSession.getUserFeedDao().deleteAll();
            daoSession.clear();
            daoSession.getFeedDao().deleteAll();
            daoSession.clear();
            for (UserFeed userFeed : updatedUserFeeds) {
                userFeed.setSerial(-1L);
            }
            daoSession.getFeedDao().insertOrReplaceInTx(feeds);
            daoSession.getUserFeedDao().insertOrReplaceInTx(updatedUserFeeds);
        }

        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        ArrayList<Feed> feeds = new ArrayList<>();
        while (!deleteTransactionQueue.isEmpty()) {
            try {
                JSONObject object = deleteTransactionQueue.remove();
                // Only Feed rows are removed. A payload whose identifier is missing, unreadable or
                // unknown locally is skipped silently, and the rest are deleted in one
                // transaction.
                Feed articleBucket = daoSession.getFeedDao()
                        .load((long) object.getInt("identifier"));
                if(articleBucket != null) {
                    feeds.add(articleBucket);
                }
            } catch (Exception e) {

            }
        }
        daoSession.getFeedDao().deleteInTx(feeds);
        return true;
    }

    @Override
    protected void onCompleted() {
        // Both outcomes use REQUEST_FEEDS, and only the status extra differs.
        Intent i = new Intent("DATA_INTENT");
        i.putExtra(PROCESSOR_STATUS, PROCESSOR_SUCCESS);
        i.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(i);
    }

    @Override
    protected void onError() {
        // Sent when either execute method returns false.
        Intent i = new Intent("DATA_INTENT");
        i.putExtra(PROCESSOR_STATUS, PROCESSOR_FAILED);
        i.putExtra("DATA_REQUEST", DataService.REQUEST_FEEDS);
        localBroadcastManager.sendBroadcast(i);
    }
}
