/*
 * Holds one application's configuration as a Serializable value object: identifiers, service URLs,
 * locale and region defaults, a colour string, encoded logo bytes, and a long list of Boolean
 * feature, sharing and user-info flags. Every field is a nullable reference type, and every setter
 * stores exactly what it is given, null included. Every Boolean getter turns a null field into
 * false, getAppType and getDefaultLandingScreen turn null into an empty string, and all other
 * getters return the field as stored, so callers must still null-check those. Instances come from
 * the no-argument, identifier-only, all-fields or copy constructor, and getLogoDrawable decodes
 * the stored logo bytes into a drawable on demand.
 */
package com.d6.lib.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;

public class Settings implements Serializable {
    /**
     * Returned raw by getIdentifier, so it may be null, and unboxing it to long without a check
     * would throw.
     */
    private Long identifier;
    /**
     * Returned raw by getSerial; nothing in this class derives, checks or relates it to the
     * identifier.
     */
    private Long serial;
	private String appName;
    /**
     * Unlike most String fields here, reading this through getAppType never yields null, because a
     * null value is reported as an empty string.
     */
    private String appType;
    /**
     * The URL fields are stored and returned without any check or null default, so each may be
     * null or any string at all.
     */
    private String appUrl;
    private String authUrl;
    /**
     * Like every Boolean field here it can hold null, false or true, but its getter collapses null
     * into false, so callers only ever see two states.
     */
    private Boolean adsEnabled;
    private String passwordUrl;
    private String bannersUrl;
    private String contentUrl;
    private String logosUrl;
    private String clientsUrl;
    private String defaultLang;
    private String defaultLandingScreen;
    /**
     * Country and region are numeric values returned raw; a null means nothing was stored and is
     * not replaced by zero.
     */
    private Long defaultCountry;
    private Long defaultRegion;
    /**
     * Kept as text; nothing in this class parses or validates it, so whatever format was stored
     * reaches callers unchanged.
     */
    private String color;

    /**
     * Read through getters that default to false, so a settings object built without these values
     * reports clients and registration as false.
     */
    private Boolean clientsEnabled;
    private Boolean registrationEnabled;
    private Boolean registrationSkip;

    /**
     * Sections come in pairs of a Feed flag and an Enabled flag; each getter reads only its own
     * field, so one being true says nothing about the other.
     */
    private Boolean newsFeed;
    private Boolean newsEnabled;
    private Boolean calendarFeed;
    private Boolean calendarEnabled;
    private Boolean galleryFeed;
    private Boolean galleryEnabled;
    private Boolean galleryHiRes;
    private Boolean galleryUploads;
    /**
     * The only Integer among the gallery settings; unlike the flags beside it,
     * getGalleryUploadLimit passes null through, so a missing limit reaches callers as null, not
     * zero.
     */
    private Integer galleryUploadLimit;
    private Boolean videoFeed;
    private Boolean videoEnabled;
    private Boolean soundFeed;
    private Boolean soundEnabled;
    private Boolean resourceFeed;
    private Boolean resourceEnabled;
    private Boolean homeworkFeed;
    private Boolean homeworkEnabled;
    private Boolean contactFeed;
    private Boolean contactEnabled;
    private Boolean channelEnabled;
    private Boolean gradeEnabled;
    private Boolean sharingEnabled;
    /**
     * The per-section sharing flags are read independently of sharingEnabled; getSharingNews can
     * return true while getSharingEnabled returns false, because no getter combines them.
     */
    private Boolean sharingNews;
    private Boolean sharingCalendar;
    private Boolean sharingGallery;
    private Boolean sharingSounds;
    private Boolean sharingResources;
    private Boolean sharingHomework;

    /**
     * Encoded image bytes decoded by getLogoDrawable; the getter, setter and copy constructor all
     * pass this same array reference around rather than a copy of its contents.
     */
    private byte[] applicationLogo;

