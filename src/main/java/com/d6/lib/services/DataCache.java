package com.d6.lib.services;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.comparators.ContactComparator;
import com.d6.lib.comparators.GalleryCategoryComparator;
import com.d6.lib.comparators.HomeworkItemComparator;
import com.d6.lib.comparators.ResourceItemComparator;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.FeedGradesDao;
import com.d6.lib.models.Alert;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.Contact;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Homework;
import com.d6.lib.models.News;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.SharedPreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds an in memory cache of the data items displayed in the application.
 * Feed items are read from the database and grouped into per type lists.
 */

public class DataCache {
    /**
     * Created on the first call; the application passed on any later call is ignored.
     */
    private static DataCache instance = null;
    private LoadInMemoryTask task;
    private DaoSession daoSession;
    private HashMap<Long, Alert> alertHashMap;
    private ArrayList<FeedItem> feedItemAlertHashMap;
    private HashMap<Long, Contact> contactHashMap;
    private ArrayList<FeedItem> feedItemContactHashMap;
    private HashMap<Long, News> newsHashMap;
    private ArrayList<FeedItem> feedItemNewsHashMap;
    private HashMap<Long, Resource> resourceHashMap;
    private ArrayList<Resource> feedItemResourceHashMap;
    private HashMap<Long, Calendar> calendarHashMap;
    /**
     * Twelve lists indexed by java.util.Calendar.MONTH, 0 for January to 11 for December, so an
     * event starting in March is filed at index 2.
     */
    private ArrayList<FeedItem> feedItemCalendarHashMap[];
    private HashMap<Long, GalleryCategory> galleryCategoryHashMap;
    private ArrayList<FeedItem> feedItemGalleryHashMap;
    private HashMap<Long, Homework> homeworkHashMap;
    private ArrayList<Homework> feedItemHomeworkHashMap;
    private Map<Long, List<Integer>> repeatedEvents;
    private Map<Long, List<CalendarRE>> reCalendarItems;
    private D6CommunicatorApplication application;
    private ArrayList<FeedItem> feedItemHashMap;
    // Lists filled by the loading task and swapped in once it finishes.
    private ArrayList<FeedItem> feedItemAlertHashMapSwap;
    private ArrayList<FeedItem>[] feedItemCalendarHashMapSwap;
    private ArrayList<FeedItem> feedItemContactHashMapSwap;
    private ArrayList<FeedItem> feedItemGalleryHashMapSwap;
    private ArrayList<FeedItem> feedItemHashMapSwap;
    private ArrayList<Homework> feedItemHomeworkHashMapSwap;
    private ArrayList<FeedItem> feedItemNewsHashMapSwap;
    private ArrayList<Resource> feedItemResourceHashMapSwap;

    /**
     * Retrieve the only data cache instance associated with the application.
     *
     * @param application application from which cache is called.
     * @return singleton instance of the data cache.
     */
    public static DataCache getInstance(D6CommunicatorApplication application) {
        if (instance == null) {
            instance = new DataCache(application);
        }
        return instance;
    }

    /**
     * Private constructor that sets up the empty cache structures.
     *
     * @param application application object in which cache is loaded.
     */
    private DataCache(D6CommunicatorApplication application) {
        daoSession = application.getDaoSession();
        alertHashMap = new HashMap<>();
        contactHashMap = new HashMap<>();
        newsHashMap = new HashMap<>();
        resourceHashMap = new HashMap<>();
        calendarHashMap = new HashMap<>();
        galleryCategoryHashMap = new HashMap<>();
        homeworkHashMap = new HashMap<>();
        feedItemAlertHashMap = new ArrayList<>();
        feedItemContactHashMap = new ArrayList<>();
        feedItemNewsHashMap = new ArrayList<>();
        feedItemResourceHashMap = new ArrayList<>();
        feedItemCalendarHashMap = new ArrayList[12];
        for (int index = 0;index < 12;index++) {
            feedItemCalendarHashMap[index] = new ArrayList<>();
        }
        feedItemGalleryHashMap = new ArrayList<>();
        feedItemHomeworkHashMap = new ArrayList<>();
        repeatedEvents = new HashMap<>();
        reCalendarItems = new HashMap<>();
        this.application = application;
    }

