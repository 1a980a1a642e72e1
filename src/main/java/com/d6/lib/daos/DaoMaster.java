/*
 * Defines the database schema at version 52 and opens it. The static helpers create or drop the
 * entity tables through each DAO's createTable and dropTable. The constructor registers every DAO
 * class so the base class can build the per-DAO configuration map, and newSession hands that map
 * and the database to a DaoSession. OpenHelper creates all tables on a fresh database, and
 * DevOpenHelper brings an older one forward by running step-by-step migrations in version order.
 */
package com.d6.lib.daos;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper, which calls onCreate for a new database and onUpgrade when the
     * stored version is lower. Raising it for a schema change needs a matching case and migration
     * step in onUpgrade.
     */
    public static final int SCHEMA_VERSION = 52;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // Forty tables are created in this order, each by its DAO's createTable with the same
        // ifNotExists flag.
        ChannelDao.createTable(db, ifNotExists);
        GradeDao.createTable(db, ifNotExists);
        FeedChannelDao.createTable(db, ifNotExists);
        FeedGradesDao.createTable(db, ifNotExists);
        FeedDao.createTable(db, ifNotExists);
        UserFeedDao.createTable(db, ifNotExists);
        FeedItemDao.createTable(db, ifNotExists);
        RegionDao.createTable(db, ifNotExists);
        CountryDao.createTable(db, ifNotExists);
        ChannelLocaleDao.createTable(db, ifNotExists);
        GradeLocaleDao.createTable(db, ifNotExists);
        NewsLocaleDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        CalendarLocaleDao.createTable(db, ifNotExists);
        CalendarDao.createTable(db, ifNotExists);
        AlertLocaleDao.createTable(db, ifNotExists);
        AlertDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        ResourceCategoryDao.createTable(db, ifNotExists);
        ResourceCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryLocaleDao.createTable(db, ifNotExists);
        GalleryDao.createTable(db, ifNotExists);
        GalleryCategoryLocaleDao.createTable(db, ifNotExists);
        GalleryCategoryDao.createTable(db, ifNotExists);
        HomeworkCategoryLocaleDao.createTable(db, ifNotExists);
        HomeworkLocaleDao.createTable(db, ifNotExists);
        HomeworkDao.createTable(db, ifNotExists);
        HomeworkCategoryDao.createTable(db, ifNotExists);
        ResourceLocaleDao.createTable(db, ifNotExists);
        ResourceDao.createTable(db, ifNotExists);
        ChildDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
        TabDao.createTable(db, ifNotExists);
        LangDao.createTable(db, ifNotExists);
        StringsDao.createTable(db, ifNotExists);
        CustomTabDao.createTable(db, ifNotExists);
        CalendarREDao.createTable(db, ifNotExists);
        ArticleDao.createTable(db, ifNotExists);
        SubscriptionLocaleDao.createTable(db, ifNotExists);
        SubscriptionDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Each call passes the same ifExists flag; with false, any listed table that is absent
        // makes execSQL throw.
        ChannelDao.dropTable(db, ifExists);
        GradeDao.dropTable(db, ifExists);
        FeedChannelDao.dropTable(db, ifExists);
        FeedGradesDao.dropTable(db, ifExists);
        FeedDao.dropTable(db, ifExists);
        UserFeedDao.dropTable(db, ifExists);
        FeedItemDao.dropTable(db, ifExists);
        RegionDao.dropTable(db, ifExists);
        CountryDao.dropTable(db, ifExists);
        ChannelLocaleDao.dropTable(db, ifExists);
        GradeLocaleDao.dropTable(db, ifExists);
        NewsLocaleDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        CalendarLocaleDao.dropTable(db, ifExists);
        CalendarDao.dropTable(db, ifExists);
        AlertLocaleDao.dropTable(db, ifExists);
        AlertDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        ResourceCategoryDao.dropTable(db, ifExists);
        ResourceCategoryLocaleDao.dropTable(db, ifExists);
        GalleryLocaleDao.dropTable(db, ifExists);
        GalleryDao.dropTable(db, ifExists);
        GalleryCategoryLocaleDao.dropTable(db, ifExists);
        GalleryCategoryDao.dropTable(db, ifExists);
        HomeworkCategoryLocaleDao.dropTable(db, ifExists);
        HomeworkLocaleDao.dropTable(db, ifExists);
        HomeworkDao.dropTable(db, ifExists);
        HomeworkCategoryDao.dropTable(db, ifExists);
        ResourceLocaleDao.dropTable(db, ifExists);
        ResourceDao.dropTable(db, ifExists);
        ChildDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
        TabDao.dropTable(db, ifExists);
        LangDao.dropTable(db, ifExists);
        StringsDao.dropTable(db, ifExists);
        CustomTabDao.dropTable(db, ifExists);
        CalendarREDao.dropTable(db, ifExists);
        ArticleDao.dropTable(db, ifExists);
    }
    
    /**
     * Fixes the schema version for every subclass and leaves onUpgrade to them.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only on a database that has no schema
            // yet; a table that already existed would make creation throw.
            createAllTables(db, false);
        }
    }
    
    /**
     * Upgrades by applying migrations in place rather than recreating tables, so rows already
     * stored remain.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");

            // Cases fall through so every later migration runs in order.
            switch (oldVersion) {
                // Example: an oldVersion of 49 enters at case 49 and runs the 49-to-50, 50-to-51
                // and 51-to-52 steps. An oldVersion below 46 or above 51 matches no case and
                // changes nothing.
                case 46:
                    migrateFrom46To47(db);
                case 47:
                    migrateFrom47To48(db);
                case 48:
                    migrateFrom48To49(db);
                case 49:
                    migrateFrom49To50(db);
                case 50:
                    migrateFrom50To51(db);
                case 51:
                    migrateFrom51To52(db);
            }

        }

        /**
         * ADD COLUMN with a DEFAULT gives rows already in SETTINGS and CUSTOM_TAB that default in
         * the new column.
         */
        private void migrateFrom46To47(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'THIRD_PARTY_ENABLED' INTEGER DEFAULT(9)");
            db.execSQL("ALTER TABLE SETTINGS ADD COLUMN 'COUPONS_ENABLED' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE CUSTOM_TAB  ADD COLUMN 'PARAMS' STRING DEFAULT('')");
        }

        private void migrateFrom47To48(SQLiteDatabase db) {
            // Passing true makes creation do nothing if the table is already there, so this step
            // does not fail on a table that exists.
            CalendarREDao.createTable(db, true);
        }

        private void migrateFrom48To49(SQLiteDatabase db) {
            // Rows already in FEED get 0 in the new column.
            db.execSQL("ALTER TABLE FEED ADD COLUMN 'AUTHENTICATED' INTEGER DEFAULT(0)");
        }

        private void migrateFrom49To50(SQLiteDatabase db) {
            // Creates the table described by ArticleDao; with ifNotExists true an existing table
            // is left as it is.
            ArticleDao.createTable(db, true);
        }

        private void migrateFrom50To51(SQLiteDatabase db) {
            // Both tables are created with ifNotExists true, like the other table-adding steps.
            SubscriptionDao.createTable(db, true);
            SubscriptionLocaleDao.createTable(db, true);
        }

        private void migrateFrom51To52(SQLiteDatabase db) {
            // SQLite takes one column per ADD COLUMN statement, hence ten separate calls. In rows
            // already stored, columns declared without DEFAULT read as NULL and the rest as 0.
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'TITLE' TEXT");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'TOKEN' TEXT");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'IMAGE_URL' TEXT");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'SECURE' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'LANG' TEXT");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'DEFAULT_LANG' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'COUNTRY_ID' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'PROVINCE_ID' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'SELECTED' INTEGER DEFAULT(0)");
            db.execSQL("ALTER TABLE USER_FEED ADD COLUMN 'AUTHENTICATED' INTEGER DEFAULT(0)");
        }
    }

    /**
     * Registration order matches createAllTables. Each registered class gets its own DaoConfig in
     * daoConfigMap, which newSession passes to every session.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ChannelDao.class);
        registerDaoClass(GradeDao.class);
        registerDaoClass(FeedChannelDao.class);
        registerDaoClass(FeedGradesDao.class);
        registerDaoClass(FeedDao.class);
        registerDaoClass(UserFeedDao.class);
        registerDaoClass(FeedItemDao.class);
        registerDaoClass(RegionDao.class);
        registerDaoClass(CountryDao.class);
        registerDaoClass(ChannelLocaleDao.class);
        registerDaoClass(GradeLocaleDao.class);
        registerDaoClass(NewsLocaleDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(CalendarLocaleDao.class);
        registerDaoClass(CalendarDao.class);
        registerDaoClass(AlertLocaleDao.class);
        registerDaoClass(AlertDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(ResourceCategoryDao.class);
        registerDaoClass(ResourceCategoryLocaleDao.class);
        registerDaoClass(GalleryLocaleDao.class);
        registerDaoClass(GalleryDao.class);
        registerDaoClass(GalleryCategoryLocaleDao.class);
        registerDaoClass(GalleryCategoryDao.class);
        registerDaoClass(HomeworkCategoryLocaleDao.class);
        registerDaoClass(HomeworkLocaleDao.class);
        registerDaoClass(HomeworkDao.class);
        registerDaoClass(HomeworkCategoryDao.class);
        registerDaoClass(ResourceLocaleDao.class);
        registerDaoClass(ResourceDao.class);
        registerDaoClass(ChildDao.class);
        registerDaoClass(SettingsDao.class);
        registerDaoClass(TabDao.class);
        registerDaoClass(LangDao.class);
        registerDaoClass(StringsDao.class);
        registerDaoClass(CustomTabDao.class);
        registerDaoClass(CalendarREDao.class);
        registerDaoClass(ArticleDao.class);
        registerDaoClass(SubscriptionLocaleDao.class);
        registerDaoClass(SubscriptionDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Defaults to the session-wide identity scope, so within one session a row loaded twice
        // maps to a single entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example IdentityScopeType.None to turn
        // off entity caching.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