    /**
     * User-info flags; each getter reports false when its field is null, so an unset flag reads
     * exactly like one set to false.
     */
    private Boolean userInfoEnabled;
    private Boolean userInfoName;
    private Boolean userInfoSurname;
    private Boolean userInfoTelHome;
    private Boolean userInfoTelCell;
    private Boolean userInfoTelWork;
    private Boolean userInfoAddress;
    private Boolean userInfoMedical;
    private Boolean userInfoChildName;
    private Boolean userInfoChildSurname;
    private Boolean couponsEnabled;
    private Boolean thirdPartyEnabled;

    /**
     * Declared last but passed to the all-fields constructor right after registrationSkip;
     * getSubType returns it raw, so it can be null.
     */
    private Integer subType;
	
	/**
	 * Leaves every field null, so Boolean getters answer false, getAppType and
	 * getDefaultLandingScreen answer an empty string, and the remaining getters answer null until
	 * setters are called.
	 */
	public Settings() {
	}
	
	/**
	 * Sets only the identifier; every other field stays null and reads through its getter with the
	 * same defaults as after the no-argument constructor.
	 */
	public Settings(Long identifier) {
		this.identifier = identifier;
	}
	
	/**
	 * Takes one argument per field, but not in declaration order: subType comes after
	 * registrationSkip, and thirdPartyEnabled precedes couponsEnabled at the end. Since long runs
	 * of neighbouring parameters share the Boolean type, a swapped argument still compiles, so
	 * callers must match this order exactly.
	 */
	public Settings(Long identifier, Long serial, String appName, String appType, String appUrl,
                    String authUrl, Boolean adsEnabled, String passwordUrl, String bannersUrl,
                    String contentUrl, String logosUrl, String clientsUrl, String defaultLang,
                    String defaultLandingScreen, Long defaultCountry, Long defaultRegion, String color,
                    Boolean clientsEnabled, Boolean registrationEnabled, Boolean registrationSkip,
                    Integer subType, Boolean newsFeed, Boolean newsEnabled, Boolean calendarFeed,
                    Boolean calendarEnabled, Boolean galleryFeed, Boolean galleryEnabled,
                    Boolean galleryHiRes, Boolean galleryUploads, Integer galleryUploadLimit,
                    Boolean videoFeed, Boolean videoEnabled, Boolean soundFeed, Boolean soundEnabled,
                    Boolean resourceFeed, Boolean resourceEnabled, Boolean homeworkFeed,
                    Boolean homeworkEnabled, Boolean contactFeed, Boolean contactEnabled,
                    Boolean channelEnabled, Boolean gradeEnabled, Boolean sharingEnabled,
                    Boolean sharingNews, Boolean sharingCalendar, Boolean sharingGallery,
                    Boolean sharingSounds, Boolean sharingResources, Boolean sharingHomework,
                    byte[] applicationLogo, Boolean userInfoEnabled, Boolean userInfoName,
                    Boolean userInfoSurname, Boolean userInfoTelHome, Boolean userInfoTelCell,
                    Boolean userInfoTelWork, Boolean userInfoAddress, Boolean userInfoMedical,
                    Boolean userInfoChildName, Boolean userInfoChildSurname,
                    Boolean thirdPartyEnabled, Boolean couponsEnabled) {
        // No value is validated or defaulted here; null parameters stay null in the fields and
        // only get their false or empty-string defaults when read through a getter.
        this.identifier = identifier;
        this.serial = serial;
        this.appName = appName;
        this.appType = appType;
        this.appUrl = appUrl;
        this.authUrl = authUrl;
        this.adsEnabled = adsEnabled;
        this.passwordUrl = passwordUrl;
        this.bannersUrl = bannersUrl;
        this.contentUrl = contentUrl;
        this.logosUrl = logosUrl;
        this.clientsUrl = clientsUrl;
        this.defaultLang = defaultLang;
        this.defaultLandingScreen = defaultLandingScreen;
        this.defaultCountry = defaultCountry;
        this.defaultRegion = defaultRegion;
        this.color = color;
        this.clientsEnabled = clientsEnabled;
        this.registrationEnabled = registrationEnabled;
        this.registrationSkip = registrationSkip;
        this.subType = subType;
        this.newsFeed = newsFeed;
        this.newsEnabled = newsEnabled;
        this.calendarFeed = calendarFeed;
        this.calendarEnabled = calendarEnabled;
        this.galleryFeed = galleryFeed;
        this.galleryEnabled = galleryEnabled;
        this.galleryHiRes = galleryHiRes;
        this.galleryUploads = galleryUploads;
        this.galleryUploadLimit = galleryUploadLimit;
        this.videoFeed = videoFeed;
        this.videoEnabled = videoEnabled;
        this.soundFeed = soundFeed;
        this.soundEnabled = soundEnabled;
        this.resourceFeed = resourceFeed;
        this.resourceEnabled = resourceEnabled;
        this.homeworkFeed = homeworkFeed;
        this.homeworkEnabled = homeworkEnabled;
        this.contactFeed = contactFeed;
        this.contactEnabled = contactEnabled;
        this.channelEnabled = channelEnabled;
        this.gradeEnabled = gradeEnabled;
        this.sharingEnabled = sharingEnabled;
        this.sharingNews = sharingNews;
        this.sharingCalendar = sharingCalendar;
        this.sharingGallery = sharingGallery;
        this.sharingSounds = sharingSounds;
        this.sharingResources = sharingResources;
        this.sharingHomework = sharingHomework;
        this.applicationLogo = applicationLogo;
        this.userInfoEnabled = userInfoEnabled;
        this.userInfoName = userInfoName;
        this.userInfoSurname = userInfoSurname;
        this.userInfoTelHome = userInfoTelHome;
        this.userInfoTelCell = userInfoTelCell;
        this.userInfoTelWork = userInfoTelWork;
        this.userInfoAddress = userInfoAddress;
        this.userInfoMedical = userInfoMedical;
        this.userInfoChildName = userInfoChildName;
        this.userInfoChildSurname = userInfoChildSurname;
        this.thirdPartyEnabled = thirdPartyEnabled;
        this.couponsEnabled = couponsEnabled;
	}
	