    /**
     * Retrieve the alert item from the alert hash map.
     *
     * @param identifier identifier of the alert.
     * @return an alert object if it exists.
     */
    public synchronized Alert getAlert(long identifier) {
        // Only non-null entities are ever stored, so containsKey is true exactly when an object is
        // cached. An identifier with no row is queried again on every call.
        if (alertHashMap.containsKey(identifier)) {
            return alertHashMap.get(identifier);
        }
        Alert alert = daoSession.getAlertDao().load(identifier);
        if (alert != null) {
            // Force load of the alert locales.
            alert.getAlertLocaleList();
            alertHashMap.put(identifier, alert);
        }
        return alert;
    }

    /**
     * Retrieve the contact item from the contact hash map.
     *
     * @param identifier identifier of the contact.
     * @return a contact object if it exists.
     */
    public synchronized Contact getContact(long identifier) {
        if (contactHashMap.containsKey(identifier)) {
            return contactHashMap.get(identifier);
        }
        Contact contact = daoSession.getContactDao().load(identifier);
        if (contact != null) {
            contactHashMap.put(identifier, contact);
        }
        return contact;
    }

    /**
     * Retrieve the news item from the news hash map.
     *
     * @param identifier identifier of the news.
     * @return a news object if it exists.
     */
    public synchronized News getNews(long identifier) {
        if (newsHashMap.containsKey(identifier)) {
            return newsHashMap.get(identifier);
        }
        News news = daoSession.getNewsDao().load(identifier);
        if (news != null) {
            // Force load of the news locales.
            news.getNewsLocaleList();
            newsHashMap.put(identifier, news);
        }
        return news;
    }

    /**
     * Retrieve the resource item from the resource hash map.
     *
     * @param identifier identifier of the resource.
     * @return a resource object if it exists.
     */
    public synchronized Resource getResource(long identifier) {
        if (resourceHashMap.containsKey(identifier)) {
            return resourceHashMap.get(identifier);
        }
        Resource resource = daoSession.getResourceDao().load(identifier);
        if (resource != null) {
            // Force load of the resource locales.
            resource.getResourceLocaleList();
            resourceHashMap.put(identifier, resource);
        }
        return resource;
    }

    /**
     * Retrieve the calendar item from the calendar hash map.
     *
     * @param identifier identifier of the calendar.
     * @return a calendar object if it exists.
     */
    public synchronized Calendar getCalendar(long identifier) {
        if (calendarHashMap.containsKey(identifier)) {
            return calendarHashMap.get(identifier);
        }
        Calendar calendar = daoSession.getCalendarDao().load(identifier);
        if (calendar != null) {
            // Force load of the calendar locales.
            calendar.getCalendarLocaleList();
            calendarHashMap.put(identifier, calendar);
        }
        return calendar;
    }

    /**
     * Retrieve the gallery category item from the gallery category hash map.
     *
     * @param identifier identifier of the gallery category.
     * @return a gallery category object if it exists.
     */
    public synchronized GalleryCategory getGalleryCategory(long identifier) {
        if (galleryCategoryHashMap.containsKey(identifier)) {
            return galleryCategoryHashMap.get(identifier);
        }
        GalleryCategory galleryCategory = daoSession.getGalleryCategoryDao().load(identifier);
        if (galleryCategory != null) {
            // Force load of the gallery list and gallery category locales.
            galleryCategory.getGalleryList();
            galleryCategory.getGalleryCategoryLocaleList();
            galleryCategoryHashMap.put(identifier, galleryCategory);
        }
        return galleryCategory;
    }

