/*
 * Parses queued subscription payloads into Subscription rows and their per-language
 * SubscriptionLocale rows, saving both only after the whole queue has been read. The inherited
 * run() calls executeUpdate and then reports through onCompleted or onError, which broadcast the
 * result tagged with REQUEST_SUBSCRIPTIONS.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Subscription;
import com.d6.lib.models.SubscriptionLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionProcessor extends Processor {

    Context context;

    public SubscriptionProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    /**
     * id, price, currencySymbol, numDays and order are all required. One missing or mistyped value
     * throws JSONException, and the method returns false with nothing from the batch saved.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> updateTransactionQueue) {

        ArrayList<Subscription> subs = new ArrayList<>();
        ArrayList<SubscriptionLocale> locales = new ArrayList<>();

        try {
            while (!updateTransactionQueue.isEmpty()) {
                JSONObject temp = updateTransactionQueue.remove();
                Subscription sub = new Subscription(temp.getLong("id"));
                sub.setPrice(temp.getString("price"));
                sub.setCurrencySymbol(temp.getString("currencySymbol"));
                sub.setNumDays(temp.getInt("numDays"));
                sub.setOrder(temp.getInt("order"));
                subs.add(sub);

                if (temp.has("lang")) {
                    JSONObject langs = temp.getJSONObject("lang");
                    // Each key under lang is a language code decoded with Lang.decodeLang. Name
                    // and description become null when that language's object lacks them, and each
                    // locale is tied to its subscription by id.
                    for (Iterator<String> it = langs.keys(); it.hasNext(); ) {
                        String key = it.next();
                        SubscriptionLocale locale = new SubscriptionLocale();
                        locale.setLang(Lang.decodeLang(key));
                        locale.setName(containsString(temp.getJSONObject("lang").getJSONObject(key), "name"));
                        locale.setDescription(containsString(temp.getJSONObject("lang").getJSONObject(key), "description"));
                        locale.setSubscriptionId(temp.getLong("id"));
                        locales.add(locale);
                    }
                }
            }
        } catch (
                JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Subscriptions are written before their locales, each list in one transaction.
        daoSession.getSubscriptionDao().insertOrReplaceInTx(subs);
        daoSession.getSubscriptionLocaleDao().insertOrReplaceInTx(locales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> deleteTransactionQueue) {
        // Returns false, so queued deletions make run() report failure.
        return false;
    }

    @Override
    protected void onCompleted() {
        Intent i = new Intent("DATA_INTENT");
        i.putExtra(PROCESSOR_STATUS, PROCESSOR_SUCCESS);
        // REQUEST_SUBSCRIPTIONS tags this processor's broadcasts, while FeedProcessor uses
        // REQUEST_FEEDS.
        i.putExtra("DATA_REQUEST", DataService.REQUEST_SUBSCRIPTIONS);
        localBroadcastManager.sendBroadcast(i);
    }

    @Override
    protected void onError() {
        Intent i = new Intent("DATA_INTENT");
        i.putExtra(PROCESSOR_STATUS, PROCESSOR_FAILED);
        i.putExtra("DATA_REQUEST", DataService.REQUEST_SUBSCRIPTIONS);
        localBroadcastManager.sendBroadcast(i);
    }
}
