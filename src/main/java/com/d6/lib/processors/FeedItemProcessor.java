package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.GalleryDao;
import com.d6.lib.daos.TabDao;
import com.d6.lib.fragments.HomeworkFragment;
import com.d6.lib.fragments.MultimediaFragment;
import com.d6.lib.fragments.NewEventFragment;
import com.d6.lib.fragments.NewsFragment;
import com.d6.lib.fragments.ResourceFragment;
import com.d6.lib.models.Channel;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Tab;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedItemProcessor extends Processor {
    private static final String TAG = "FeedItemProcessor";
    private Context context;

    public FeedItemProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<FeedItem> feedItems = new ArrayList<>();
        ArrayList<FeedChannel> feedChannels = new ArrayList<>();
        ArrayList<FeedGrades> feedGrades = new ArrayList<>();

        long identifier = 0;
        long serial = 0;
        try {
            while(!q.isEmpty()) {
                JSONObject entity = q.remove();
                String feed = entity.getString("feed");
                long entityNumber = entity.getLong("serial");
                JSONObject values = entity.getJSONObject("values");
                    // Tracks the highest serial and the feedId that came with it. For serials 3,
                    // 7, 5, the result is 7 and the feedId of that entry. Serials of 0 or below
                    // never set identifier, which leaves the user feed untouched.
                    if (entityNumber > serial) {
                    serial = entityNumber;
                    identifier = values.getLong("feedId");
                }

                String targetFragment = "";
                int itemType;
                if(feed.equals("homework")) {
                    itemType = 4;
                    targetFragment = HomeworkFragment.class.getName();
                }
                else if(feed.equals("news")) {
                    itemType = 5;
                    targetFragment = NewsFragment.class.getName();
                }
                else if(feed.equals("gallery")) {
                    itemType = 3;
                    // A gallery with category 0 gets the negated feedId of the highest serial seen
                    // so far, so feedId 12 gives -12. The value is written back into values and
                    // becomes the feed item identifier below.
                    long galleryId = entity.getJSONObject("values").getLong("category");
                    if(galleryId == 0) galleryId = -identifier;
                    entity.getJSONObject("values").put("identifier", galleryId);
                    targetFragment = MultimediaFragment.class.getName();
                }
                else if(feed.equals("resource")) {
                    itemType = 6;
                    targetFragment = ResourceFragment.class.getName();
                }
                else if(feed.equals("calendar")) {
                    itemType = 1;
                    targetFragment = NewEventFragment.class.getName();
                }
                else if(feed.equals("contact")) {
                    itemType = 2;
                }
                else if (feed.equals("resourceCategory"))  continue;
                else if (feed.equals("homeworkCategory"))  continue;
                else if (feed.equals("galleryCategory"))  continue;
                else if (feed.equals("channel"))  continue;
                else if(feed.equals("grade")) continue;

                else if(feed.equals("alert")) {
                    itemType = 0;
                }
                else continue;


                // Each item adds one unread to its fragment's tab, capped at 99. A new tab starts
                // at 1.
                List<Tab> tabs = daoSession.getTabDao().queryBuilder().where(
                        TabDao.Properties.FragmentName.eq(targetFragment)
                ).list();
                if(tabs.size() == 0) {
                    Tab t = new Tab();
                    t.setFragmentName(targetFragment);
                    t.setUnreadCount(1);
                    daoSession.getTabDao().insertWithoutSettingPk(t);
                }
                else {
                    Tab t = tabs.get(0);
                    t.setUnreadCount(Math.min(t.getUnreadCount() + 1, 99));
                    daoSession.getTabDao().update(t);
                }


                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateString = values.getString("date");
                // A date not in "yyyy-MM-dd HH:mm:ss" throws ParseException and discards the
                // batch, although tab counts were already changed.
                long date = dateFormat.parse(dateString).getTime();

                FeedItem feedItem = new FeedItem();
                feedItem.setIdentifier(values.getLong("identifier"));
                feedItem.setUserFeedId(values.getLong("feedId"));
                feedItem.setItemType(itemType);
                feedItem.setDate(date);
                feedItem.setSerial(entityNumber);
                feedItem.setRead(false);

                feedItem.setHasChannels(false);
                if(values.has("channels")) {
                    JSONArray channelArr = values.getJSONArray("channels");
                    // A first element of "0" means no channels, and the rest of the array is
                    // ignored.
                    if(channelArr.length() > 0 && !channelArr.get(0).toString().equals("0")) {
                        feedItem.setHasChannels(true);
                        for(int i = 0; i < channelArr.length(); i++) {
                            FeedChannel newFeedChannel = new FeedChannel();
                            newFeedChannel.setFeedItemId(values.getLong("identifier"));
                            // Long.decode also accepts hex and octal forms.
                            newFeedChannel.setChannelId(Long.decode(channelArr.get(i).toString()));
                            feedChannels.add(newFeedChannel);
                        }
                    }
                }
                feedItem.setHasGrades(false);
                // Grades are read only for homework items.
                if(itemType == 4 && values.has("grades")) {
                    JSONArray gradesArr = values.getJSONArray("grades");
                    if(gradesArr.length() > 0 && !gradesArr.get(0).toString().equals("0")) {
                        feedItem.setHasGrades(true);
                        for(int i = 0; i < gradesArr.length(); i++) {
                            FeedGrades newFeedGrades = new FeedGrades();
                            newFeedGrades.setFeedItemId(values.getLong("identifier"));
                            newFeedGrades.setGradeId(Long.decode(gradesArr.get(i).toString()));
                            feedGrades.add(newFeedGrades);
                        }
                    }
                }
                feedItems.add(feedItem);
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
            return false;
        } catch (ParseException e1) {
            e1.printStackTrace();
            return false;
        }

        daoSession.getFeedChannelDao().insertOrReplaceInTx(feedChannels);
        daoSession.getFeedItemDao().insertOrReplaceInTx(feedItems);
        daoSession.getFeedGradesDao().insertOrReplaceInTx(feedGrades);

        // The feed serial only moves forward; a null serial counts as -1. Nothing is changed when
        // no entry had a positive serial.
        if(identifier != 0){
            UserFeed userFeed = daoSession.getUserFeedDao().load(identifier);
            if(userFeed.getSerial() == null) userFeed.setSerial((long)-1);
            if(userFeed.getSerial() < serial) {
                userFeed.setSerial(serial);
                daoSession.getUserFeedDao().update(userFeed);
            }
        }
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        long identifier = 0;
        long serial = 0;
        // A JSON error stops the loop, but the feed serial is still updated
        try {
            while(!q.isEmpty()) {
                JSONObject entity = q.remove();
                long entityNumber = entity.getLong("serial");
                JSONObject values = entity.getJSONObject("values");
                if(entityNumber > serial) {
                    serial = entityNumber;
                    identifier = values.getLong("feedId");
                }

                long propId = values.getLong("identifier");

                if (entity.getString("feed").equals("channel")) {
                    Channel channel = daoSession.getChannelDao().load(propId);
                    if(channel != null) {
                        // Feed links and locales are removed before the channel so none refer to a
                        // deleted channel.
                        daoSession.getFeedChannelDao().deleteInTx(channel.getFeedChannelList());
                        daoSession.getChannelLocaleDao().deleteInTx(channel.getChannelLocaleList());
                        daoSession.getChannelDao().delete(channel);
                    }
                    continue;
                }
                if (entity.getString("feed").equals("grade")) { //If the grade is present, remove it with its FeedItem relationships and locales
                    Grade grade = daoSession.getGradeDao().load(propId);
                    if (grade != null) {
                        // Feed links and locales go before the grade for the same reason.
                        daoSession.getFeedGradesDao().deleteInTx(grade.getFeedGradesList());
                        daoSession.getGradeLocaleDao().deleteInTx(grade.getGradeLocaleList());
                        daoSession.getGradeDao().delete(grade);
                    }
                    continue;
                }

                if (entity.getString("feed").equals("gallery")) {
                    Gallery gallery = daoSession.getGalleryDao().load(propId);
                    if(gallery != null) {
                        Long categoryId = gallery.getGalleryCategoryId();
                        if(daoSession.getGalleryDao().queryBuilder().
                                where(GalleryDao.Properties.GalleryCategoryId.eq(categoryId)).count() == 0L) {
                            Long feedItemId = daoSession.getGalleryDao().load(propId).getGalleryCategoryId();
                            daoSession.getFeedItemDao().deleteByKey(feedItemId);
                        }
                        // The gallery row is removed whether or not the feed item was deleted.
                        daoSession.getGalleryDao().deleteByKey(propId);
                    }
                    continue;
                }

                daoSession.getFeedItemDao().deleteByKey(propId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(identifier != 0){
            UserFeed userFeed = daoSession.getUserFeedDao().load(identifier);
            if(userFeed.getSerial() == null) userFeed.setSerial((long)-1);
            if(userFeed.getSerial() < serial) {
                userFeed.setSerial(serial);
                daoSession.getUserFeedDao().update(userFeed);
            }
        }
        return true;
    }

    @Override
    protected void onCompleted() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_FEED_ITEMS);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST",DataService.REQUEST_FEED_ITEMS);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