    /**
     * Retrieve the homework item from the homework hash map.
     *
     * @param identifier identifier of the homework.
     * @return a homework object if it exists.
     */
    public synchronized Homework getHomework(long identifier) {
        if (homeworkHashMap.containsKey(identifier)) {
            return homeworkHashMap.get(identifier);
        }
        Homework homework = daoSession.getHomeworkDao().load(identifier);
        if (homework != null) {
            // Force load of the homework locales.
            homework.getHomeworkLocaleList();
            homeworkHashMap.put(identifier, homework);
        }
        return homework;
    }

    /**
     * @param _feedItems feed items handed to the loading task.
     */
    private void preload(List<FeedItem> _feedItems, OnDataCacheReadyListener onDataCacheReadyListener) {
        // Each load gets a new task. Any previous one has already been cancelled by
        // loadFilteredItem.
        task = new LoadInMemoryTask();
        // Argument order matters: doInBackground reads the listener from index 1.
        task.execute(_feedItems, onDataCacheReadyListener);
    }

    /**
     * Load all the items into the in memory cache.
     * @param onDataCacheReadyListener listener notified once all the elements
     *                                 have been loaded.
     */
    public void loadFilteredItem(OnDataCacheReadyListener onDataCacheReadyListener) {
        if (task != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an interrupted
            // load never swaps its lists into place.
            task.cancel(true);
        }

        preload(feedItemHashMapSwap, onDataCacheReadyListener);
    }

    /**
     * Loads the feed items into the in memory cache on a background thread.
     */
    private class LoadInMemoryTask extends AsyncTask<Object, Void, List<FeedItem>> {

        private OnDataCacheReadyListener onDataCacheReadyListener;

