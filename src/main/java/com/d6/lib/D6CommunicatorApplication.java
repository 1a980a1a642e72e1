package com.d6.lib;

import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.d6.lib.daos.DaoMaster;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.utils.Lang;
import com.d6.lib.utils.SharedPreferencesManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import za.co.evberia.pay.sdk.ClientInformation;
import za.co.evberia.pay.sdk.EvberiaPay;

/**
 * Holds the process-wide state: the database session, the Volley queue and image loader, the
 * loaded settings and the language used for the server-sent strings.
 */
public class D6CommunicatorApplication extends Application {

    /**
     * Name of the app's database file.
     */
    public static final String DATABASE_NAME = "d6school";

    private DaoSession daoSession;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    /**
     * The row with identifier 0, as sent by settings.php.
     */
    private Settings globalSettings;

    /**
     * The settings the screens use: the global row, or in a single-school build (or with a school
     * chosen in the side menu) the stored settings of that school once they exist.
     */
    private Settings applicationSettings;

    /**
     * Language code the Strings table is read in, for example "en".
     */
    private String language;

    private boolean loading = false;

    @Override
    public void onCreate() {
        super.onCreate();

        language = Lang.encodeLang(SharedPreferencesManager.getInstance(this).getBootLanguage());
        // The installation id that user_update and the subscription requests send; nothing else sets it.
        if (SharedPreferencesManager.getInstance(this).getInstallationId().isEmpty()) {
            SharedPreferencesManager.getInstance(this).setInstallationId(java.util.UUID.randomUUID().toString());
        }

        FirebaseApp.initializeApp(this);
        Fresco.initialize(this);
        EvberiaPay.init(new ClientInformation(getString(R.string.evberia_client_id),
                getString(R.string.evberia_client_secret)), this);

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DATABASE_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = new ImageLoader(getRequestQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> cache = new LruCache<>(40);

                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }

    /**
     * Reads the stored settings again. In a single-school build the school's own row (its
     * identifier is the feed id) replaces the global one once it is stored; in a multi-school
     * build, the row of the school chosen in the side menu does.
     */
    public void loadGlobalSettings() {
        globalSettings = daoSession.getSettingsDao().load(0L);
        applicationSettings = globalSettings;

        if (globalSettings != null && !globalSettings.getClientsEnabled()) {
            List<UserFeed> userFeeds = daoSession.getUserFeedDao().queryBuilder()
                    .where(UserFeedDao.Properties.Active.eq(true)).list();
            if (!userFeeds.isEmpty()) {
                Settings schoolSettings = daoSession.getSettingsDao().load(userFeeds.get(0).getIdentifier());
                if (schoolSettings != null) {
                    applicationSettings = schoolSettings;
                }
            }
        } else if (globalSettings != null) {
            // A school chosen in the side menu brings its own settings (its tabs and custom tabs, its strings).
            Long selectedFeedId = SharedPreferencesManager.getInstance(this).getSelectedFeedId();
            Settings schoolSettings = selectedFeedId == -1 ? null : daoSession.getSettingsDao().load(selectedFeedId);
            if (schoolSettings != null) {
                applicationSettings = schoolSettings;
            }
        }
    }

    /**
     * Null until settings.php has answered once.
     */
    public Settings getApplicationSettings() {
        if (applicationSettings == null || (isSingleSchool() && applicationSettings.getIdentifier() == 0)) {
            loadGlobalSettings();
        }
        return applicationSettings;
    }

    /**
     * A build with the school list switched off (clients.enabled false) serves one school.
     */
    public boolean isSingleSchool() {
        if (globalSettings == null) {
            loadGlobalSettings();
        }
        return globalSettings != null && !globalSettings.getClientsEnabled();
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean hasString(String key) {
        return findString(key) != null;
    }

    /**
     * The server-sent text for key in the current language; the key itself when none is stored.
     */
    public String getString(String key) {
        Strings string = findString(key);
        return string != null ? string.getValue() : key;
    }

    /**
     * A row of the current school wins over a global one (feed id 0); among equal rows the newest.
     */
    private Strings findString(String key) {
        Settings settings = getApplicationSettings();
        long feedId = settings != null ? settings.getIdentifier() : 0L;

        List<Strings> strings = daoSession.getStringsDao().queryBuilder()
                .where(StringsDao.Properties.Key.eq(key),
                        StringsDao.Properties.Language.eq(language),
                        StringsDao.Properties.FeedId.in(0L, feedId))
                .orderDesc(StringsDao.Properties.FeedId)
                .orderRaw("T.ROWID DESC")
                .limit(1)
                .list();
        return strings.isEmpty() ? null : strings.get(0);
    }

    public static void logExceptionToCrashlytics(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
