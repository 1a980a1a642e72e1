/*
 * Syncs homework items from queued server JSON into Homework rows and their per-language
 * HomeworkLocale rows. executeUpdate parses each entity's date, category and url, collects the
 * locales of homework already stored so they can be replaced, and gathers everything in lists. It
 * writes to the DaoSession only once the whole queue has parsed. executeDelete removes stored
 * homework one at a time with its locales, and onCompleted and onError broadcast the result
 * locally under the homework request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Homework;
import com.d6.lib.models.HomeworkLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing homework data originating from the server
 */
public class HomeworkProcessor extends Processor {
    private static final String TAG = "HOMEWORKPROCESSOR";
    private Context context;

    public HomeworkProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Homework> homeworks = new ArrayList<>();
        ArrayList<HomeworkLocale> homeworkLocales = new ArrayList<>();
        ArrayList<HomeworkLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                // Draining with remove() means that on a failure, entities already taken are lost
                // and the rest stay queued, with nothing written.
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                Homework homework = new Homework();
                homework.setIdentifier(identifier);
                // DataService fills in "date" when the server leaves it out.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern carries no time zone, so the text is read in the device's default
                // zone. Text whose start does not match throws ParseException and fails the whole
                // batch.
                homework.setDate(dateFormat.parse(entity.getString("date")));
                // "category" is the HomeworkCategory id. It must be present and numeric, or
                // getLong throws and the batch fails.
                homework.setHomeworkCategoryId(entity.getLong("category"));
                // The screens read the url's length, so a missing one is stored as "".
                String url = containsString(entity, "url");
                homework.setUrl(url != null ? url : "");
                homeworks.add(homework);

                // The locales of homework sent again are replaced by the ones it now carries.
                Homework stored = daoSession.getHomeworkDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getHomeworkLocaleList());
                }

                // Each key under "lang" gives one locale. Homework sent without "lang" still has
                // its stored locales deleted below and is left with none.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        HomeworkLocale homeworkLocale = new HomeworkLocale();
                        // A title is required; a missing one fails the batch. The body is optional.
                        homeworkLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        homeworkLocale.setBody(containsString(langs.getJSONObject(key), "body"));
                        homeworkLocale.setLang(Lang.decodeLang(key));
                        homeworkLocale.setHomeworkId(identifier);
                        homeworkLocales.add(homeworkLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getHomeworkLocaleDao().deleteInTx(oldLocales);
        daoSession.getHomeworkDao().insertOrReplaceInTx(homeworks);
        daoSession.getHomeworkLocaleDao().insertOrReplaceInTx(homeworkLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // Unknown identifiers are skipped. Each deletion is written at once, so a
                // JSONException on a later entity returns false with earlier removals already in
                // place.
                Homework homework = daoSession.getHomeworkDao().load(entity.getLong("identifier"));
                if (homework != null) {
                    // Locales go before the homework so none are left pointing at it.
                    daoSession.getHomeworkLocaleDao().deleteInTx(homework.getHomeworkLocaleList());
                    daoSession.getHomeworkDao().delete(homework);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onCompleted() {
        // The "DATA_INTENT" action is shared by all processors. DATA_REQUEST tells listeners this
        // one finished, and PROCESSOR_STATUS true marks success.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // Failure counterpart of onCompleted, with PROCESSOR_STATUS false.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_HOMEWORK);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