        @Override
        protected List<FeedItem> doInBackground(
                Object... params) {
            Log.i("DATA CACHE", "Starting caching process");
            // New swap lists are made on each run, so the lists served by the getters stay
            // unchanged until onPostExecute replaces them. They are made here, not when the load is
            // asked for: the tasks run one after another, so a cancelled run that is still going
            // fills only its own lists, which are never swapped in.
            feedItemAlertHashMapSwap = new ArrayList<>();
            feedItemContactHashMapSwap = new ArrayList<>();
            feedItemNewsHashMapSwap = new ArrayList<>();
            feedItemResourceHashMapSwap = new ArrayList<>();
            feedItemCalendarHashMapSwap = new ArrayList[12];
            for (int index = 0;index < 12;index++) {
                feedItemCalendarHashMapSwap[index] = new ArrayList<>();
            }
            feedItemGalleryHashMapSwap = new ArrayList<>();
            feedItemHomeworkHashMapSwap = new ArrayList<>();
            ArrayList<FeedItem> feedItems =
                    new ArrayList<>();
            // The session is cleared so the entities below are loaded from the database again, not
            // reused from an earlier run.
            daoSession.clear();
            // Look at the DB to try and update the feed.
            String userFeedIdSQL = "";
            Settings setting = application.getApplicationSettings();
            // A missing settings object or an identifier of 0 means no feed filter, so items of
            // every feed are read. Locale.US keeps the %d output in ASCII digits whatever the
            // device locale.
            if (setting != null && setting.getIdentifier() != 0) {
                userFeedIdSQL = String.format(Locale.US, " WHERE T.USER_FEED_ID = %d ",
                        application.getApplicationSettings().getIdentifier());
            }
            // Query to retrieve valid feed items and correct resource type.
            Cursor feedItemCursor = daoSession.getDatabase().rawQuery(
                    "SELECT T.IDENTIFIER, T.USER_FEED_ID, T.ITEM_TYPE, " +
                            "T.DATE, T.SERIAL, T.READ, T.HAS_GRADES, T.HAS_CHANNELS FROM " +
                            "FEED_ITEM T " + userFeedIdSQL + " ORDER BY SERIAL DESC", null);
            // Columns are read by position, so the SELECT list and the indexes 0 to 7 below must
            // change together. Rows come highest SERIAL first, and that order carries into the
            // result and into every per type list that is not sorted afterwards.
            if (feedItemCursor.moveToFirst()) {
                do {
                    FeedItem legacyFeedItem;
                    // READ, HAS_GRADES and HAS_CHANNELS are stored as integers, and only the value
                    // 1 counts as true.
                    legacyFeedItem =
                            new FeedItem(feedItemCursor.getLong(0), feedItemCursor.getLong(1),
                                    feedItemCursor.getInt(2), feedItemCursor.getLong(3),
                                    feedItemCursor.getLong(4), feedItemCursor.getInt(5) == 1,
                                    feedItemCursor.getInt(6) == 1,
                                    feedItemCursor.getInt(7) == 1);
                    legacyFeedItem.__setDaoSession(daoSession);
                    // Check if there are resources that fall outside grade settings.
                    if (legacyFeedItem.getItemType() == 1) {
                        java.util.Calendar calendarDate = java.util.Calendar.getInstance();
                        Calendar calendar = daoSession.getCalendarDao()
                                .load(legacyFeedItem.getIdentifier());
                        if (calendar != null) {
                            calendarDate.setTime(calendar.getStartDate());
                        }
                    } else if (legacyFeedItem.getItemType() == 4 &&
                            legacyFeedItem.getHasGrades()) {
                        // A graded homework item is kept only if at least one linked grade exists
                        // and is subscribed. With no FeedGrades rows it is skipped.
                        boolean isSubscribed = false;
                        FeedGradesDao feedGradesDao = daoSession.getFeedGradesDao();
                        List<FeedGrades> feedGrades =
                                feedGradesDao.queryBuilder().where(
                                        FeedGradesDao.Properties.FeedItemId.eq(
                                                legacyFeedItem.getIdentifier())).list();
                        for (FeedGrades feedGrade : feedGrades) {
                            Grade grade =
                                    daoSession.getGradeDao().load(feedGrade.getGradeId());
                            if (grade != null && grade.getSubscribed()) {
                                isSubscribed = true;
                            }
                        }
                        if (!isSubscribed) {
                            continue;
                        }
                    }
                    // The same rule applies to channels: one subscribed channel is enough, and a
                    // null channel counts as unsubscribed. An item must pass both this check and
                    // the grade check.
                    if (legacyFeedItem.getHasChannels()) {
                        List<FeedChannel> feedChannels =
                                legacyFeedItem.getFeedChannelList();
                        boolean isSubscribed = false;
                        for (FeedChannel feedChannel : feedChannels) {
                            if (feedChannel.getChannel() != null && feedChannel.getChannel()
                                    .getSubscribed()) {
                                isSubscribed = true;
                            }
                        }
                        if (!isSubscribed) {
                            continue;
                        }
                    }
                    // The result list and the per type lists receive only items that passed the
                    // filters.
                    feedItems.add(legacyFeedItem);
                    addItemToMemory(legacyFeedItem);
                } while (feedItemCursor.moveToNext());
                // Sorting runs only when the cursor returned at least one row.
                Collections.sort(feedItemGalleryHashMapSwap, new GalleryCategoryComparator(
                        SharedPreferencesManager
                                .getInstance(application.getApplicationContext())
                                .getLanguageChoice(), daoSession));
                try {
                    // A failing comparator is logged, and the remaining sorts and the load
                    // continue. ContactComparator is handed this same singleton.
                    Collections.sort(feedItemContactHashMapSwap, new ContactComparator(
                            DataCache.getInstance(
                                    application), daoSession));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    Collections.sort(feedItemHomeworkHashMapSwap, new HomeworkItemComparator(
                            SharedPreferencesManager.getInstance(application.getApplicationContext())
                                    .getLanguageChoice(), application.getDaoSession()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    Collections.sort(feedItemResourceHashMapSwap, new ResourceItemComparator(
                            SharedPreferencesManager.getInstance(application.getApplicationContext())
                                    .getLanguageChoice(), application.getDaoSession()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            feedItemCursor.close();
            // onPostExecute calls this listener, so it must be set before returning.
            onDataCacheReadyListener = (OnDataCacheReadyListener) params[1];
            return feedItems;
        }

        /**
         * Provides the ability to do some handling safely on the UI thread.
         * @param result feed item result
         */
        @Override
        protected void onPostExecute(List<FeedItem> result) {
            // Runs on the UI thread, so reassigning the list fields here cannot interleave with
            // getters called from that thread. The full list is a copy, so changes the listener
            // makes to result do not reach getAllFeedItems.
            Log.i("DATA CACHE", "Caching process finished");
            // Clear the reference to the finished task.
            task = null;
            // Swap in the freshly loaded lists of feed items.
            feedItemHashMap = new ArrayList<>(result);
            feedItemAlertHashMap = feedItemAlertHashMapSwap;
            feedItemContactHashMap = feedItemContactHashMapSwap;
            feedItemNewsHashMap = feedItemNewsHashMapSwap;
            feedItemResourceHashMap = feedItemResourceHashMapSwap;
            feedItemCalendarHashMap = feedItemCalendarHashMapSwap;
            feedItemGalleryHashMap = feedItemGalleryHashMapSwap;
            feedItemHomeworkHashMap = feedItemHomeworkHashMapSwap;
            // Clear up any unneeded variables. The maps are cleared under the lock that the get
            // methods hold, as a later load may already be filling them on its own thread.
            synchronized (DataCache.this) {
                homeworkHashMap.clear();
                // Entities loaded during the run are dropped after the swap, together with the
                // homework map above, so later get calls load them from the database again.
                resourceHashMap.clear();
                newsHashMap.clear();
                alertHashMap.clear();
                calendarHashMap.clear();
                contactHashMap.clear();
                galleryCategoryHashMap.clear();
            }
            // The listener receives the same items as getAllFeedItems, in the same order.
            onDataCacheReadyListener.onDataCacheReady(result);
        }

    }

    /**
     * Adds a feed item to the list matching its type and loads its object into memory.
     *
     * @param legacyFeedItem element that will be added to the data cache.
     */
    private void addItemToMemory(FeedItem legacyFeedItem) {
        // Item types are 0 alert, 1 calendar, 2 contact, 3 gallery, 4 homework, 5 news and 6
        // resource. Any other value is cached in no per type list but still appears in the full
        // list.
        switch (legacyFeedItem.getItemType()) {
            case 0:
                feedItemAlertHashMapSwap.add(legacyFeedItem);
                // Load alert into memory.
                getAlert(legacyFeedItem.getIdentifier());
                break;
            case 2:
                feedItemContactHashMapSwap.add(legacyFeedItem);
                getContact(legacyFeedItem.getIdentifier());
                break;
            case 5:
                feedItemNewsHashMapSwap.add(legacyFeedItem);
                getNews(legacyFeedItem.getIdentifier());
                break;
            case 6:
                // The resource and homework lists hold entities rather than feed items, and they
                // receive null when no row matches the identifier.
                feedItemResourceHashMapSwap.add(getResource(legacyFeedItem.getIdentifier()));
                break;
            case 3:
                feedItemGalleryHashMapSwap.add(legacyFeedItem);
                getGalleryCategory(legacyFeedItem.getIdentifier());
                break;
            case 4:
                feedItemHomeworkHashMapSwap.add(getHomework(legacyFeedItem.getIdentifier()));
                break;
            case 1:
                // With no Calendar row, the CalendarRE rows sharing the identifier are used
                // instead, and each is filed under its own start month.
                Calendar calendar = getCalendar(legacyFeedItem.getIdentifier());
                java.util.Calendar calendarDate = java.util.Calendar.getInstance();
                java.util.Calendar calendarDateLimit = java.util.Calendar.getInstance();
                if (calendar == null) {
                    CalendarREDao calendarREDao =
                            daoSession.getCalendarREDao();
                    List<CalendarRE> calendarRES =
                            calendarREDao.queryBuilder().where(CalendarREDao.Properties
                                    .Identifier.eq(legacyFeedItem.getIdentifier())).list();
                    // calendarDate and calendarDateLimit are reused for every row, and each call
                    // overwrites them.
                    for (CalendarRE calendarRE : calendarRES) {
                        addObjectToCalendarCache(legacyFeedItem, calendarRE, calendarDate,
                                calendarDateLimit);
                    }
                } else {
                    calendarDate.setTime(calendar.getStartDate());
                    calendarDateLimit.setTime(calendar.getEndDate());
                    int month = calendarDate.get(java.util.Calendar.MONTH);
                    int monthLimit = calendarDateLimit.get(java.util.Calendar.MONTH);
                    // Midnight today in the default time zone, so an event ending at any time
                    // today still counts as current.
                    java.util.Calendar currentCalendar = new GregorianCalendar();
                    currentCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
                    currentCalendar.set(java.util.Calendar.MINUTE, 0);
                    currentCalendar.set(java.util.Calendar.SECOND, 0);
                    currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
                    if (calendarDateLimit.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
                        // Add the feed item in the N - 1 month in the calendar frame.
                        feedItemCalendarHashMapSwap[month].add(legacyFeedItem);
                    }
                    // Only the start and end months get the item, so an event from January to
                    // April is absent from February and March. Months are compared without the
                    // year, so a start and an end in March of different years give a single entry.
                    if (monthLimit != month) {
                        // Add the feed item in the month of its end date as well.
                        feedItemCalendarHashMapSwap[monthLimit].add(legacyFeedItem);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Add additional data to the calendarItems cache.
     *
     * @param legacyFeedItem object to be added.
     * @param calendarRE     object do be added.
     */
    private void addObjectToCalendarCache(FeedItem legacyFeedItem, CalendarRE
            calendarRE, java.util.Calendar calendarDate, java.util.Calendar calendarDateLimit) {
        calendarDate.setTime(calendarRE.getStartDate());
        calendarDateLimit.setTime(calendarRE.getEndDate());
        int month = calendarDate.get(java.util.Calendar.MONTH);
        java.util.Calendar currentCalendar = new GregorianCalendar();
        currentCalendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
        currentCalendar.set(java.util.Calendar.MINUTE, 0);
        currentCalendar.set(java.util.Calendar.SECOND, 0);
        currentCalendar.set(java.util.Calendar.MILLISECOND, 0);
        if (calendarDateLimit.getTimeInMillis() >= currentCalendar.getTimeInMillis()) {
            // Several CalendarRE rows starting in the same month add the feed item only once.
            // contains() compares items with FeedItem.equals.
            if (!feedItemCalendarHashMapSwap[month].contains(legacyFeedItem)) {
                // Add the feed item in the N - 1 month in the calendar frame.
                feedItemCalendarHashMapSwap[month].add(legacyFeedItem);
            }
        }
    }

    // Getters for the Feed Item In a Hash Map.
    public ArrayList<FeedItem> getAllFeedItems() {
        // Returns the live list, not a copy. Until the first load completes the field is null, and
        // each call returns a new empty list that is not stored.
        if (feedItemHashMap != null) {
            return feedItemHashMap;
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<FeedItem> getNewsFeedItems() {
        if (feedItemNewsHashMap != null) {
            return feedItemNewsHashMap;
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<FeedItem> getContactFeedItems() {
        if (feedItemContactHashMap != null) {
            return feedItemContactHashMap;
        } else {
            return new ArrayList<>();
        }
    }

    public ArrayList<FeedItem> getGalleryFeedItems() {
        if (feedItemGalleryHashMap != null) {
            return feedItemGalleryHashMap;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * position is a month index from 0 to 11; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    public ArrayList<FeedItem> getCalendarFeedItems(int position) {
        if (feedItemCalendarHashMap != null) {
            return feedItemCalendarHashMap[position];
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * No null check here because the constructor and every swap always set these lists.
     */
    public ArrayList<Resource> getResourceFeedItems() {
        return feedItemResourceHashMap;
    }

    public ArrayList<Homework> getHomeworkFeedItems() {
        return feedItemHomeworkHashMap;
    }
}
