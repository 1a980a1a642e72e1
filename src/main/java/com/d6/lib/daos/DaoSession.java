/*
 * Holds one DAO for each of 40 entity types, all working on one SQLiteDatabase, and hands them out
 * through getters. The constructor takes a map of base DaoConfig objects keyed by DAO class and
 * clones each one, so this session gets its own identity scope, the per-type cache of entities
 * already loaded by key. It then builds every DAO on its clone with this session and registers it
 * under its entity class, so the generic methods of AbstractDaoSession can find the right DAO for
 * an object. clear() empties those caches, and the getters return the same DAO instances for the
 * session's whole life. Several sessions built from one map keep separate caches.
 */
package com.d6.lib.daos;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import com.d6.lib.models.Channel;
import com.d6.lib.models.Grade;
import com.d6.lib.models.FeedChannel;
import com.d6.lib.models.FeedGrades;
import com.d6.lib.models.Feed;
import com.d6.lib.models.UserFeed;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Region;
import com.d6.lib.models.Country;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.models.NewsLocale;
import com.d6.lib.models.News;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.AlertLocale;
import com.d6.lib.models.Alert;
import com.d6.lib.models.Contact;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.models.GalleryLocale;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.HomeworkCategoryLocale;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkCategory;
import com.d6.lib.models.ResourceLocale;
import com.d6.lib.models.Resource;
import com.d6.lib.models.Child;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Tab;
import com.d6.lib.models.Lang;
import com.d6.lib.models.Strings;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.Article;
import com.d6.lib.models.SubscriptionLocale;
import com.d6.lib.models.Subscription;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each assigned once in the constructor; each holds its table's metadata
     * plus this session's identity scope, and clear() reaches the scopes through these fields.
     */
    private final DaoConfig channelDaoConfig;
    private final DaoConfig gradeDaoConfig;
    private final DaoConfig feedChannelDaoConfig;
    private final DaoConfig feedGradesDaoConfig;
    private final DaoConfig feedDaoConfig;
    private final DaoConfig userFeedDaoConfig;
    private final DaoConfig feedItemDaoConfig;
    private final DaoConfig regionDaoConfig;
    private final DaoConfig countryDaoConfig;
    private final DaoConfig channelLocaleDaoConfig;
    private final DaoConfig gradeLocaleDaoConfig;
    private final DaoConfig newsLocaleDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig calendarLocaleDaoConfig;
    private final DaoConfig calendarDaoConfig;
    private final DaoConfig alertLocaleDaoConfig;
    private final DaoConfig alertDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig resourceCategoryDaoConfig;
    private final DaoConfig resourceCategoryLocaleDaoConfig;
    private final DaoConfig galleryLocaleDaoConfig;
    private final DaoConfig galleryDaoConfig;
    private final DaoConfig galleryCategoryLocaleDaoConfig;
    private final DaoConfig galleryCategoryDaoConfig;
    private final DaoConfig homeworkCategoryLocaleDaoConfig;
    private final DaoConfig homeworkLocaleDaoConfig;
    private final DaoConfig homeworkDaoConfig;
    private final DaoConfig homeworkCategoryDaoConfig;
    private final DaoConfig resourceLocaleDaoConfig;
    private final DaoConfig resourceDaoConfig;
    private final DaoConfig childDaoConfig;
    private final DaoConfig settingsDaoConfig;
    private final DaoConfig tabDaoConfig;
    private final DaoConfig langDaoConfig;
    private final DaoConfig stringsDaoConfig;
    private final DaoConfig customTabDaoConfig;
    private final DaoConfig calendarREDaoConfig;
    private final DaoConfig articleDaoConfig;
    private final DaoConfig subscriptionLocaleDaoConfig;
    private final DaoConfig subscriptionDaoConfig;

    /**
     * Built once in the constructor and never replaced; every caller that goes through this
     * session uses the same DAO, and the same cache, for a given entity type.
     */
    private final ChannelDao channelDao;
    private final GradeDao gradeDao;
    private final FeedChannelDao feedChannelDao;
    private final FeedGradesDao feedGradesDao;
    private final FeedDao feedDao;
    private final UserFeedDao userFeedDao;
    private final FeedItemDao feedItemDao;
    private final RegionDao regionDao;
    private final CountryDao countryDao;
    private final ChannelLocaleDao channelLocaleDao;
    private final GradeLocaleDao gradeLocaleDao;
    private final NewsLocaleDao newsLocaleDao;
    private final NewsDao newsDao;
    private final CalendarLocaleDao calendarLocaleDao;
    private final CalendarDao calendarDao;
    private final AlertLocaleDao alertLocaleDao;
    private final AlertDao alertDao;
    private final ContactDao contactDao;
    private final ResourceCategoryDao resourceCategoryDao;
    private final ResourceCategoryLocaleDao resourceCategoryLocaleDao;
    private final GalleryLocaleDao galleryLocaleDao;
    private final GalleryDao galleryDao;
    private final GalleryCategoryLocaleDao galleryCategoryLocaleDao;
    private final GalleryCategoryDao galleryCategoryDao;
    private final HomeworkCategoryLocaleDao homeworkCategoryLocaleDao;
    private final HomeworkLocaleDao homeworkLocaleDao;
    private final HomeworkDao homeworkDao;
    private final HomeworkCategoryDao homeworkCategoryDao;
    private final ResourceLocaleDao resourceLocaleDao;
    private final ResourceDao resourceDao;
    private final ChildDao childDao;
    private final SettingsDao settingsDao;
    private final TabDao tabDao;
    private final LangDao langDao;
    private final StringsDao stringsDao;
    private final CustomTabDao customTabDao;
    private final CalendarREDao calendarREDao;
    private final ArticleDao articleDao;
    private final SubscriptionLocaleDao subscriptionLocaleDao;
    private final SubscriptionDao subscriptionDao;

    /**
     * type sets the caching policy for every config, so all 40 DAOs of one session cache alike;
     * daoConfigMap must hold an entry for each DAO class, because a missing one makes get return
     * null and the following clone throw NullPointerException.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The clone keeps the shared map's config unchanged: initIdentityScope then attaches a
        // scope to this session's copy only, so two sessions from the same map each hold their own
        // Channel objects for the same key.
        channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        // When type asks for a session scope, loading the same key twice through this DAO returns
        // the very same object; when it asks for none, each load builds a new one.
        channelDaoConfig.initIdentityScope(type);

        gradeDaoConfig = daoConfigMap.get(GradeDao.class).clone();
        gradeDaoConfig.initIdentityScope(type);

        feedChannelDaoConfig = daoConfigMap.get(FeedChannelDao.class).clone();
        feedChannelDaoConfig.initIdentityScope(type);

        feedGradesDaoConfig = daoConfigMap.get(FeedGradesDao.class).clone();
        feedGradesDaoConfig.initIdentityScope(type);

        feedDaoConfig = daoConfigMap.get(FeedDao.class).clone();
        feedDaoConfig.initIdentityScope(type);

        userFeedDaoConfig = daoConfigMap.get(UserFeedDao.class).clone();
        userFeedDaoConfig.initIdentityScope(type);

        feedItemDaoConfig = daoConfigMap.get(FeedItemDao.class).clone();
        feedItemDaoConfig.initIdentityScope(type);

        regionDaoConfig = daoConfigMap.get(RegionDao.class).clone();
        regionDaoConfig.initIdentityScope(type);

        // Country's config differs from the others only in its table; its DAO is the one below
        // that keeps the session.
        countryDaoConfig = daoConfigMap.get(CountryDao.class).clone();
        countryDaoConfig.initIdentityScope(type);

        channelLocaleDaoConfig = daoConfigMap.get(ChannelLocaleDao.class).clone();
        channelLocaleDaoConfig.initIdentityScope(type);

        gradeLocaleDaoConfig = daoConfigMap.get(GradeLocaleDao.class).clone();
        gradeLocaleDaoConfig.initIdentityScope(type);

        newsLocaleDaoConfig = daoConfigMap.get(NewsLocaleDao.class).clone();
        newsLocaleDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        calendarLocaleDaoConfig = daoConfigMap.get(CalendarLocaleDao.class).clone();
        calendarLocaleDaoConfig.initIdentityScope(type);

        calendarDaoConfig = daoConfigMap.get(CalendarDao.class).clone();
        calendarDaoConfig.initIdentityScope(type);

        alertLocaleDaoConfig = daoConfigMap.get(AlertLocaleDao.class).clone();
        alertLocaleDaoConfig.initIdentityScope(type);

        alertDaoConfig = daoConfigMap.get(AlertDao.class).clone();
        alertDaoConfig.initIdentityScope(type);

        // Contact's table uses IDENTIFIER, not _id, as its key column, and the config built here
        // carries that table's metadata.
        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        resourceCategoryDaoConfig = daoConfigMap.get(ResourceCategoryDao.class).clone();
        resourceCategoryDaoConfig.initIdentityScope(type);

        resourceCategoryLocaleDaoConfig = daoConfigMap.get(ResourceCategoryLocaleDao.class).clone();
        resourceCategoryLocaleDaoConfig.initIdentityScope(type);

        galleryLocaleDaoConfig = daoConfigMap.get(GalleryLocaleDao.class).clone();
        galleryLocaleDaoConfig.initIdentityScope(type);

        galleryDaoConfig = daoConfigMap.get(GalleryDao.class).clone();
        galleryDaoConfig.initIdentityScope(type);

        galleryCategoryLocaleDaoConfig = daoConfigMap.get(GalleryCategoryLocaleDao.class).clone();
        galleryCategoryLocaleDaoConfig.initIdentityScope(type);

        galleryCategoryDaoConfig = daoConfigMap.get(GalleryCategoryDao.class).clone();
        galleryCategoryDaoConfig.initIdentityScope(type);

        homeworkCategoryLocaleDaoConfig = daoConfigMap.get(HomeworkCategoryLocaleDao.class).clone();
        homeworkCategoryLocaleDaoConfig.initIdentityScope(type);

        homeworkLocaleDaoConfig = daoConfigMap.get(HomeworkLocaleDao.class).clone();
        homeworkLocaleDaoConfig.initIdentityScope(type);

        homeworkDaoConfig = daoConfigMap.get(HomeworkDao.class).clone();
        homeworkDaoConfig.initIdentityScope(type);

        homeworkCategoryDaoConfig = daoConfigMap.get(HomeworkCategoryDao.class).clone();
        homeworkCategoryDaoConfig.initIdentityScope(type);

        resourceLocaleDaoConfig = daoConfigMap.get(ResourceLocaleDao.class).clone();
        resourceLocaleDaoConfig.initIdentityScope(type);

        resourceDaoConfig = daoConfigMap.get(ResourceDao.class).clone();
        resourceDaoConfig.initIdentityScope(type);

        childDaoConfig = daoConfigMap.get(ChildDao.class).clone();
        childDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        tabDaoConfig = daoConfigMap.get(TabDao.class).clone();
        tabDaoConfig.initIdentityScope(type);

        langDaoConfig = daoConfigMap.get(LangDao.class).clone();
        langDaoConfig.initIdentityScope(type);

        stringsDaoConfig = daoConfigMap.get(StringsDao.class).clone();
        stringsDaoConfig.initIdentityScope(type);

        // CustomTab's table uses AUTOINCREMENT ids, so a key once used never comes back, even
        // after its row is deleted.
        customTabDaoConfig = daoConfigMap.get(CustomTabDao.class).clone();
        customTabDaoConfig.initIdentityScope(type);

        calendarREDaoConfig = daoConfigMap.get(CalendarREDao.class).clone();
        calendarREDaoConfig.initIdentityScope(type);

        articleDaoConfig = daoConfigMap.get(ArticleDao.class).clone();
        articleDaoConfig.initIdentityScope(type);

        subscriptionLocaleDaoConfig = daoConfigMap.get(SubscriptionLocaleDao.class).clone();
        subscriptionLocaleDaoConfig.initIdentityScope(type);

        // Every config is cloned and scoped before any DAO is built, so each DAO starts with its
        // cache already in place.
        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);

        // Passing this hands each DAO the session while the constructor is still running; at that
        // moment the fields for DAOs later in this list, and every registration, are not yet set.
        channelDao = new ChannelDao(channelDaoConfig, this);
        gradeDao = new GradeDao(gradeDaoConfig, this);
        feedChannelDao = new FeedChannelDao(feedChannelDaoConfig, this);
        feedGradesDao = new FeedGradesDao(feedGradesDaoConfig, this);
        feedDao = new FeedDao(feedDaoConfig, this);
        userFeedDao = new UserFeedDao(userFeedDaoConfig, this);
        feedItemDao = new FeedItemDao(feedItemDaoConfig, this);
        regionDao = new RegionDao(regionDaoConfig, this);
        // CountryDao keeps this reference and sets it on each Country it attaches, so those
        // entities point back to this session.
        countryDao = new CountryDao(countryDaoConfig, this);
        channelLocaleDao = new ChannelLocaleDao(channelLocaleDaoConfig, this);
        gradeLocaleDao = new GradeLocaleDao(gradeLocaleDaoConfig, this);
        newsLocaleDao = new NewsLocaleDao(newsLocaleDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        calendarLocaleDao = new CalendarLocaleDao(calendarLocaleDaoConfig, this);
        calendarDao = new CalendarDao(calendarDaoConfig, this);
        alertLocaleDao = new AlertLocaleDao(alertLocaleDaoConfig, this);
        alertDao = new AlertDao(alertDaoConfig, this);
        // ContactDao passes the session only to its base class and keeps no field of its own for
        // it.
        contactDao = new ContactDao(contactDaoConfig, this);
        resourceCategoryDao = new ResourceCategoryDao(resourceCategoryDaoConfig, this);
        resourceCategoryLocaleDao = new ResourceCategoryLocaleDao(resourceCategoryLocaleDaoConfig, this);
        galleryLocaleDao = new GalleryLocaleDao(galleryLocaleDaoConfig, this);
        galleryDao = new GalleryDao(galleryDaoConfig, this);
        galleryCategoryLocaleDao = new GalleryCategoryLocaleDao(galleryCategoryLocaleDaoConfig, this);
        galleryCategoryDao = new GalleryCategoryDao(galleryCategoryDaoConfig, this);
        homeworkCategoryLocaleDao = new HomeworkCategoryLocaleDao(homeworkCategoryLocaleDaoConfig, this);
        homeworkLocaleDao = new HomeworkLocaleDao(homeworkLocaleDaoConfig, this);
        homeworkDao = new HomeworkDao(homeworkDaoConfig, this);
        homeworkCategoryDao = new HomeworkCategoryDao(homeworkCategoryDaoConfig, this);
        resourceLocaleDao = new ResourceLocaleDao(resourceLocaleDaoConfig, this);
        resourceDao = new ResourceDao(resourceDaoConfig, this);
        childDao = new ChildDao(childDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);
        tabDao = new TabDao(tabDaoConfig, this);
        langDao = new LangDao(langDaoConfig, this);
        stringsDao = new StringsDao(stringsDaoConfig, this);
        // CustomTabDao, like ContactDao, hands the session only to AbstractDao.
        customTabDao = new CustomTabDao(customTabDaoConfig, this);
        calendarREDao = new CalendarREDao(calendarREDaoConfig, this);
        articleDao = new ArticleDao(articleDaoConfig, this);
        subscriptionLocaleDao = new SubscriptionLocaleDao(subscriptionLocaleDaoConfig, this);
        // After this line all 40 DAO fields are set, and none is reassigned later.
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);

        // Registration maps an entity class to its DAO, so the base class's entity-typed
        // operations send an object to the right DAO; a class not registered here has no DAO to
        // route to.
        registerDao(Channel.class, channelDao);
        registerDao(Grade.class, gradeDao);
        registerDao(FeedChannel.class, feedChannelDao);
        registerDao(FeedGrades.class, feedGradesDao);
        registerDao(Feed.class, feedDao);
        registerDao(UserFeed.class, userFeedDao);
        registerDao(FeedItem.class, feedItemDao);
        registerDao(Region.class, regionDao);
        // Country objects passed to the session's generic methods reach countryDao, which then
        // attaches this session to them.
        registerDao(Country.class, countryDao);
        registerDao(ChannelLocale.class, channelLocaleDao);
        registerDao(GradeLocale.class, gradeLocaleDao);
        registerDao(NewsLocale.class, newsLocaleDao);
        registerDao(News.class, newsDao);
        registerDao(CalendarLocale.class, calendarLocaleDao);
        registerDao(Calendar.class, calendarDao);
        registerDao(AlertLocale.class, alertLocaleDao);
        registerDao(Alert.class, alertDao);
        // Contact objects go to contactDao, whose key is the IDENTIFIER row id.
        registerDao(Contact.class, contactDao);
        registerDao(ResourceCategory.class, resourceCategoryDao);
        registerDao(ResourceCategoryLocale.class, resourceCategoryLocaleDao);
        registerDao(GalleryLocale.class, galleryLocaleDao);
        registerDao(Gallery.class, galleryDao);
        registerDao(GalleryCategoryLocale.class, galleryCategoryLocaleDao);
        registerDao(GalleryCategory.class, galleryCategoryDao);
        registerDao(HomeworkCategoryLocale.class, homeworkCategoryLocaleDao);
        registerDao(HomeworkLocale.class, homeworkLocaleDao);
        registerDao(Homework.class, homeworkDao);
        registerDao(HomeworkCategory.class, homeworkCategoryDao);
        registerDao(ResourceLocale.class, resourceLocaleDao);
        registerDao(Resource.class, resourceDao);
        registerDao(Child.class, childDao);
        registerDao(Settings.class, settingsDao);
        registerDao(Tab.class, tabDao);
        registerDao(Lang.class, langDao);
        registerDao(Strings.class, stringsDao);
        // CustomTab objects go to customTabDao.
        registerDao(CustomTab.class, customTabDao);
        registerDao(CalendarRE.class, calendarREDao);
        registerDao(Article.class, articleDao);
        registerDao(SubscriptionLocale.class, subscriptionLocaleDao);
        // Last of 40 registrations, one for each DAO field, so every entity class built above can
        // be routed.
        registerDao(Subscription.class, subscriptionDao);
    }
    
    /**
     * Empties every identity scope, so the next load of any entity reads its row again and builds
     * a new object instead of returning a cached one; database rows, and objects callers already
     * hold, are left as they are.
     */
    public void clear() {
        // These scopes belong to this session's cloned configs, so clearing them leaves the caches
        // of other sessions built from the same map untouched.
        channelDaoConfig.getIdentityScope().clear();
        gradeDaoConfig.getIdentityScope().clear();
        feedChannelDaoConfig.getIdentityScope().clear();
        feedGradesDaoConfig.getIdentityScope().clear();
        feedDaoConfig.getIdentityScope().clear();
        userFeedDaoConfig.getIdentityScope().clear();
        feedItemDaoConfig.getIdentityScope().clear();
        regionDaoConfig.getIdentityScope().clear();
        countryDaoConfig.getIdentityScope().clear();
        channelLocaleDaoConfig.getIdentityScope().clear();
        gradeLocaleDaoConfig.getIdentityScope().clear();
        newsLocaleDaoConfig.getIdentityScope().clear();
        newsDaoConfig.getIdentityScope().clear();
        calendarLocaleDaoConfig.getIdentityScope().clear();
        calendarDaoConfig.getIdentityScope().clear();
        alertLocaleDaoConfig.getIdentityScope().clear();
        alertDaoConfig.getIdentityScope().clear();
        // After this, a Contact loaded earlier and still held elsewhere is no longer the object
        // this DAO returns for that key.
        contactDaoConfig.getIdentityScope().clear();
        resourceCategoryDaoConfig.getIdentityScope().clear();
        resourceCategoryLocaleDaoConfig.getIdentityScope().clear();
        galleryLocaleDaoConfig.getIdentityScope().clear();
        galleryDaoConfig.getIdentityScope().clear();
        galleryCategoryLocaleDaoConfig.getIdentityScope().clear();
        galleryCategoryDaoConfig.getIdentityScope().clear();
        homeworkCategoryLocaleDaoConfig.getIdentityScope().clear();
        homeworkLocaleDaoConfig.getIdentityScope().clear();
        homeworkDaoConfig.getIdentityScope().clear();
        homeworkCategoryDaoConfig.getIdentityScope().clear();
        resourceLocaleDaoConfig.getIdentityScope().clear();
        resourceDaoConfig.getIdentityScope().clear();
        childDaoConfig.getIdentityScope().clear();
        settingsDaoConfig.getIdentityScope().clear();
        tabDaoConfig.getIdentityScope().clear();
        langDaoConfig.getIdentityScope().clear();
        stringsDaoConfig.getIdentityScope().clear();
        customTabDaoConfig.getIdentityScope().clear();
        calendarREDaoConfig.getIdentityScope().clear();
        articleDaoConfig.getIdentityScope().clear();
        subscriptionLocaleDaoConfig.getIdentityScope().clear();
        // Last of the 40 scopes; a config added to this class must also be cleared here, or its
        // cache would survive clear().
        subscriptionDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO built in the constructor; nothing is created lazily, and after
     * construction none returns null.
     */
    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public GradeDao getGradeDao() {
        return gradeDao;
    }

    public FeedChannelDao getFeedChannelDao() {
        return feedChannelDao;
    }

    public FeedGradesDao getFeedGradesDao() {
        return feedGradesDao;
    }

    public FeedDao getFeedDao() {
        return feedDao;
    }

    public UserFeedDao getUserFeedDao() {
        return userFeedDao;
    }

    public FeedItemDao getFeedItemDao() {
        return feedItemDao;
    }

    public RegionDao getRegionDao() {
        return regionDao;
    }

    /**
     * The CountryDao returned here stamps this session onto every Country it attaches.
     */
    public CountryDao getCountryDao() {
        return countryDao;
    }

    public ChannelLocaleDao getChannelLocaleDao() {
        return channelLocaleDao;
    }

    public GradeLocaleDao getGradeLocaleDao() {
        return gradeLocaleDao;
    }

    public NewsLocaleDao getNewsLocaleDao() {
        return newsLocaleDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public CalendarLocaleDao getCalendarLocaleDao() {
        return calendarLocaleDao;
    }

    public CalendarDao getCalendarDao() {
        return calendarDao;
    }

    public AlertLocaleDao getAlertLocaleDao() {
        return alertLocaleDao;
    }

    public AlertDao getAlertDao() {
        return alertDao;
    }

    /**
     * The returned ContactDao shares this session's database and Contact cache with every other
     * caller of this getter.
     */
    public ContactDao getContactDao() {
        return contactDao;
    }

    public ResourceCategoryDao getResourceCategoryDao() {
        return resourceCategoryDao;
    }

    public ResourceCategoryLocaleDao getResourceCategoryLocaleDao() {
        return resourceCategoryLocaleDao;
    }

    public GalleryLocaleDao getGalleryLocaleDao() {
        return galleryLocaleDao;
    }

    public GalleryDao getGalleryDao() {
        return galleryDao;
    }

    public GalleryCategoryLocaleDao getGalleryCategoryLocaleDao() {
        return galleryCategoryLocaleDao;
    }

    public GalleryCategoryDao getGalleryCategoryDao() {
        return galleryCategoryDao;
    }

    public HomeworkCategoryLocaleDao getHomeworkCategoryLocaleDao() {
        return homeworkCategoryLocaleDao;
    }

    public HomeworkLocaleDao getHomeworkLocaleDao() {
        return homeworkLocaleDao;
    }

    public HomeworkDao getHomeworkDao() {
        return homeworkDao;
    }

    public HomeworkCategoryDao getHomeworkCategoryDao() {
        return homeworkCategoryDao;
    }

    public ResourceLocaleDao getResourceLocaleDao() {
        return resourceLocaleDao;
    }

    public ResourceDao getResourceDao() {
        return resourceDao;
    }

    public ChildDao getChildDao() {
        return childDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

    public TabDao getTabDao() {
        return tabDao;
    }

    public LangDao getLangDao() {
        return langDao;
    }

    public StringsDao getStringsDao() {
        return stringsDao;
    }

    /**
     * Returns the DAO for the CUSTOM_TAB table, whose keys the database assigns on insert.
     */
    public CustomTabDao getCustomTabDao() {
        return customTabDao;
    }

    public CalendarREDao getCalendarREDao() {
        return calendarREDao;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

    public SubscriptionLocaleDao getSubscriptionLocaleDao() {
        return subscriptionLocaleDao;
    }

    /**
     * Like the other getters, this hands out the session-wide instance, so its cache is the one
     * clear() empties.
     */
    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

}
