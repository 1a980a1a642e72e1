/*
 * Builds one Settings row per queued feed payload by merging the payload's sections over the
 * feed's stored settings, and also writes the feed's translated strings and custom tabs. Payloads
 * are handled in turn: each Settings copy is collected in a list, while Strings and CustomTab rows
 * are written to the database as they are read. After the whole queue is parsed, the collected
 * settings are saved in one transaction and a FeedSettingsLoadedEvent is posted on the event bus.
 * Deletion is not supported, and onCompleted and onError send nothing, so that event is this
 * processor's only completion signal.
 */
package com.d6.lib.processors;

import android.content.Context;

import com.d6.lib.daos.CustomTabDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.StringsDao;
import com.d6.lib.event.FeedSettingsLoadedEvent;
import com.d6.lib.models.CustomTab;
import com.d6.lib.models.Settings;
import com.d6.lib.models.Strings;
import com.d6.lib.utils.D6Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsProcessor extends Processor {

    private final static String TAG = "SettingsProcessor";
    Context context;

    public SettingsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * A JSONException anywhere ends the whole batch with false before settings are saved or the
     * event is posted. Strings and CustomTab rows already written, for earlier payloads or earlier
     * in the same payload, stay in the database.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {
        ArrayList<Settings> settings = new ArrayList<>();
        try {
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject json = updateTransactionQueue.remove();
                // feedId is required, and a payload without it throws and fails the whole batch.
                long feedId = json.getLong("feedId");
                Settings temp;
                // Starts from a copy of the stored settings for this feed or, when the feed has
                // none, of the row with identifier 0, which is used as the template. Any field the
                // payload omits keeps the copied value.
                if (daoSession.getSettingsDao().load(feedId) != null) {
                    temp = new Settings(daoSession.getSettingsDao().load(feedId));
                } else {
                    temp = new Settings(daoSession.getSettingsDao().load(0L));
                }
                // The identifier is overwritten so that a copy of row 0 is saved under this feed
                // instead of replacing row 0.
                temp.setIdentifier(feedId);
                // The app name is taken from the stored UserFeed title, so that row is expected to
                // exist for feedId.
                temp.setAppName(daoSession.getUserFeedDao().load(feedId).getTitle());

                // Each section below is optional, and each key inside it is applied only when
                // present, so a partial payload changes just the values it names.
                if (json.has("urls")) {
                    JSONObject jsonObject = json.getJSONObject("urls");
                    if (jsonObject.has("app")) {
                        temp.setAppUrl(jsonObject.getString("app"));
                    }
                    if (jsonObject.has("auth")) {
                        temp.setAuthUrl(jsonObject.getString("auth"));
                    }
                    if (jsonObject.has("password")) {
                        temp.setPasswordUrl(jsonObject.getString("password"));
                    }
                    if (jsonObject.has("banners")) {
                        temp.setBannersUrl(jsonObject.getString("banners"));
                    }
                    if (jsonObject.has("content")) {
                        temp.setContentUrl(jsonObject.getString("content"));
                    }
                }
                if (json.has("defaults")) {
                    JSONObject jsonObject = json.getJSONObject("defaults");
                    if (jsonObject.has("lang")) {
                        temp.setDefaultLang(jsonObject.getString("lang"));
                    }
                    if (jsonObject.has("landingScreen")) {
                        temp.setDefaultLandingScreen(jsonObject.getString("landingScreen"));
                    }
                }
                if (json.has("colors")) {
                    JSONObject jsonObject = json.getJSONObject("colors");
                    // Only the entry under key "1" of colors is stored.
                    if (jsonObject.has("1")) {
                        temp.setColor(jsonObject.getString("1"));
                    }
                }
                if (json.has("news")) {
                    if (json.getJSONObject("news").has("feed")) {
                        temp.setNewsFeed(json.getJSONObject("news").getBoolean("feed"));
                    }
                    if (json.getJSONObject("news").has("enabled")) {
                        temp.setNewsEnabled(json.getJSONObject("news").getBoolean("enabled"));
                    }
                }
                if (json.has("calendar")) {
                    // Whenever a calendar section is present, the calendar feed flag is forced to
                    // false whatever the section holds; only enabled is read from it.
                    temp.setCalendarFeed(false);
                    if (json.getJSONObject("calendar").has("enabled")) {
                        temp.setCalendarEnabled(json.getJSONObject("calendar").getBoolean("enabled"));
                    }
                }
                if (json.has("gallery")) {
                    if (json.getJSONObject("gallery").has("feed")) {
                        temp.setGalleryFeed(json.getJSONObject("gallery").getBoolean("feed"));
                    }
                    if (json.getJSONObject("gallery").has("enabled")) {
                        temp.setGalleryEnabled(json.getJSONObject("gallery").getBoolean("enabled"));
                    }
                    if (json.getJSONObject("gallery").has("hiRes")) {
                        temp.setGalleryHiRes(json.getJSONObject("gallery").getBoolean("hiRes"));
                    }
                    if (json.getJSONObject("gallery").has("uploads")) {
                        temp.setGalleryUploads(json.getJSONObject("gallery").getBoolean("uploads"));
                    }
                }
                if (json.has("ads")) {
                    if (json.getJSONObject("ads").has("enabled")) {
                        temp.setAdsEnabled(json.getJSONObject("ads").getBoolean("enabled"));
                    }
                    if (json.getJSONObject("ads").has("thirdParty")) {
                        temp.setThirdPartyEnabled(json.getJSONObject("ads").getBoolean("thirdParty"));
                    }
                }
                if (json.has("coupons")) {
                    if (json.getJSONObject("coupons").has("enabled")) {
                        temp.setCouponsEnabled(json.getJSONObject("coupons").getBoolean("enabled"));
                    }
                }
                if (json.has("videos")) {
                    if (json.getJSONObject("videos").has("feed")) {
                        temp.setVideoFeed(json.getJSONObject("videos").getBoolean("feed"));
                    }
                    if (json.getJSONObject("videos").has("enabled")) {
                        temp.setVideoEnabled(json.getJSONObject("videos").getBoolean("enabled"));
                    }
                }
                if (json.has("sounds")) {
                    if (json.getJSONObject("sounds").has("feed")) {
                        temp.setSoundFeed(json.getJSONObject("sounds").getBoolean("feed"));
                    }
                    if (json.getJSONObject("sounds").has("enabled")) {
                        temp.setSoundEnabled(json.getJSONObject("sounds").getBoolean("enabled"));
                    }
                }
                if (json.has("resources")) {
                    if (json.getJSONObject("resources").has("feed")) {
                        temp.setResourceFeed(json.getJSONObject("resources").getBoolean("feed"));
                    }
                    if (json.getJSONObject("resources").has("enabled")) {
                        temp.setResourceEnabled(json.getJSONObject("resources").getBoolean("enabled"));
                    }
                }
                if (json.has("homework")) {
                    if (json.getJSONObject("homework").has("feed")) {
                        temp.setHomeworkFeed(json.getJSONObject("homework").getBoolean("feed"));
                    }
                    if (json.getJSONObject("homework").has("enabled")) {
                        temp.setHomeworkEnabled(json.getJSONObject("homework").getBoolean("enabled"));
                    }
                }
                if (json.has("contacts")) {
                    if (json.getJSONObject("contacts").has("feed")) {
                        temp.setContactFeed(json.getJSONObject("contacts").getBoolean("feed"));
                    }
                    if (json.getJSONObject("contacts").has("enabled")) {
                        temp.setContactEnabled(json.getJSONObject("contacts").getBoolean("enabled"));
                    }
                }
                if (json.has("sharing")) {
                    if (json.getJSONObject("sharing").has("enabled")) {
                        temp.setSharingEnabled(json.getJSONObject("sharing").getBoolean("enabled"));
                    }
                }
                if (json.has("grades")) {
                    JSONObject jsonObject = json.getJSONObject("grades");
                    if (jsonObject.has("enabled")) {
                        temp.setGradeEnabled(jsonObject.getBoolean("enabled"));
                    }
                }
                if (json.has("channels")) {
                    JSONObject jsonObject = json.getJSONObject("channels");
                    if (jsonObject.has("enabled")) {
                        temp.setChannelEnabled(jsonObject.getBoolean("enabled"));
                    }
                }
                if (json.has("userInfo")) {
                    JSONObject jsonObject = json.getJSONObject("userInfo");
                    if (jsonObject.has("enabled")) {
                        temp.setUserInfoEnabled(jsonObject.getBoolean("enabled"));
                    }
                    if (jsonObject.has("fields")) {
                        JSONArray fields = jsonObject.getJSONArray("fields");
                        // Listed names only switch their flags on, and a name left out keeps the
                        // value copied from the stored settings rather than being reset to false.
                        // Example: ["name", "telCell"] sets UserInfoName and UserInfoTelCell to
                        // true and leaves UserInfoSurname as it was. Unknown names are ignored.
                        for (int x = 0; x < fields.length(); x++) {
                            String field = fields.getString(x);
                            if (field.equals("name")) {
                                temp.setUserInfoName(true);
                            }
                            if (field.equals("surname")) {
                                temp.setUserInfoSurname(true);
                            }
                            if (field.equals("telHome")) {
                                temp.setUserInfoTelHome(true);
                            }
                            if (field.equals("telWork")) {
                                temp.setUserInfoTelWork(true);
                            }
                            if (field.equals("telCell")) {
                                temp.setUserInfoTelCell(true);
                            }
                            if (field.equals("address")) {
                                temp.setUserInfoAddress(true);
                            }
                            if (field.equals("medical")) {
                                temp.setUserInfoMedical(true);
                            }
                            if (field.equals("child_name")) {
                                temp.setUserInfoChildName(true);
                            }
                            if (field.equals("child_surname")) {
                                temp.setUserInfoChildSurname(true);
                            }
                        }
                    }
                }
                if (json.has("translations")) {
                    JSONObject jsonObject = json.getJSONObject("translations");
                    // translations maps each language code to an object of key-value pairs, and
                    // every pair creates or updates one Strings row for this feed.
                    for (Iterator<String> it = jsonObject.keys(); it.hasNext(); ) {
                        String language = it.next();
                        JSONObject languages = jsonObject.getJSONObject(language);
                        for (Iterator<String> it2 = languages.keys(); it2.hasNext(); ) {
                            String key = it2.next();
                            Strings string;
                            // Finds the row with the same key, feed and language. Reusing it keeps
                            // its primary key, so insertOrReplace overwrites it instead of adding
                            // a duplicate. If several rows match, only the first is updated.
                            List<Strings> test = daoSession.getStringsDao().queryBuilder()
                                    .where(StringsDao.Properties.Key.eq(key))
                                    .where(StringsDao.Properties.FeedId.eq(feedId))
                                    .where(StringsDao.Properties.Language.eq(language))
                                    .list();
                            if(test.isEmpty()){
                                string = new Strings();
                            }
                            else{
                                string = test.get(0);
                            }
                            string.setKey(key);
                            string.setValue(languages.getString(key));
                            string.setLanguage(language);
                            string.setFeedId(feedId);
                            // Saved at once, not collected with the settings.
                            daoSession.getStringsDao().insertOrReplace(string);
                        }
                    }
                }
                if (json.has("custom_tabs")) {
                    // A custom_tabs array replaces the feed's tabs: every stored tab for feedId is
                    // deleted and the array is inserted in order. An empty array leaves the feed
                    // with no tabs, while a payload without the key keeps the existing ones.
                    JSONArray customTabs = json.getJSONArray("custom_tabs");
                    //get rows of table where FEEDID
                    List<CustomTab> tabs = daoSession.getCustomTabDao().queryBuilder()
                            .where(CustomTabDao.Properties.FeedId.eq(feedId)).list();
                    //delete rows in tabs
                    daoSession.getCustomTabDao().deleteInTx(tabs);
                    //add to db according to rows in json
                    for (int x = 0; x < customTabs.length(); x++) {
                        JSONObject customTab = customTabs.getJSONObject(x);
                        // Each entry becomes a new CustomTab with name stored as its key; a
                        // missing name or url leaves that field unset.
                        CustomTab tab = new CustomTab();
                        if (customTab.has("name")) {
                            tab.setKey(customTab.getString("name"));
                        }
                        if (customTab.has("url")) {
                            tab.setUrl(customTab.getString("url"));
                        }
                        // params is stored as one comma-joined string. Example: ["id", "lang"]
                        // builds "id,lang," and then drops the trailing comma to give "id,lang".
                        // An empty array stays "", and a tab without params leaves the field
                        // unset.
                        if (customTab.has("params")) {
                            JSONArray params = customTab.getJSONArray("params");
                            String paramString = "";
                            for (int y = 0; y < params.length(); y++) {
                                paramString += params.getString(y).concat(",");
                            }
                            // drop the trailing comma
                            tab.setParams(paramString.isEmpty() ? paramString : paramString.substring(0, paramString.length() - 1));
                        }
                        tab.setFeedId(feedId);
                        daoSession.getCustomTabDao().insert(tab);
                    }
                }
                // Collected here and saved together after the loop.
                settings.add(temp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // All collected settings are written in one transaction, and the event is posted only
        // after they are stored.
        daoSession.getSettingsDao().insertOrReplaceInTx(settings);
        D6Util.getInstance().getEventBus().post(new FeedSettingsLoadedEvent());
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> transactionQueue) {
        // Always returns false, so whenever deletions are queued, run() takes the onError path,
        // which does nothing here.
        return false;
    }

    @Override
    protected void onCompleted() {

    }

    @Override
    protected void onError() {

    }
}
