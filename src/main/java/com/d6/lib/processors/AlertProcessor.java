/*
 * Turns alert records from the server into Alert and AlertLocale rows, and removes alerts on
 * delete. executeUpdate parses the whole queue first and writes only when parsing succeeds,
 * replacing each alert's stored locales with the ones sent. executeDelete removes each alert as
 * soon as it reads it. onCompleted and onError send a DATA_INTENT broadcast that says whether the
 * alert request succeeded.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Alert;
import com.d6.lib.models.AlertLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing alert data originating from the server
 */
public class AlertProcessor extends Processor {
    private static final String TAG = "ALERTPROCESSOR";
    private Context context;

    public AlertProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        // Rows are gathered here and written after the loop, so a JSONException in any entity
        // leaves the database untouched for the update.
        ArrayList<Alert> alerts = new ArrayList<>();
        ArrayList<AlertLocale> alertLocales = new ArrayList<>();
        ArrayList<AlertLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // A missing identifier throws and fails the whole batch.
                long identifier = entity.getLong("identifier");
                // Only the identifier is set, so insertOrReplace overwrites a stored alert with
                // this bare row.
                Alert alert = new Alert();
                alert.setIdentifier(identifier);
                alerts.add(alert);

                // The locales of an alert sent again are replaced by the ones it now carries.
                Alert stored = daoSession.getAlertDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getAlertLocaleList());
                }

                // Without a lang object the old locales are still deleted and none are added, so
                // an alert sent with no lang ends up with no locales.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        AlertLocale alertLocale = new AlertLocale();
                        // A title is required; a missing one fails the batch. The body is optional.
                        alertLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        alertLocale.setBody(containsString(langs.getJSONObject(key), "body"));
                        // decodeLang turns each key into the Integer stored in lang.
                        alertLocale.setLang(Lang.decodeLang(key));
                        alertLocale.setAlertId(identifier);
                        alertLocales.add(alertLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getAlertLocaleDao().deleteInTx(oldLocales);
        daoSession.getAlertDao().insertOrReplaceInTx(alerts);
        daoSession.getAlertLocaleDao().insertOrReplaceInTx(alertLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        // Each alert is deleted as soon as it is read, so a JSONException partway through returns
        // false with the earlier deletions already done; identifiers that are not stored are
        // skipped.
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                Alert alert = daoSession.getAlertDao().load(entity.getLong("identifier"));
                if (alert != null) {
                    // Locales go before the alert so none are left pointing at a deleted alert.
                    daoSession.getAlertLocaleDao().deleteInTx(alert.getAlertLocaleList());
                    daoSession.getAlertDao().delete(alert);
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
        // Receivers tell the processors apart by DATA_REQUEST; PROCESSOR_STATUS is true here and
        // false in onError.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_ALERT);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
