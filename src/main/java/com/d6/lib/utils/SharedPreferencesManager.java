/*
 * Keeps the app's persisted user, session, subscription and Relay SSO state in a single private
 * SharedPreferences file named by NAME, behind one process-wide instance. Callers get the instance
 * from getInstance(context), then use typed get/set pairs, each tied to one key constant. Setters
 * write through an Editor and call apply(), so the in-memory value changes at once and the disk
 * write happens in the background. Some values are comma-joined strings: the children list, user
 * UUIDs and feed ids are appended to, split apart or rewritten by their own helper methods.
 * Getters return a fixed default when a key is absent: -1 for ids and timestamps, "" for most
 * strings, null for the Relay SSO strings.
 */
package com.d6.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class SharedPreferencesManager {
    /**
     * Written once under the class lock; volatile lets the unlocked first check in getInstance see
     * a fully built object.
     */
    private static volatile SharedPreferencesManager instance = null;

    /**
     * Each constant's value is the key actually stored on disk, so changing a value makes earlier
     * saved data unreachable under the new key.
     */
    public static final String COUNTRY_ID = "COUNTRY_ID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_UUID = "USER_UUID";
    public static final String USER_FIRST_NAME = "USER_FIRST_NAME";
    public static final String USER_LAST_NAME = "USER_LAST_NAME";
    public static final String RELAY_SSO_USER_ID = "RELAY_SSO_USER_ID";
    public static final String RELAY_SSO_EMAIL = "RELAY_SSO_EMAIL";
    public static final String RELAY_SSO_PHONE_NUMBER = "RELAY_SSO_PHONE_NUMBER";
    public static final String RELAY_SSO_ACCESS_TOKEN = "RELAY_SSO_ACCESS_TOKEN";
    public static final String RELAY_SSO_REFRESH_TOKEN = "RELAY_SSO_REFRESH_TOKEN";
    public static final String RELAY_SSO_ACCESS_TOKEN_EXPIRES_AT = "RELAY_SSO_ACCESS_TOKEN_EXPIRES_AT";
    public static final String RELAY_SSO_REGISTERED = "RELAY_SSO_REGISTERED";
    public static final String RELAY_SSO_REGISTERED_AT = "RELAY_SSO_REGISTERED_AT";
    /**
     * The stored key includes the trailing space inside the quotes, so values saved under it are
     * only found while the string keeps that space.
     */
    private static final String BOOT_LANGUAGE = "BOOT_LANGUAGE ";
    private static final String T_Cs_ACCEPTED = "T_Cs_ACCEPTED";
    public static final String USER_EMAIL = "USER_EMAIL";
    private static final String LANGUAGE_CHOICE = "LANGUAGE_CHOICE";
    private static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String USER_MEDICAL_AID = "USER_MEDICAL_AID";
    public static final String USER_HOME = "USER_HOME";
    public static final String USER_CELL = "USER_CELL";
    public static final String USER_WORK = "USER_WORK";
    public static final String USER_ADDRESS = "USER_ADDRESS";
    public static final String USER_CHILDRENS = "USER_CHILDRENS";
    public static final String USER_FEEDID = "USER_FEEDID";
    public static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
    public static final String SELECTED_FEED_ID = "SELECTED_FEED_ID";
    public static final String SELECTED_REGION = "SELECTED_REGION";
    public static final String GLOBAL_SETTINGS = "GLOBAL_SETTINGS";
    public static final String USER_NUMBER_OF_CHILDREN = "USER_NUMBER_OF_CHILDREN";
    public static final String REGISTRATION_ID = "REGISTRATION_ID";
    private static final String AD_ID = "AD_ID";
    private static final String FIRST_TIME = "FIRST_TIME";
    public static final String LOADING_AD = "LOADING_AD";
    public static final String SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
    public static final String SUBSCRIPTION_PAYMENT_STATUS = "SUBSCRIPTION_PAYMENT_STATUS";
    public static final String SUBSCRIPTION_FROM_REGISTRATION = "SUBSCRIPTION_FROM_REGISTRATION";
    public static final String SUBSCRIPTION_PAID_UNTIL = "SUBSCRIPTION_PAID_UNTIL";
    public static final String SUBSCRIPTION_NUM_DAYS = "SUBSCRIPTION_NUM_DAYS";
    public static final String SUBSCRIPTION_NAME = "SUBSCRIPTION_NAME";
    public static final String SUBSCRIPTION_DESCRIPTION = "SUBSCRIPTION_DESCRIPTION";
    public static final String INSTALLATION_ID = "INSTALLATION_ID";
    public static final String SUBSCRIPTION_SELECTED = "SUBSCRIPTION_SELECTED";
    public static final String HIDE_ADS = "HIDE_ADS";
    /**
     * The key string differs from the constant name; lookups use the string, so changing it makes
     * hasRefreshedSettings read false again for data saved under the old key.
     */
    public static final String HAS_REFRESHED_CLIENT_SETTINGS ="HAS_REFRESHED_CLIENT_SETTINGS_1";
    private static final String NEEDS_AUTH ="NEEDS_AUTH";

    /**
     * Name of the preferences file every accessor reads and writes.
     */
    private static final String NAME = "D6Communicator";
    /**
     * Only holder of state besides the singleton; every accessor below goes through it.
     */
    private SharedPreferences settings = null;

    private SharedPreferencesManager(Context context) {

        // Mode 0 is Context.MODE_PRIVATE, so the file is private to this app.
        settings = context.getSharedPreferences(SharedPreferencesManager.NAME, 0);
    }


    /**
     * The context matters only on the first call that builds the instance; contexts passed later
     * are ignored, and every caller shares the same preferences.
     */
    public static SharedPreferencesManager getInstance(final Context context) {
        if (instance == null) {
            synchronized (SharedPreferencesManager.class) {
                // Checked again inside the lock so two threads that both saw null on the first
                // check create only one instance.
                if (instance == null) {
                    instance = new SharedPreferencesManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * putLong takes a primitive, so a null selectedFeedId throws NullPointerException while
     * unboxing, before anything is written.
     */
    public void setSelectedFeedId(Long selectedFeedId) {
		SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SharedPreferencesManager.SELECTED_FEED_ID, selectedFeedId);

        // apply() updates memory at once and saves in the background, so a getter called right
        // after sees the new value.
        editor.apply();
	}

	/**
	 * -1 means no feed has been selected yet.
	 */
	public Long getSelectedFeedId() {
		return this.settings.getLong(SharedPreferencesManager.SELECTED_FEED_ID,-1);
	}

    /**
     * A null countryId fails with NullPointerException on unboxing, just as in setSelectedFeedId.
     */
    public void setCountryId(Long countryId) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SharedPreferencesManager.COUNTRY_ID, countryId);
        editor.apply();
    }

    /**
     * -1 means no region has been selected yet.
     */
    public int getSelectedRegion() {
        return this.settings.getInt(SharedPreferencesManager.SELECTED_REGION,-1);
    }

    public void setSelectedRegion( int region) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SharedPreferencesManager.SELECTED_REGION, region);
        editor.apply();
    }

	/**
	 * -1 means no country id has been stored.
	 */
	public Long getCountryId() {
		return this.settings.getLong(SharedPreferencesManager.COUNTRY_ID,-1);
	}

    public void setUserId(int userId) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SharedPreferencesManager.USER_ID, userId);
        editor.apply();
    }

    /**
     * -1 means no user id has been stored.
     */
    public int getUserId() {
        return this.settings.getInt(SharedPreferencesManager.USER_ID,-1);
    }

	/**
	 * Writes the first-name key, which hasRegistered checks for presence, so calling this with any
	 * value, even "", makes hasRegistered return true.
	 */
	public void setUserName(String name) {
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(SharedPreferencesManager.USER_FIRST_NAME, name);
		editor.apply();
	}

    public void setUserLastName(String lastname) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_LAST_NAME, lastname);
        editor.apply();
    }

    /**
     * Gives "" when no last name is stored, so callers cannot tell an unset name from an empty
     * one.
     */
    public String getUserLastName() {
        return this.settings.getString(SharedPreferencesManager.USER_LAST_NAME,"");
    }

	public void setUserEmail(String email) {
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(SharedPreferencesManager.USER_EMAIL, email);
		editor.apply();
	}

	public String getUserName() {
		return this.settings.getString(SharedPreferencesManager.USER_FIRST_NAME,"");
	}

    public String getUserEmail() {
        return this.settings.getString(SharedPreferencesManager.USER_EMAIL,"");
    }

	public void setLanguageChoice(int language) {
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(SharedPreferencesManager.LANGUAGE_CHOICE, language);

        editor.apply();
	}

    /**
     * Stores the int that Lang.decodeLang returns for the given text, not the text, so
     * getBootLanguage hands back that int.
     */
    public void setBootLanguage(String language) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SharedPreferencesManager.BOOT_LANGUAGE, Lang.decodeLang(language));

        editor.apply();
    }

    /**
     * Falls back to Lang.EN when no boot language has been saved.
     */
    public int getBootLanguage() {
        return this.settings.getInt(SharedPreferencesManager.BOOT_LANGUAGE, Lang.EN);
    }


	/**
	 * Read from a key separate from the boot language, so setBootLanguage does not change this
	 * value.
	 */
	public int getLanguageChoice() {
		return this.settings.getInt(SharedPreferencesManager.LANGUAGE_CHOICE, Lang.EN);
	}

    public void setPushNotification(int pushNotification) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SharedPreferencesManager.PUSH_NOTIFICATION, pushNotification);

        editor.apply();
    }

    /**
     * Defaults to 1 when nothing is stored, so the setting reads as 1 until setPushNotification
     * writes another value.
     */
    public int getPushNotification() {
        return this.settings.getInt(SharedPreferencesManager.PUSH_NOTIFICATION, 1);
    }



    /**
     * Shares the USER_MEDICAL_AID key with setUserMedicalAidNumber, so the two setters overwrite
     * each other.
     */
    public void setUserMedicalAid(String medicalAidNumber) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_MEDICAL_AID, medicalAidNumber);
        editor.apply();
    }

    public String getUserMedicalAid() {
        return this.settings.getString(SharedPreferencesManager.USER_MEDICAL_AID, "");
    }

    /**
     * Stores the address text as given; getUserAdress returns "" when none is set.
     */
    public void setUserAdress(String address) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_ADDRESS, address);
        editor.apply();
    }

    public String getUserAdress() {
        return this.settings.getString(SharedPreferencesManager.USER_ADDRESS, "");
    }

    /**
     * Builds one string with a comma after every entry, e.g. ["a","b"] becomes "a,b,", and an
     * empty list stores "".
     */
    public void setUserChildrens(List<String> childrens) {
        StringBuilder uuids = new StringBuilder();
    for (int i = 0; i < childrens.size(); i++) {
        uuids.append(childrens.get(i)).append(",");
    }

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_CHILDRENS, uuids.toString());
        editor.apply();
    }

    /**
     * Appends one UUID to the stored children string: with "" stored, adding "a" gives "a"; with
     * "a" stored, adding "b" gives "a,b".
     */
    public void addUuid(String uuid) {
        String uuids = settings.getString(SharedPreferencesManager.USER_CHILDRENS, "");

        // The comma is added only when something is already stored, so a first entry gets no
        // leading separator.
        if (!uuids.equals("")) {
            uuids += ",";
            uuids += uuid;
        } else {
            uuids += uuid;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.USER_CHILDRENS, uuids);
        editor.apply();
    }

    /**
     * Reads the comma-joined children string back as a list of entries in stored order.
     */
    public List<String> getUserChildrens() {
        String uuids = settings.getString(SharedPreferencesManager.USER_CHILDRENS, "");
        List<String> children;
        if (!uuids.equals("")) {
            // String.split drops trailing empty strings, so "a,b," from setUserChildrens yields
            // ["a","b"] and not a third empty entry.
            String[] array = uuids.split(",");
            // Arrays.asList gives a fixed-size list backed by the array, so add or remove on the
            // result throws UnsupportedOperationException.
            children = Arrays.asList(array);
            children.toArray(array);
        } else {
            // With nothing stored the caller gets a new, growable empty list instead.
            children = new ArrayList<String>();
        }
        return children;
    }

    /**
     * Removes one entry by position and saves the rest; does nothing when no children string is
     * stored.
     */
    public void removeUserChildAt(int index) {
        String uuids = settings.getString(SharedPreferencesManager.USER_CHILDRENS, "");
        if (!uuids.equals("")) {
            String[] array = uuids.split(",");
            // Copied into a LinkedList because the list from Arrays.asList cannot shrink.
            List<String> children = new LinkedList<>(Arrays.asList(array));
            // An index below 0 or not below the entry count throws IndexOutOfBoundsException, and
            // nothing is saved.
            children.remove(index);
            // Saves through setUserChildrens, so the rewritten string ends with a comma: removing
            // index 0 from "a,b" stores "b,".
            setUserChildrens(children);
        }
    }

    /**
     * Stores the numbers text under the USER_CELL key, which getUserNumbers reads back.
     */
    public void setUserNumbers(String numbers) {
        StringBuilder uuids = new StringBuilder();

        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_CELL, numbers);
        editor.apply();
    }


    /**
     * Returns "" when no numbers have been stored.
     */
    public String getUserNumbers() {
        return this.settings.getString(SharedPreferencesManager.USER_CELL, "");
    }

    public String getUserProfileName() {
        return this.settings.getString(SharedPreferencesManager.USER_PROFILE_NAME, "");
    }

    public void setUserProfileName(String profileName) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_PROFILE_NAME, profileName);
        editor.apply();
    }

    /**
     * Same key as setUserMedicalAid; the two getters also return the same value.
     */
    public void setUserMedicalAidNumber(String medicalAidNumber) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_MEDICAL_AID, medicalAidNumber);
        editor.apply();
    }

    public String getUserMedicalAidNumber() {
        return this.settings.getString(SharedPreferencesManager.USER_MEDICAL_AID, "");
    }
   /**
    * Home and work numbers use keys of their own, apart from the USER_CELL string.
    */
   public void setHomeNumber(String homeNumber) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_HOME, homeNumber);
        editor.apply();
    }

    public String getHomeNumber() {
        return this.settings.getString(SharedPreferencesManager.USER_HOME, "");
    }

    public void setWorkNumber(String workNumber) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.USER_WORK, workNumber);
        editor.apply();
    }

    public String getWorkNumber() {
        return this.settings.getString(SharedPreferencesManager.USER_WORK, "");
    }

    /**
     * Stores the settings as one opaque string; nothing here parses it, and the getter returns ""
     * when it is absent.
     */
    public void setGlobalSettings(String globalSettings) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.GLOBAL_SETTINGS, globalSettings);
        editor.apply();
    }

    public String getGlobalSettings() {
        return this.settings.getString(SharedPreferencesManager.GLOBAL_SETTINGS, "");
    }

    public void setNumberOfChildren(int numberofchildren) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SharedPreferencesManager.USER_NUMBER_OF_CHILDREN, numberofchildren);
        editor.apply();
    }

    /**
     * Defaults to 0 children when nothing is stored.
     */
    public int getNumberOfChildren() {
        return this.settings.getInt(SharedPreferencesManager.USER_NUMBER_OF_CHILDREN,0);
    }

    /**
     * String.valueOf turns a null regId into the text "null", which is then stored and returned by
     * the getter.
     */
    public void setRegistrationId(String regId) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.REGISTRATION_ID, String.valueOf(regId));

        editor.apply();
    }

    public String getRegistrationId() {
        return this.settings.getString(SharedPreferencesManager.REGISTRATION_ID,"");
    }

    public void setTempFeedSelectionAdapter(ArrayList<Long> feedids) {
        String feedIDArray = "";
        for (int i = 0; i < feedids.size(); i++) {
            feedIDArray += feedids.get(i).toString();
        }
    }

    /**
     * Appends to a separate comma-joined string under USER_UUID, with the same first-entry rule as
     * addUuid, e.g. "u1" then "u2" gives "u1,u2".
     */
    public void addUserUuid(String uuid) {
        String uuids = settings.getString(SharedPreferencesManager.USER_UUID, "");

        if (!uuids.equals("")) {
            uuids += ",";
            uuids += uuid;
        } else {
            uuids += uuid;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SharedPreferencesManager.USER_UUID, uuids);
        editor.apply();
    }
    /**
     * Builds the USER_FEEDID string the same way: "" plus "5" gives "5", then adding "7" gives
     * "5,7".
     */
    public void addUserFeedID(String feedid) {
       String feedids = settings.getString(SharedPreferencesManager.USER_FEEDID, "");

       if (!feedids.equals("")) {
          feedids += ",";
           feedids += feedid;
       } else {
           feedids += feedid;
       }

       SharedPreferences.Editor editor = settings.edit();
       editor.putString(SharedPreferencesManager.USER_FEEDID, feedids);
       editor.apply();
   }
    /**
     * Registration is judged by whether the first-name key exists at all, not by its value.
     */
    public boolean hasRegistered() {
        if (this.settings.contains(SharedPreferencesManager.USER_FIRST_NAME)) {
            return true;
        }
        return false;
    }

    /**
     * Returns false when the flag was never set, otherwise the stored boolean.
     */
    public boolean needsAuth() {
        if (this.settings.contains(SharedPreferencesManager.NEEDS_AUTH)) {
            return this.settings.getBoolean(SharedPreferencesManager.NEEDS_AUTH, false);
        }
        return false;
    }

    public void setNeedsAuth(boolean needsAuth) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.NEEDS_AUTH, needsAuth);

        editor.apply();
    }

    /**
     * Reading consumes the flag: the first call returns true and stores false, so every later
     * call, in this or a later run, returns false.
     */
    public boolean isFirstTime() {
        boolean output = settings.getBoolean(SharedPreferencesManager.FIRST_TIME, true);
        if (output) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(SharedPreferencesManager.FIRST_TIME, false);
            editor.apply();
        }
        return output;
    }
    /**
     * A null ad becomes the stored text "null" through String.valueOf.
     */
    public void setAdID(String ad) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.AD_ID, String.valueOf(ad));

        editor.apply();
    }

    public String getAdID() {
        return this.settings.getString(SharedPreferencesManager.AD_ID,"");
    }

    public void setTCsAccepted(boolean accepted) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.T_Cs_ACCEPTED, accepted);

        editor.apply();
    }

    /**
     * Terms are treated as not accepted until setTCsAccepted(true) is called.
     */
    public boolean getTCsAccepted() {
        return this.settings.getBoolean(SharedPreferencesManager.T_Cs_ACCEPTED,false);
    }

    /**
     * As with setAdID, a null value is stored as the text "null".
     */
    public void setLoadingAd(String ad) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.LOADING_AD, String.valueOf(ad));

        editor.apply();
    }

    public String getLoadingAd() {
        return this.settings.getString(SharedPreferencesManager.LOADING_AD,"");
    }

    /**
     * A null subid throws NullPointerException on unboxing.
     */
    public void setSubscriptionId(Long subid) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SharedPreferencesManager.SUBSCRIPTION_ID, subid);

        editor.apply();
    }

    /**
     * Returns a primitive long, unlike the other long getters here, which return Long; -1 means no
     * subscription id is stored.
     */
    public long getSubscriptionId(){
        return settings.getLong(SharedPreferencesManager.SUBSCRIPTION_ID,-1);
    }

    public void setSubscriptionPaymentStatus(String status) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.SUBSCRIPTION_PAYMENT_STATUS, status);
        editor.apply();
    }

    public String  getSubscriptionPaymentStatus(){
        return this.settings.getString(SharedPreferencesManager.SUBSCRIPTION_PAYMENT_STATUS,"");
    }

    /**
     * The paid-until value is stored as the caller's string, with no date parsing here.
     */
    public void setSubscriptionPaidUntil(String paidUntil) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.SUBSCRIPTION_PAID_UNTIL, paidUntil);
        editor.apply();
    }
    public String getSubscriptionPaidUntil(){
        return this.settings.getString(SharedPreferencesManager.SUBSCRIPTION_PAID_UNTIL,"");
    }

    public void setSubscriptionNumDays(int days) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt(SharedPreferencesManager.SUBSCRIPTION_NUM_DAYS, days);
        editor.apply();
    }
    /**
     * Defaults to 0 days when nothing is stored.
     */
    public int getSubscriptionNumDays(){
        return this.settings.getInt(SharedPreferencesManager.SUBSCRIPTION_NUM_DAYS,0);
    }

    public void setSubscriptionName(String name) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.SUBSCRIPTION_NAME, name);
        editor.apply();
    }
    public String getSubscriptionName(){
        return this.settings.getString(SharedPreferencesManager.SUBSCRIPTION_NAME,"");
    }

    public void setSubscriptionDescription(String description) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.SUBSCRIPTION_DESCRIPTION, description);
        editor.apply();
    }

    public String getSubscriptionDescription(){
        return this.settings.getString(SharedPreferencesManager.SUBSCRIPTION_DESCRIPTION,"");
    }

    /**
     * Stored as given; getInstallationId returns "" until it is set.
     */
    public void setInstallationId(String installationId) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.INSTALLATION_ID, installationId);
        editor.apply();
    }

    public String  getInstallationId(){
        return this.settings.getString(SharedPreferencesManager.INSTALLATION_ID,"");
    }

    public void setSubscriptionSelected(boolean status) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.SUBSCRIPTION_SELECTED, status);
        editor.apply();
    }

    /**
     * Defaults to false when no selection has been stored.
     */
    public boolean  getSubscriptionSelected(){
        return this.settings.getBoolean(SharedPreferencesManager.SUBSCRIPTION_SELECTED,false);
    }


    public void setHideAds(boolean hideAds) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.HIDE_ADS, hideAds);
        editor.apply();
    }

    /**
     * Ads count as shown (false) until setHideAds(true) is stored.
     */
    public boolean getHideAds(){
        return this.settings.getBoolean(SharedPreferencesManager.HIDE_ADS,false);
    }
    /**
     * Reads the same key as setSubscriptionFromRegistration writes, and defaults to false.
     */
    public boolean isSubscriptionFromRegistration() {
        return this.settings.getBoolean(SUBSCRIPTION_FROM_REGISTRATION , false);
    }

    public void setSubscriptionFromRegistration(boolean typeofSubscription) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.SUBSCRIPTION_FROM_REGISTRATION, typeofSubscription);
        editor.apply();
    }

    /**
     * False until setHasRefreshedSettings(true) has been stored under the suffixed key.
     */
    public boolean hasRefreshedSettings() {
        return this.settings.getBoolean(SharedPreferencesManager.HAS_REFRESHED_CLIENT_SETTINGS,false);
    }

    public void setHasRefreshedSettings(boolean b) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.HAS_REFRESHED_CLIENT_SETTINGS, b);

        editor.apply();
    }

    /**
     * False until setRelaySsoRegistered(true) is called.
     */
    public boolean hasRegisteredRelaySSO() {
        return this.settings.getBoolean(SharedPreferencesManager.RELAY_SSO_REGISTERED,false);
    }

    public void setRelaySsoRegistered( boolean registered) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(SharedPreferencesManager.RELAY_SSO_REGISTERED, registered);

        editor.apply();
    }

    /**
     * -1 means no registration time has been stored.
     */
    public Long getRegisteredRelaySSOAt() {
        return this.settings.getLong(SharedPreferencesManager.RELAY_SSO_REGISTERED_AT,-1);
    }

    /**
     * A null registeredAt throws NullPointerException on unboxing before the write.
     */
    public void setRelaySsoRegisteredAt( Long registeredAt) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SharedPreferencesManager.RELAY_SSO_REGISTERED_AT, registeredAt);

        editor.apply();
    }

    /**
     * The Relay SSO string getters default to null rather than "", so callers must check for null.
     */
    public String getRelaySsoUserId() {
        return this.settings.getString(SharedPreferencesManager.RELAY_SSO_USER_ID,null);
    }

    public void setRelaySsoUserId( String relaySsoUserId) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.RELAY_SSO_USER_ID, relaySsoUserId);

        editor.apply();
    }

    public String getRelaySsoEmail() {
        return this.settings.getString(SharedPreferencesManager.RELAY_SSO_EMAIL,null);
    }

    public void setRelaySsoEmail( String relaySsoEmail) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.RELAY_SSO_EMAIL, relaySsoEmail);

        editor.apply();
    }

    public String getRelaySsoPhoneNumber() {
        return this.settings.getString(SharedPreferencesManager.RELAY_SSO_PHONE_NUMBER,null);
    }

    public void setRelaySsoPhoneNumber(String phoneNumber) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.RELAY_SSO_PHONE_NUMBER, phoneNumber);

        editor.apply();
    }

    /**
     * Returns null when no access token has been stored.
     */
    public String getRelaySsoAccessToken() {
        return this.settings.getString(SharedPreferencesManager.RELAY_SSO_ACCESS_TOKEN,null);
    }

    public void setRelaySsoAccessToken( String accessToken) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.RELAY_SSO_ACCESS_TOKEN, accessToken);

        editor.apply();
    }

    /**
     * Returns null when no refresh token has been stored.
     */
    public String getRelaySsoRefreshToken() {
        return this.settings.getString(SharedPreferencesManager.RELAY_SSO_REFRESH_TOKEN,null);
    }

    public void setRelaySsoRefreshToken( String refreshToken) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(SharedPreferencesManager.RELAY_SSO_REFRESH_TOKEN, refreshToken);

        editor.apply();
    }

    /**
     * -1 means no expiry time has been stored; the value comes back as given to the setter, with
     * no unit conversion here.
     */
    public Long getRelaySsoAccessTokenExpiresAt() {
        return this.settings.getLong(SharedPreferencesManager.RELAY_SSO_ACCESS_TOKEN_EXPIRES_AT,-1);
    }

    /**
     * A null expiresAt throws NullPointerException on unboxing, so the previous expiry stays in
     * place.
     */
    public void setRelaySsoAccessTokenExpiresAt( Long expiresAt) {
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong(SharedPreferencesManager.RELAY_SSO_ACCESS_TOKEN_EXPIRES_AT, expiresAt);

        editor.apply();
    }
}