	public Long getIdentifier() {
		return this.identifier;
	}
	
	/**
	 * Accepts null; no check ties the identifier to the serial or to any other field.
	 */
	public void setIdentifier(Long identifier) {
		this.identifier = identifier;
	}

    public Long getSerial() {
        return this.serial;
    }

    public void setSerial(Long serial) {
        this.serial = serial;
    }

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	/**
	 * Returns an empty string for a null field, so callers can call string methods directly; for
	 * example, after new Settings(5L) this returns "" rather than null.
	 */
	public String getAppType() {
		if (appType == null) {
			return "";
		}
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}
	
	public String getAppUrl() {
		return appUrl;
	}
	
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	
	public String getAuthUrl() {
		return authUrl;
	}
	
	public void setAuthUrl(String authUrl) {
		this.authUrl = authUrl;
	}

    /**
     * Maps a null field to false, so the result is never null and can be unboxed directly; the
     * same null-to-false rule is used by every Boolean getter below.
     */
    public Boolean getAdsEnabled() {
        return adsEnabled == null ? false : adsEnabled;
    }

    /**
     * Storing null is allowed and makes the getter report false; only the copy constructor, which
     * reads fields directly, still carries the null across.
     */
    public void setAdsEnabled(Boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public String getPasswordUrl() {
        return passwordUrl;
    }

    public void setPasswordUrl(String passwordUrl) {
        this.passwordUrl = passwordUrl;
    }

    public String getBannersUrl() {
        return bannersUrl;
    }

    public void setBannersUrl(String bannersUrl) {
        this.bannersUrl = bannersUrl;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public String getLogosUrl() {
        return logosUrl;
    }

    public void setLogosUrl(String logosUrl) {
        this.logosUrl = logosUrl;
    }

    public String getClientsUrl() {
        return clientsUrl;
    }

    public void setClientsUrl(String clientsUrl) {
        this.clientsUrl = clientsUrl;
    }

    public String getDefaultLang() {
        return defaultLang;
    }

    public void setDefaultLang(String defaultLang) {
        this.defaultLang = defaultLang;
    }

    /**
     * Same null-to-empty-string rule as getAppType, so an unset landing screen reads as "" and
     * callers need an isEmpty check rather than a null check.
     */
    public String getDefaultLandingScreen() {
        return defaultLandingScreen == null ? "" : defaultLandingScreen;
    }

    public void setDefaultLandingScreen(String defaultLandingScreen) {
        this.defaultLandingScreen = defaultLandingScreen;
    }

    public Long getDefaultCountry() {
        return defaultCountry;
    }

    public void setDefaultCountry(Long defaultCountry) {
        this.defaultCountry = defaultCountry;
    }

    public Long getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(Long defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Boolean getClientsEnabled() {
        return clientsEnabled == null ? false : clientsEnabled;
    }

    public void setClientsEnabled(Boolean clientsEnabled) {
        this.clientsEnabled = clientsEnabled;
    }

    public Boolean getRegistrationEnabled() {
        return registrationEnabled == null ? false : registrationEnabled;
    }

    public void setRegistrationEnabled(Boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public Boolean getRegistrationSkip() {
        return registrationSkip == null ? false : registrationSkip;
    }

    public void setRegistrationSkip(Boolean registrationSkip) {
        this.registrationSkip = registrationSkip;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public Boolean getNewsFeed() {
        return newsFeed == null ? false : newsFeed;
    }

    public void setNewsFeed(Boolean newsFeed) {
        this.newsFeed = newsFeed;
    }

    public Boolean getNewsEnabled() {
        return newsEnabled == null ? false : newsEnabled;
    }

    public void setNewsEnabled(Boolean newsEnabled) {
        this.newsEnabled = newsEnabled;
    }

    public Boolean getCalendarFeed() {
        return calendarFeed == null ? false : calendarFeed;
    }

    public void setCalendarFeed(Boolean calendarFeed) {
        this.calendarFeed = calendarFeed;
    }

    public Boolean getCalendarEnabled() {
        return calendarEnabled == null ? false : calendarEnabled;
    }

    public void setCalendarEnabled(Boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public Boolean getGalleryFeed() {
        return galleryFeed == null ? false : galleryFeed;
    }

    public void setGalleryFeed(Boolean galleryFeed) {
        this.galleryFeed = galleryFeed;
    }

    public Boolean getGalleryEnabled() {
        return galleryEnabled == null ? false : galleryEnabled;
    }

    public void setGalleryEnabled(Boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    public Boolean getGalleryHiRes() {
        return galleryHiRes == null ? false : galleryHiRes;
    }

    public void setGalleryHiRes(Boolean galleryHiRes) {
        this.galleryHiRes = galleryHiRes;
    }

    public Boolean getGalleryUploads() {
        return galleryUploads == null ? false : galleryUploads;
    }

    public void setGalleryUploads(Boolean galleryUploads) {
        this.galleryUploads = galleryUploads;
    }

    /**
     * Returned without a default, so callers get null when no limit was stored and must check
     * before unboxing to int.
     */
    public Integer getGalleryUploadLimit() {
        return galleryUploadLimit;
    }

    public void setGalleryUploadLimit(Integer galleryUploadLimit) {
        this.galleryUploadLimit = galleryUploadLimit;
    }

    public Boolean getVideoFeed() {
        return videoFeed == null ? false : videoFeed;
    }

    public void setVideoFeed(Boolean videoFeed) {
        this.videoFeed = videoFeed;
    }

    public Boolean getVideoEnabled() {
        return videoEnabled == null ? false : videoEnabled;
    }

    public void setVideoEnabled(Boolean videoEnabled) {
        this.videoEnabled = videoEnabled;
    }

    public Boolean getSoundFeed() {
        return soundFeed == null ? false : soundFeed;
    }

    public void setSoundFeed(Boolean soundFeed) {
        this.soundFeed = soundFeed;
    }

    public Boolean getSoundEnabled() {
        return soundEnabled == null ? false : soundEnabled;
    }

    public void setSoundEnabled(Boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public Boolean getResourceFeed() {
        return resourceFeed == null ? false : resourceFeed;
    }

    public void setResourceFeed(Boolean resourceFeed) {
        this.resourceFeed = resourceFeed;
    }

    public Boolean getResourceEnabled() {
        return resourceEnabled == null ? false : resourceEnabled;
    }

    public void setResourceEnabled(Boolean resourceEnabled) {
        this.resourceEnabled = resourceEnabled;
    }

    public Boolean getHomeworkFeed() {
        return homeworkFeed == null ? false : homeworkFeed;
    }

    public void setHomeworkFeed(Boolean homeworkFeed) {
        this.homeworkFeed = homeworkFeed;
    }

    public Boolean getHomeworkEnabled() {
        return homeworkEnabled == null ? false : homeworkEnabled;
    }

    public void setHomeworkEnabled(Boolean homeworkEnabled) {
        this.homeworkEnabled = homeworkEnabled;
    }

    public Boolean getContactFeed() {
        return contactFeed == null ? false : contactFeed;
    }

    public void setContactFeed(Boolean contactFeed) {
        this.contactFeed = contactFeed;
    }

    public Boolean getContactEnabled() {
        return contactEnabled == null ? false : contactEnabled;
    }

    public void setContactEnabled(Boolean contactEnabled) {
        this.contactEnabled = contactEnabled;
    }

    public Boolean getChannelEnabled() {
        return channelEnabled == null ? false : channelEnabled;
    }

    public void setChannelEnabled(Boolean channelEnabled) {
        this.channelEnabled = channelEnabled;
    }

    public Boolean getGradeEnabled() {
        return gradeEnabled == null ? false : gradeEnabled;
    }

    public void setGradeEnabled(Boolean gradeEnabled) {
        this.gradeEnabled = gradeEnabled;
    }

    public Boolean getSharingEnabled() {
        return sharingEnabled == null ? false : sharingEnabled;
    }

    public void setSharingEnabled(Boolean sharingEnabled) {
        this.sharingEnabled = sharingEnabled;
    }

    public Boolean getSharingNews() {
        return sharingNews == null ? false : sharingNews;
    }

    public void setSharingNews(Boolean sharingNews) {
        this.sharingNews = sharingNews;
    }

    public Boolean getSharingCalendar() {
        return sharingCalendar == null ? false : sharingCalendar;
    }

    public void setSharingCalendar(Boolean sharingCalendar) {
        this.sharingCalendar = sharingCalendar;
    }

    public Boolean getSharingGallery() {
        return sharingGallery == null ? false : sharingGallery;
    }

    public void setSharingGallery(Boolean sharingGallery) {
        this.sharingGallery = sharingGallery;
    }

    public Boolean getSharingSounds() {
        return sharingSounds == null ? false : sharingSounds;
    }

    public void setSharingSounds(Boolean sharingSounds) {
        this.sharingSounds = sharingSounds;
    }

    public Boolean getSharingResources() {
        return sharingResources == null ? false : sharingResources;
    }

    public void setSharingResources(Boolean sharingResources) {
        this.sharingResources = sharingResources;
    }

    public Boolean getSharingHomework() {
        return sharingHomework == null ? false : sharingHomework;
    }

    public void setSharingHomework(Boolean sharingHomework) {
        this.sharingHomework = sharingHomework;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's logo and that of
     * any copy made from it by the copy constructor.
     */
    public byte[] getApplicationLogo() {
        return applicationLogo;
    }

    /**
     * Keeps the caller's array reference; later writes to that array by the caller show up in
     * subsequent getLogoDrawable results.
     */
    public void setApplicationLogo(byte[] applicationLogo) {
        this.applicationLogo = applicationLogo;
    }

    public Boolean getUserInfoEnabled() {
        return userInfoEnabled == null ? false : userInfoEnabled;
    }

    public void setUserInfoEnabled(Boolean userInfoEnabled) {
        this.userInfoEnabled = userInfoEnabled;
    }

    public Boolean getUserInfoName() {
        return userInfoName == null ? false : userInfoName;
    }

    public void setUserInfoName(Boolean userInfoName) {
        this.userInfoName = userInfoName;
    }

    public Boolean getUserInfoSurname() {
        return userInfoSurname == null ? false : userInfoSurname;
    }

    public void setUserInfoSurname(Boolean userInfoSurname) {
        this.userInfoSurname = userInfoSurname;
    }

    public Boolean getUserInfoTelHome() {
        return userInfoTelHome == null ? false : userInfoTelHome;
    }

    public void setUserInfoTelHome(Boolean userInfoTelHome) {
        this.userInfoTelHome = userInfoTelHome;
    }

    public Boolean getUserInfoTelCell() {
        return userInfoTelCell == null ? false : userInfoTelCell;
    }

    public void setUserInfoTelCell(Boolean userInfoTelCell) {
        this.userInfoTelCell = userInfoTelCell;
    }

    public Boolean getUserInfoTelWork() {
        return userInfoTelWork == null ? false : userInfoTelWork;
    }

    public void setUserInfoTelWork(Boolean userInfoTelWork) {
        this.userInfoTelWork = userInfoTelWork;
    }

    public Boolean getUserInfoAddress() {
        return userInfoAddress == null ? false : userInfoAddress;
    }

    public void setUserInfoAddress(Boolean userInfoAddress) {
        this.userInfoAddress = userInfoAddress;
    }

    public Boolean getUserInfoMedical() {
        return userInfoMedical == null ? false : userInfoMedical;
    }

    public void setUserInfoMedical(Boolean userInfoMedical) {
        this.userInfoMedical = userInfoMedical;
    }

    public Boolean getUserInfoChildName() {
        return userInfoChildName == null ? false : userInfoChildName;
    }

    public void setUserInfoChildName(Boolean userInfoChildName) {
        this.userInfoChildName = userInfoChildName;
    }

    public Boolean getUserInfoChildSurname() {
        return userInfoChildSurname == null ? false : userInfoChildSurname;
    }

    public void setUserInfoChildSurname(Boolean userInfoChildSurname) {
        this.userInfoChildSurname = userInfoChildSurname;
    }

    /**
     * Stores null as given; getThirdPartyEnabled then reports false for it, as with the other
     * flags.
     */
    public void setThirdPartyEnabled(Boolean thirdPartyEnabled) {
        this.thirdPartyEnabled = thirdPartyEnabled;
    }

    public Boolean getThirdPartyEnabled() {
        return thirdPartyEnabled == null ? false : thirdPartyEnabled;
    }

    public void setCouponsEnabled(Boolean couponsEnabled) {
        this.couponsEnabled = couponsEnabled;
    }

    public Boolean getCouponsEnabled() {
        return couponsEnabled == null ? false : couponsEnabled;
    }

    /**
     * Loads the settings logo image as a drawable object, it uses the application's resources to populate the drawable, meaning it may represent a different size from the stored one.
     * @return The logo drawable representing the settings application logo, or null if there is no logo
     */
    public BitmapDrawable getLogoDrawable(Resources res){
        // Only a null array takes the null branch; a non-null array that is empty or not a
        // decodable image still goes on to decoding.
        if(getApplicationLogo() != null){
            // Decodes the whole array from offset 0 on every call; the resulting bitmap is not
            // cached, so repeated calls repeat the decoding work. BitmapFactory returns null when
            // it cannot decode the bytes, and that null bitmap is then wrapped as is.
            Bitmap b = BitmapFactory.decodeByteArray(getApplicationLogo(), 0, getApplicationLogo().length);
            // The drawable takes its target density from res, and its intrinsic size is scaled
            // from the bitmap's own density to that target.
            return new BitmapDrawable(res, b);
        }else{
            return null;
        }

    }

    /**
     * Shallow copy: each field reference is assigned directly, so both objects share one logo
     * array, while the wrapper and String values, being immutable, cannot be changed through
     * either object.
     */
    public Settings(Settings that){
        // A null source leaves every field null, giving the same state as the no-argument
        // constructor instead of throwing.
        if(that != null){
            this.identifier = that.identifier;
            this.serial = that.serial;
            this.appName = that.appName;
            this.appType = that.appType;
            this.appUrl = that.appUrl;
            this.authUrl = that.authUrl;
            this.adsEnabled = that.adsEnabled;
            this.passwordUrl = that.passwordUrl;
            this.bannersUrl = that.bannersUrl;
            this.contentUrl = that.contentUrl;
            this.logosUrl = that.logosUrl;
            this.clientsUrl = that.clientsUrl;
            this.defaultLang = that.defaultLang;
            this.defaultLandingScreen = that.defaultLandingScreen;
            this.defaultCountry = that.defaultCountry;
            this.defaultRegion = that.defaultRegion;
            this.color = that.color;
            this.clientsEnabled = that.clientsEnabled;
            this.registrationEnabled = that.registrationEnabled;
            this.registrationSkip = that.registrationSkip;
            this.subType = that.subType;
            this.newsFeed = that.newsFeed;
            this.newsEnabled = that.newsEnabled;
            this.calendarFeed = that.calendarFeed;
            this.calendarEnabled = that.calendarEnabled;
            this.galleryFeed = that.galleryFeed;
            this.galleryEnabled = that.galleryEnabled;
            this.galleryHiRes = that.galleryHiRes;
            this.galleryUploads = that.galleryUploads;
            this.galleryUploadLimit = that.galleryUploadLimit;
            this.videoFeed = that.videoFeed;
            this.videoEnabled = that.videoEnabled;
            this.soundFeed = that.soundFeed;
            this.soundEnabled = that.soundEnabled;
            this.resourceFeed = that.resourceFeed;
            this.resourceEnabled = that.resourceEnabled;
            this.homeworkFeed = that.homeworkFeed;
            this.homeworkEnabled = that.homeworkEnabled;
            this.contactFeed = that.contactFeed;
            this.contactEnabled = that.contactEnabled;
            this.channelEnabled = that.channelEnabled;
            this.gradeEnabled = that.gradeEnabled;
            this.sharingEnabled = that.sharingEnabled;
            this.sharingNews = that.sharingNews;
            this.sharingCalendar = that.sharingCalendar;
            this.sharingGallery = that.sharingGallery;
            this.sharingSounds = that.sharingSounds;
            this.sharingResources = that.sharingResources;
            this.sharingHomework = that.sharingHomework;
            // Assigns the array reference, not its contents; the copy and the source share one
            // byte array, so a write through either is seen by both.
            this.applicationLogo = that.applicationLogo;
            this.userInfoEnabled = that.userInfoEnabled;
            this.userInfoName = that.userInfoName;
            this.userInfoSurname = that.userInfoSurname;
            this.userInfoTelHome = that.userInfoTelHome;
            this.userInfoTelCell = that.userInfoTelCell;
            this.userInfoTelWork = that.userInfoTelWork;
            this.userInfoAddress = that.userInfoAddress;
            this.userInfoMedical = that.userInfoMedical;
            this.userInfoChildName = that.userInfoChildName;
            this.userInfoChildSurname = that.userInfoChildSurname;
            // Every field the class declares is copied in this block, so any new field needs its
            // own line here or copies will silently lose it.
            this.couponsEnabled = that.couponsEnabled;
            this.thirdPartyEnabled = that.thirdPartyEnabled;
        }
    }

}
