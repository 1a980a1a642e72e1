/*
 * Maps the Settings entity, a wide record of app options, to the one SETTINGS table for the
 * greenDAO AbstractDao base class. There are 62 properties: ordinals 0 to 61 in Properties, the
 * same columns in the same order in createTable, statement slots 1 to 62 in bindValues, and cursor
 * indices offset+0 to offset+61 in both readEntity methods, so adding, removing or moving a field
 * means editing all five places in step. Boolean fields are stored as INTEGER 1 or 0, the logo as
 * a BLOB, and any field may be null, which is stored as SQL NULL and read back as null.
 */
package com.d6.lib.daos;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Settings;

/** 
 * DAO for table "SETTINGS".
*/
public class SettingsDao extends AbstractDao<Settings, Long> {

    /**
     * The same name appears quoted in the CREATE and DROP statements below, so renaming the table
     * means changing all three.
     */
    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Primary key; ordinal 0 means it is read at cursor offset+0 and bound at statement slot
         * 1.
         */
        public final static Property Identifier = new Property(0, Long.class, "identifier", true, "IDENTIFIER");
        /**
         * A Long column separate from the key; nothing in this DAO derives it from the identifier
         * or checks it for uniqueness.
         */
        public final static Property Serial = new Property(1, Long.class, "serial", false, "SERIAL");
        public final static Property AppName = new Property(2, String.class, "appName", false, "APP_NAME");
        public final static Property AppType = new Property(3, String.class, "appType", false, "APP_TYPE");
        public final static Property AppUrl = new Property(4, String.class, "appUrl", false, "APP_URL");
        public final static Property AuthUrl = new Property(5, String.class, "authUrl", false, "AUTH_URL");
        /**
         * First of the Boolean fields; every Boolean here is declared INTEGER in createTable and
         * stored as 1 or 0, or NULL when unset.
         */
        public final static Property AdsEnabled = new Property(6, Boolean.class, "adsEnabled", false, "ADS_ENABLED");
        public final static Property PasswordUrl = new Property(7, String.class, "passwordUrl", false, "PASSWORD_URL");
        public final static Property BannersUrl = new Property(8, String.class, "bannersUrl", false, "BANNERS_URL");
        public final static Property ContentUrl = new Property(9, String.class, "contentUrl", false, "CONTENT_URL");
        public final static Property LogosUrl = new Property(10, String.class, "logosUrl", false, "LOGOS_URL");
        public final static Property ClientsUrl = new Property(11, String.class, "clientsUrl", false, "CLIENTS_URL");
        public final static Property DefaultLang = new Property(12, String.class, "defaultLang", false, "DEFAULT_LANG");
        public final static Property DefaultLandingScreen = new Property(13, String.class, "defaultLandingScreen", false, "DEFAULT_LANDING_SCREEN");
        /**
         * Stored as INTEGER with no declared foreign key, so the database keeps whatever number is
         * written, matching row or not.
         */
        public final static Property DefaultCountry = new Property(14, Long.class, "defaultCountry", false, "DEFAULT_COUNTRY");
        public final static Property DefaultRegion = new Property(15, Long.class, "defaultRegion", false, "DEFAULT_REGION");
        /**
         * Kept as free text; the DAO stores whatever string the entity holds without checking its
         * format.
         */
        public final static Property Color = new Property(16, String.class, "color", false, "COLOR");
        public final static Property ClientsEnabled = new Property(17, Boolean.class, "clientsEnabled", false, "CLIENTS_ENABLED");
        public final static Property RegistrationEnabled = new Property(18, Boolean.class, "registrationEnabled", false, "REGISTRATION_ENABLED");
        public final static Property RegistrationSkip = new Property(19, Boolean.class, "registrationSkip", false, "REGISTRATION_SKIP");
        /**
         * One of only two Integer fields; it is read with getInt and kept as a number instead of
         * being compared with 1 as the Boolean fields are.
         */
        public final static Property SubType = new Property(20, Integer.class, "subType", false, "SUB_TYPE");
        public final static Property NewsFeed = new Property(21, Boolean.class, "newsFeed", false, "NEWS_FEED");
        public final static Property NewsEnabled = new Property(22, Boolean.class, "newsEnabled", false, "NEWS_ENABLED");
        public final static Property CalendarFeed = new Property(23, Boolean.class, "calendarFeed", false, "CALENDAR_FEED");
        public final static Property CalendarEnabled = new Property(24, Boolean.class, "calendarEnabled", false, "CALENDAR_ENABLED");
        public final static Property GalleryFeed = new Property(25, Boolean.class, "galleryFeed", false, "GALLERY_FEED");
        public final static Property GalleryEnabled = new Property(26, Boolean.class, "galleryEnabled", false, "GALLERY_ENABLED");
        public final static Property GalleryHiRes = new Property(27, Boolean.class, "galleryHiRes", false, "GALLERY_HI_RES");
        public final static Property GalleryUploads = new Property(28, Boolean.class, "galleryUploads", false, "GALLERY_UPLOADS");
        /**
         * The other Integer field; like subType it keeps its exact stored value, unlike the
         * Boolean columns on either side of it.
         */
        public final static Property GalleryUploadLimit = new Property(29, Integer.class, "galleryUploadLimit", false, "GALLERY_UPLOAD_LIMIT");
        public final static Property VideoFeed = new Property(30, Boolean.class, "videoFeed", false, "VIDEO_FEED");
        public final static Property VideoEnabled = new Property(31, Boolean.class, "videoEnabled", false, "VIDEO_ENABLED");
        public final static Property SoundFeed = new Property(32, Boolean.class, "soundFeed", false, "SOUND_FEED");
        public final static Property SoundEnabled = new Property(33, Boolean.class, "soundEnabled", false, "SOUND_ENABLED");
        public final static Property ResourceFeed = new Property(34, Boolean.class, "resourceFeed", false, "RESOURCE_FEED");
        public final static Property ResourceEnabled = new Property(35, Boolean.class, "resourceEnabled", false, "RESOURCE_ENABLED");
        public final static Property HomeworkFeed = new Property(36, Boolean.class, "homeworkFeed", false, "HOMEWORK_FEED");
        public final static Property HomeworkEnabled = new Property(37, Boolean.class, "homeworkEnabled", false, "HOMEWORK_ENABLED");
        public final static Property ContactFeed = new Property(38, Boolean.class, "contactFeed", false, "CONTACT_FEED");
        public final static Property ContactEnabled = new Property(39, Boolean.class, "contactEnabled", false, "CONTACT_ENABLED");
        public final static Property ChannelEnabled = new Property(40, Boolean.class, "channelEnabled", false, "CHANNEL_ENABLED");
        public final static Property GradeEnabled = new Property(41, Boolean.class, "gradeEnabled", false, "GRADE_ENABLED");
        public final static Property SharingEnabled = new Property(42, Boolean.class, "sharingEnabled", false, "SHARING_ENABLED");
        public final static Property SharingNews = new Property(43, Boolean.class, "sharingNews", false, "SHARING_NEWS");
        public final static Property SharingCalendar = new Property(44, Boolean.class, "sharingCalendar", false, "SHARING_CALENDAR");
        public final static Property SharingGallery = new Property(45, Boolean.class, "sharingGallery", false, "SHARING_GALLERY");
        public final static Property SharingSounds = new Property(46, Boolean.class, "sharingSounds", false, "SHARING_SOUNDS");
        public final static Property SharingResources = new Property(47, Boolean.class, "sharingResources", false, "SHARING_RESOURCES");
        public final static Property SharingHomework = new Property(48, Boolean.class, "sharingHomework", false, "SHARING_HOMEWORK");
        /**
         * The only byte array field, declared BLOB and bound with bindBlob; a null array leaves
         * the column NULL.
         */
        public final static Property ApplicationLogo = new Property(49, byte[].class, "applicationLogo", false, "APPLICATION_LOGO");
        public final static Property UserInfoEnabled = new Property(50, Boolean.class, "userInfoEnabled", false, "USER_INFO_ENABLED");
        public final static Property UserInfoName = new Property(51, Boolean.class, "userInfoName", false, "USER_INFO_NAME");
        public final static Property UserInfoSurname = new Property(52, Boolean.class, "userInfoSurname", false, "USER_INFO_SURNAME");
        public final static Property UserInfoTelHome = new Property(53, Boolean.class, "userInfoTelHome", false, "USER_INFO_TEL_HOME");
        public final static Property UserInfoTelCell = new Property(54, Boolean.class, "userInfoTelCell", false, "USER_INFO_TEL_CELL");
        public final static Property UserInfoTelWork = new Property(55, Boolean.class, "userInfoTelWork", false, "USER_INFO_TEL_WORK");
        public final static Property UserInfoAddress = new Property(56, Boolean.class, "userInfoAddress", false, "USER_INFO_ADDRESS");
        public final static Property UserInfoMedical = new Property(57, Boolean.class, "userInfoMedical", false, "USER_INFO_MEDICAL");
        public final static Property UserInfoChildName = new Property(58, Boolean.class, "userInfoChildName", false, "USER_INFO_CHILD_NAME");
        public final static Property UserInfoChildSurname = new Property(59, Boolean.class, "userInfoChildSurname", false, "USER_INFO_CHILD_SURNAME");
        public final static Property ThirdPartyEnabled = new Property(60, Boolean.class, "thirdPartyEnabled", false, "THIRD_PARTY_ENABLED");
        /**
         * Last field, ordinal 61, so the statement uses slots 1 to 62 and the cursor reads
         * offset+0 to offset+61.
         */
        public final static Property CouponsEnabled = new Property(61, Boolean.class, "couponsEnabled", false, "COUPONS_ENABLED");
    };

    public SettingsDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * This DAO keeps no session reference and does not override attachEntity, so unlike
     * ResourceDao it never stamps a session onto its entities.
     */
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true lets the call run on every start without failing when SETTINGS already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column other than the key carries a NOT NULL or default, which is what lets every
        // unset field be stored as NULL.
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGS' (" + //
                "'IDENTIFIER' INTEGER PRIMARY KEY ," + // 0: identifier
                "'SERIAL' INTEGER," + // 1: serial
                "'APP_NAME' TEXT," + // 2: appName
                "'APP_TYPE' TEXT," + // 3: appType
                "'APP_URL' TEXT," + // 4: appUrl
                "'AUTH_URL' TEXT," + // 5: authUrl
                "'ADS_ENABLED' INTEGER," + // 6: adsEnabled
                "'PASSWORD_URL' TEXT," + // 7: passwordUrl
                "'BANNERS_URL' TEXT," + // 8: bannersUrl
                "'CONTENT_URL' TEXT," + // 9: contentUrl
                "'LOGOS_URL' TEXT," + // 10: logosUrl
                "'CLIENTS_URL' TEXT," + // 11: clientsUrl
                "'DEFAULT_LANG' TEXT," + // 12: defaultLang
                "'DEFAULT_LANDING_SCREEN' TEXT," + // 13: defaultLandingScreen
                "'DEFAULT_COUNTRY' INTEGER," + // 14: defaultCountry
                "'DEFAULT_REGION' INTEGER," + // 15: defaultRegion
                "'COLOR' TEXT," + // 16: color
                "'CLIENTS_ENABLED' INTEGER," + // 17: clientsEnabled
                "'REGISTRATION_ENABLED' INTEGER," + // 18: registrationEnabled
                "'REGISTRATION_SKIP' INTEGER," + // 19: registrationSkip
                "'SUB_TYPE' INTEGER," + // 20: subType
                "'NEWS_FEED' INTEGER," + // 21: newsFeed
                "'NEWS_ENABLED' INTEGER," + // 22: newsEnabled
                "'CALENDAR_FEED' INTEGER," + // 23: calendarFeed
                "'CALENDAR_ENABLED' INTEGER," + // 24: calendarEnabled
                "'GALLERY_FEED' INTEGER," + // 25: galleryFeed
                "'GALLERY_ENABLED' INTEGER," + // 26: galleryEnabled
                "'GALLERY_HI_RES' INTEGER," + // 27: galleryHiRes
                "'GALLERY_UPLOADS' INTEGER," + // 28: galleryUploads
                "'GALLERY_UPLOAD_LIMIT' INTEGER," + // 29: galleryUploadLimit
                "'VIDEO_FEED' INTEGER," + // 30: videoFeed
                "'VIDEO_ENABLED' INTEGER," + // 31: videoEnabled
                "'SOUND_FEED' INTEGER," + // 32: soundFeed
                "'SOUND_ENABLED' INTEGER," + // 33: soundEnabled
                "'RESOURCE_FEED' INTEGER," + // 34: resourceFeed
                "'RESOURCE_ENABLED' INTEGER," + // 35: resourceEnabled
                "'HOMEWORK_FEED' INTEGER," + // 36: homeworkFeed
                "'HOMEWORK_ENABLED' INTEGER," + // 37: homeworkEnabled
                "'CONTACT_FEED' INTEGER," + // 38: contactFeed
                "'CONTACT_ENABLED' INTEGER," + // 39: contactEnabled
                "'CHANNEL_ENABLED' INTEGER," + // 40: channelEnabled
                "'GRADE_ENABLED' INTEGER," + // 41: gradeEnabled
                "'SHARING_ENABLED' INTEGER," + // 42: sharingEnabled
                "'SHARING_NEWS' INTEGER," + // 43: sharingNews
                "'SHARING_CALENDAR' INTEGER," + // 44: sharingCalendar
                "'SHARING_GALLERY' INTEGER," + // 45: sharingGallery
                "'SHARING_SOUNDS' INTEGER," + // 46: sharingSounds
                "'SHARING_RESOURCES' INTEGER," + // 47: sharingResources
                "'SHARING_HOMEWORK' INTEGER," + // 48: sharingHomework
                "'APPLICATION_LOGO' BLOB," + // 49: applicationLogo
                "'USER_INFO_ENABLED' INTEGER," + // 50: userInfoEnabled
                "'USER_INFO_NAME' INTEGER," + // 51: userInfoName
                "'USER_INFO_SURNAME' INTEGER," + // 52: userInfoSurname
                "'USER_INFO_TEL_HOME' INTEGER," + // 53: userInfoTelHome
                "'USER_INFO_TEL_CELL' INTEGER," + // 54: userInfoTelCell
                "'USER_INFO_TEL_WORK' INTEGER," + // 55: userInfoTelWork
                "'USER_INFO_ADDRESS' INTEGER," + // 56: userInfoAddress
                "'USER_INFO_MEDICAL' INTEGER," + // 57: userInfoMedical
                "'USER_INFO_CHILD_NAME' INTEGER," + // 58: userInfoChildName
                "'USER_INFO_CHILD_SURNAME' INTEGER," + // 59: userInfoChildSurname
                "'THIRD_PARTY_ENABLED' INTEGER," + // 60: thirdPartyEnabled
                "'COUPONS_ENABLED' INTEGER);"); // 61: couponsEnabled
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing SETTINGS table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Settings entity) {
        // The insert statement is reused across rows, so clearing is needed: without it a field
        // left null below would keep the value bound for the previous row.
        stmt.clearBindings();
 
        // A null identifier leaves slot 1 as NULL, so SQLite assigns the INTEGER PRIMARY KEY and
        // updateKeyAfterInsert stores it back into the entity.
        Long identifier = entity.getIdentifier();
        if (identifier != null) {
            stmt.bindLong(1, identifier);
        }
 
        // Each slot number is the Properties ordinal plus one, because SQLiteStatement bindings
        // start at 1: serial has ordinal 1 and goes to slot 2.
        Long serial = entity.getSerial();
        if (serial != null) {
            stmt.bindLong(2, serial);
        }
 
        // Only a null string is skipped; any other value is bound as text exactly as the entity
        // holds it.
        String appName = entity.getAppName();
        if (appName != null) {
            stmt.bindString(3, appName);
        }
 
        String appType = entity.getAppType();
        if (appType != null) {
            stmt.bindString(4, appType);
        }
 
        String appUrl = entity.getAppUrl();
        if (appUrl != null) {
            stmt.bindString(5, appUrl);
        }
 
        String authUrl = entity.getAuthUrl();
        if (authUrl != null) {
            stmt.bindString(6, authUrl);
        }
 
        Boolean adsEnabled = entity.getAdsEnabled();
        if (adsEnabled != null) {
            // true binds 1 and false binds 0, while null skips the bind and leaves NULL, so the
            // column keeps all three states across a save and load.
            stmt.bindLong(7, adsEnabled ? 1l: 0l);
        }
 
        String passwordUrl = entity.getPasswordUrl();
        if (passwordUrl != null) {
            stmt.bindString(8, passwordUrl);
        }
 
        String bannersUrl = entity.getBannersUrl();
        if (bannersUrl != null) {
            stmt.bindString(9, bannersUrl);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(10, contentUrl);
        }
 
        String logosUrl = entity.getLogosUrl();
        if (logosUrl != null) {
            stmt.bindString(11, logosUrl);
        }
 
        String clientsUrl = entity.getClientsUrl();
        if (clientsUrl != null) {
            stmt.bindString(12, clientsUrl);
        }
 
        // The URL and name strings in slots 3 to 14 all follow the same pattern: bound as given
        // when set, NULL otherwise.
        String defaultLang = entity.getDefaultLang();
        if (defaultLang != null) {
            stmt.bindString(13, defaultLang);
        }
 
        String defaultLandingScreen = entity.getDefaultLandingScreen();
        if (defaultLandingScreen != null) {
            stmt.bindString(14, defaultLandingScreen);
        }
 
        Long defaultCountry = entity.getDefaultCountry();
        if (defaultCountry != null) {
            // Longs bind directly without conversion; defaultCountry has ordinal 14 and so uses
            // slot 15, defaultRegion ordinal 15 and slot 16.
            stmt.bindLong(15, defaultCountry);
        }
 
        Long defaultRegion = entity.getDefaultRegion();
        if (defaultRegion != null) {
            stmt.bindLong(16, defaultRegion);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(17, color);
        }
 
        // clientsEnabled, registrationEnabled and registrationSkip take slots 18 to 20, directly
        // after color in slot 17.
        Boolean clientsEnabled = entity.getClientsEnabled();
        if (clientsEnabled != null) {
            stmt.bindLong(18, clientsEnabled ? 1l: 0l);
        }
 
        Boolean registrationEnabled = entity.getRegistrationEnabled();
        if (registrationEnabled != null) {
            stmt.bindLong(19, registrationEnabled ? 1l: 0l);
        }
 
        Boolean registrationSkip = entity.getRegistrationSkip();
        if (registrationSkip != null) {
            stmt.bindLong(20, registrationSkip ? 1l: 0l);
        }
 
        Integer subType = entity.getSubType();
        if (subType != null) {
            // subType is an Integer widened to long by bindLong, so a value of 4 is stored as the
            // INTEGER 4 and later read back as 4.
            stmt.bindLong(21, subType);
        }
 
        // The feature flags from newsFeed in slot 22 to homeworkEnabled in slot 38 come in feed
        // and enabled pairs in Properties order, with galleryHiRes, galleryUploads and the upload
        // limit placed between galleryEnabled and videoFeed.
        Boolean newsFeed = entity.getNewsFeed();
        if (newsFeed != null) {
            stmt.bindLong(22, newsFeed ? 1l: 0l);
        }
 
        Boolean newsEnabled = entity.getNewsEnabled();
        if (newsEnabled != null) {
            stmt.bindLong(23, newsEnabled ? 1l: 0l);
        }
 
        Boolean calendarFeed = entity.getCalendarFeed();
        if (calendarFeed != null) {
            stmt.bindLong(24, calendarFeed ? 1l: 0l);
        }
 
        Boolean calendarEnabled = entity.getCalendarEnabled();
        if (calendarEnabled != null) {
            stmt.bindLong(25, calendarEnabled ? 1l: 0l);
        }
 
        Boolean galleryFeed = entity.getGalleryFeed();
        if (galleryFeed != null) {
            stmt.bindLong(26, galleryFeed ? 1l: 0l);
        }
 
        Boolean galleryEnabled = entity.getGalleryEnabled();
        if (galleryEnabled != null) {
            stmt.bindLong(27, galleryEnabled ? 1l: 0l);
        }
 
        Boolean galleryHiRes = entity.getGalleryHiRes();
        if (galleryHiRes != null) {
            stmt.bindLong(28, galleryHiRes ? 1l: 0l);
        }
 
        Boolean galleryUploads = entity.getGalleryUploads();
        if (galleryUploads != null) {
            stmt.bindLong(29, galleryUploads ? 1l: 0l);
        }
 
        Integer galleryUploadLimit = entity.getGalleryUploadLimit();
        if (galleryUploadLimit != null) {
            // The upload limit binds its number as is, so 25 is stored as 25, unlike the Booleans
            // around it, which only ever bind 0 or 1.
            stmt.bindLong(30, galleryUploadLimit);
        }
 
        Boolean videoFeed = entity.getVideoFeed();
        if (videoFeed != null) {
            stmt.bindLong(31, videoFeed ? 1l: 0l);
        }
 
        Boolean videoEnabled = entity.getVideoEnabled();
        if (videoEnabled != null) {
            stmt.bindLong(32, videoEnabled ? 1l: 0l);
        }
 
        Boolean soundFeed = entity.getSoundFeed();
        if (soundFeed != null) {
            stmt.bindLong(33, soundFeed ? 1l: 0l);
        }
 
        Boolean soundEnabled = entity.getSoundEnabled();
        if (soundEnabled != null) {
            stmt.bindLong(34, soundEnabled ? 1l: 0l);
        }
 
        Boolean resourceFeed = entity.getResourceFeed();
        if (resourceFeed != null) {
            stmt.bindLong(35, resourceFeed ? 1l: 0l);
        }
 
        Boolean resourceEnabled = entity.getResourceEnabled();
        if (resourceEnabled != null) {
            stmt.bindLong(36, resourceEnabled ? 1l: 0l);
        }
 
        Boolean homeworkFeed = entity.getHomeworkFeed();
        if (homeworkFeed != null) {
            stmt.bindLong(37, homeworkFeed ? 1l: 0l);
        }
 
        Boolean homeworkEnabled = entity.getHomeworkEnabled();
        if (homeworkEnabled != null) {
            stmt.bindLong(38, homeworkEnabled ? 1l: 0l);
        }
 
        Boolean contactFeed = entity.getContactFeed();
        if (contactFeed != null) {
            // contactFeed, contactEnabled, channelEnabled and gradeEnabled take slots 39 to 42,
            // ordinals 38 to 41 plus one.
            stmt.bindLong(39, contactFeed ? 1l: 0l);
        }
 
        Boolean contactEnabled = entity.getContactEnabled();
        if (contactEnabled != null) {
            stmt.bindLong(40, contactEnabled ? 1l: 0l);
        }
 
        Boolean channelEnabled = entity.getChannelEnabled();
        if (channelEnabled != null) {
            stmt.bindLong(41, channelEnabled ? 1l: 0l);
        }
 
        Boolean gradeEnabled = entity.getGradeEnabled();
        if (gradeEnabled != null) {
            stmt.bindLong(42, gradeEnabled ? 1l: 0l);
        }
 
        Boolean sharingEnabled = entity.getSharingEnabled();
        if (sharingEnabled != null) {
            // The sharing flags occupy slots 43 to 49 in Properties order, sharingEnabled first
            // and sharingHomework last.
            stmt.bindLong(43, sharingEnabled ? 1l: 0l);
        }
 
        Boolean sharingNews = entity.getSharingNews();
        if (sharingNews != null) {
            stmt.bindLong(44, sharingNews ? 1l: 0l);
        }
 
        Boolean sharingCalendar = entity.getSharingCalendar();
        if (sharingCalendar != null) {
            stmt.bindLong(45, sharingCalendar ? 1l: 0l);
        }
 
        Boolean sharingGallery = entity.getSharingGallery();
        if (sharingGallery != null) {
            stmt.bindLong(46, sharingGallery ? 1l: 0l);
        }
 
        Boolean sharingSounds = entity.getSharingSounds();
        if (sharingSounds != null) {
            stmt.bindLong(47, sharingSounds ? 1l: 0l);
        }
 
        Boolean sharingResources = entity.getSharingResources();
        if (sharingResources != null) {
            stmt.bindLong(48, sharingResources ? 1l: 0l);
        }
 
        Boolean sharingHomework = entity.getSharingHomework();
        if (sharingHomework != null) {
            stmt.bindLong(49, sharingHomework ? 1l: 0l);
        }
 
        byte[] applicationLogo = entity.getApplicationLogo();
        if (applicationLogo != null) {
            // The logo bytes go to slot 50, ordinal 49, as a BLOB; a null array is left unbound
            // and reads back as null.
            stmt.bindBlob(50, applicationLogo);
        }
 
        Boolean userInfoEnabled = entity.getUserInfoEnabled();
        if (userInfoEnabled != null) {
            // The user info flags fill slots 51 to 60, from userInfoEnabled at ordinal 50 to
            // userInfoChildSurname at ordinal 59.
            stmt.bindLong(51, userInfoEnabled ? 1l: 0l);
        }
 
        Boolean userInfoName = entity.getUserInfoName();
        if (userInfoName != null) {
            stmt.bindLong(52, userInfoName ? 1l: 0l);
        }
 
        Boolean userInfoSurname = entity.getUserInfoSurname();
        if (userInfoSurname != null) {
            stmt.bindLong(53, userInfoSurname ? 1l: 0l);
        }
 
        Boolean userInfoTelHome = entity.getUserInfoTelHome();
        if (userInfoTelHome != null) {
            stmt.bindLong(54, userInfoTelHome ? 1l: 0l);
        }
 
        Boolean userInfoTelCell = entity.getUserInfoTelCell();
        if (userInfoTelCell != null) {
            stmt.bindLong(55, userInfoTelCell ? 1l: 0l);
        }
 
        Boolean userInfoTelWork = entity.getUserInfoTelWork();
        if (userInfoTelWork != null) {
            stmt.bindLong(56, userInfoTelWork ? 1l: 0l);
        }
 
        Boolean userInfoAddress = entity.getUserInfoAddress();
        if (userInfoAddress != null) {
            stmt.bindLong(57, userInfoAddress ? 1l: 0l);
        }
 
        Boolean userInfoMedical = entity.getUserInfoMedical();
        if (userInfoMedical != null) {
            stmt.bindLong(58, userInfoMedical ? 1l: 0l);
        }
 
        Boolean userInfoChildName = entity.getUserInfoChildName();
        if (userInfoChildName != null) {
            stmt.bindLong(59, userInfoChildName ? 1l: 0l);
        }
 
        Boolean userInfoChildSurname = entity.getUserInfoChildSurname();
        if (userInfoChildSurname != null) {
            stmt.bindLong(60, userInfoChildSurname ? 1l: 0l);
        }
 
        Boolean thirdPartyEnabled = entity.getThirdPartyEnabled();
        if (thirdPartyEnabled != null) {
            // thirdPartyEnabled has ordinal 60 and so uses slot 61, leaving only couponsEnabled
            // after it.
            stmt.bindLong(61, thirdPartyEnabled ? 1l: 0l);
        }
 
        Boolean couponsEnabled = entity.getCouponsEnabled();
        if (couponsEnabled != null) {
            // Slot 62 is the last one and matches the 62nd column, COUPONS_ENABLED, at ordinal 61.
            stmt.bindLong(62, couponsEnabled ? 1l: 0l);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset+0, the position of ordinal 0; a NULL key gives null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        // Fields are passed to the constructor in ordinal order, so the argument list, the
        // Properties ordinals and the column order must all agree; swapping two Boolean arguments
        // would still compile but load each value into the other's field.
        Settings entity = new Settings( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // identifier
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // serial
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // appName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // appType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // appUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // authUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) == 1, // adsEnabled
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // passwordUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bannersUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // contentUrl
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // logosUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // clientsUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // defaultLang
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // defaultLandingScreen
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // defaultCountry
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // defaultRegion
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // color
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) == 1, // clientsEnabled
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) == 1, // registrationEnabled
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) == 1, // registrationSkip
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // subType
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) == 1, // newsFeed
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) == 1, // newsEnabled
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) == 1, // calendarFeed
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24) == 1, // calendarEnabled
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25) == 1, // galleryFeed
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) == 1, // galleryEnabled
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) == 1, // galleryHiRes
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28) == 1, // galleryUploads
            cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29), // galleryUploadLimit
            cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30) == 1, // videoFeed
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31) == 1, // videoEnabled
            cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32) == 1, // soundFeed
            cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33) == 1, // soundEnabled
            cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34) == 1, // resourceFeed
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35) == 1, // resourceEnabled
            cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36) == 1, // homeworkFeed
            cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37) == 1, // homeworkEnabled
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38) == 1, // contactFeed
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39) == 1, // contactEnabled
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40) == 1, // channelEnabled
            cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41) == 1, // gradeEnabled
            cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42) == 1, // sharingEnabled
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43) == 1, // sharingNews
            cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44) == 1, // sharingCalendar
            cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45) == 1, // sharingGallery
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46) == 1, // sharingSounds
            cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47) == 1, // sharingResources
            cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48) == 1, // sharingHomework
            cursor.isNull(offset + 49) ? null : cursor.getBlob(offset + 49), // applicationLogo
            cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50) == 1, // userInfoEnabled
            cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51) == 1, // userInfoName
            cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52) == 1, // userInfoSurname
            cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53) == 1, // userInfoTelHome
            cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54) == 1, // userInfoTelCell
            cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55) == 1, // userInfoTelWork
            cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56) == 1, // userInfoAddress
            cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57) == 1, // userInfoMedical
            cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58) == 1, // userInfoChildName
            cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59) == 1, // userInfoChildSurname
            cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60) == 1, // thirdPartyEnabled
            cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61) == 1 // couponsEnabled
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        // Refreshes an existing object from the row, overwriting every field, so values set in
        // memory but never saved are replaced by the stored ones.
        entity.setIdentifier(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSerial(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        // The text fields appName through authUrl sit at offsets 2 to 5, one below their bind
        // slots 3 to 6 because cursor indices start at 0.
        entity.setAppName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAppType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAppUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setAuthUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // Boolean columns read as true only when the stored value is exactly 1: 1 gives true, 0
        // gives false, and any other number, say 2 written outside this DAO, also gives false.
        entity.setAdsEnabled(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) == 1);
        entity.setPasswordUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBannersUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContentUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLogosUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setClientsUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDefaultLang(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDefaultLandingScreen(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        // Long columns keep the full 64-bit value because they are read with getLong rather than
        // getInt.
        entity.setDefaultCountry(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setDefaultRegion(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setColor(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // clientsEnabled to registrationSkip are read at offsets 17 to 19, matching bind slots 18
        // to 20.
        entity.setClientsEnabled(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) == 1);
        entity.setRegistrationEnabled(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) == 1);
        entity.setRegistrationSkip(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) == 1);
        // subType is read with getInt and kept as a number, so stored 4 comes back as 4 rather
        // than being tested against 1.
        entity.setSubType(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setNewsFeed(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21) == 1);
        entity.setNewsEnabled(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22) == 1);
        entity.setCalendarFeed(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23) == 1);
        entity.setCalendarEnabled(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24) == 1);
        entity.setGalleryFeed(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25) == 1);
        entity.setGalleryEnabled(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26) == 1);
        entity.setGalleryHiRes(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27) == 1);
        entity.setGalleryUploads(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28) == 1);
        // galleryUploadLimit, ordinal 29, likewise keeps its stored number; it is the only Integer
        // among ordinals 21 to 48, all others there being Boolean.
        entity.setGalleryUploadLimit(cursor.isNull(offset + 29) ? null : cursor.getInt(offset + 29));
        entity.setVideoFeed(cursor.isNull(offset + 30) ? null : cursor.getInt(offset + 30) == 1);
        entity.setVideoEnabled(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31) == 1);
        entity.setSoundFeed(cursor.isNull(offset + 32) ? null : cursor.getInt(offset + 32) == 1);
        entity.setSoundEnabled(cursor.isNull(offset + 33) ? null : cursor.getInt(offset + 33) == 1);
        entity.setResourceFeed(cursor.isNull(offset + 34) ? null : cursor.getInt(offset + 34) == 1);
        entity.setResourceEnabled(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35) == 1);
        entity.setHomeworkFeed(cursor.isNull(offset + 36) ? null : cursor.getInt(offset + 36) == 1);
        entity.setHomeworkEnabled(cursor.isNull(offset + 37) ? null : cursor.getInt(offset + 37) == 1);
        entity.setContactFeed(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38) == 1);
        entity.setContactEnabled(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39) == 1);
        entity.setChannelEnabled(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40) == 1);
        entity.setGradeEnabled(cursor.isNull(offset + 41) ? null : cursor.getInt(offset + 41) == 1);
        // The sharing flags are read at offsets 42 to 48, each one below the slot used to bind it.
        entity.setSharingEnabled(cursor.isNull(offset + 42) ? null : cursor.getInt(offset + 42) == 1);
        entity.setSharingNews(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43) == 1);
        entity.setSharingCalendar(cursor.isNull(offset + 44) ? null : cursor.getInt(offset + 44) == 1);
        entity.setSharingGallery(cursor.isNull(offset + 45) ? null : cursor.getInt(offset + 45) == 1);
        entity.setSharingSounds(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46) == 1);
        entity.setSharingResources(cursor.isNull(offset + 47) ? null : cursor.getInt(offset + 47) == 1);
        entity.setSharingHomework(cursor.isNull(offset + 48) ? null : cursor.getInt(offset + 48) == 1);
        // The logo is read with getBlob at offset+49; a NULL column gives null rather than an
        // empty array.
        entity.setApplicationLogo(cursor.isNull(offset + 49) ? null : cursor.getBlob(offset + 49));
        // The user info flags are read at offsets 50 to 59, the same ordinals that bindValues
        // turns into slots 51 to 60.
        entity.setUserInfoEnabled(cursor.isNull(offset + 50) ? null : cursor.getInt(offset + 50) == 1);
        entity.setUserInfoName(cursor.isNull(offset + 51) ? null : cursor.getInt(offset + 51) == 1);
        entity.setUserInfoSurname(cursor.isNull(offset + 52) ? null : cursor.getInt(offset + 52) == 1);
        entity.setUserInfoTelHome(cursor.isNull(offset + 53) ? null : cursor.getInt(offset + 53) == 1);
        entity.setUserInfoTelCell(cursor.isNull(offset + 54) ? null : cursor.getInt(offset + 54) == 1);
        entity.setUserInfoTelWork(cursor.isNull(offset + 55) ? null : cursor.getInt(offset + 55) == 1);
        entity.setUserInfoAddress(cursor.isNull(offset + 56) ? null : cursor.getInt(offset + 56) == 1);
        entity.setUserInfoMedical(cursor.isNull(offset + 57) ? null : cursor.getInt(offset + 57) == 1);
        entity.setUserInfoChildName(cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58) == 1);
        entity.setUserInfoChildSurname(cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59) == 1);
        entity.setThirdPartyEnabled(cursor.isNull(offset + 60) ? null : cursor.getInt(offset + 60) == 1);
        // couponsEnabled at offset+61 is the last column read, matching the last slot, 62, in
        // bindValues.
        entity.setCouponsEnabled(cursor.isNull(offset + 61) ? null : cursor.getInt(offset + 61) == 1);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Settings entity, long rowId) {
        // The row id from the insert becomes the identifier; for an INTEGER PRIMARY KEY it equals
        // the key, so a Settings row inserted without one into an empty table gets 1.
        entity.setIdentifier(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Settings entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getIdentifier();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returns true because Settings exposes a setter for every field, which the in-place
        // readEntity and updateKeyAfterInsert above rely on.
        return true;
    }
    
}
