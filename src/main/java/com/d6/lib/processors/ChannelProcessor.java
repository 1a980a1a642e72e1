package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Channel;
import com.d6.lib.models.ChannelLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing channel data originating from the server
 */
public class ChannelProcessor extends Processor {
    private static final String TAG = "CHANNELPROCESSOR";
    private Context context;

    public ChannelProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Channel> channels = new ArrayList<>();
        ArrayList<ChannelLocale> channelLocales = new ArrayList<>();
        ArrayList<ChannelLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                Channel channel = new Channel();
                channel.setIdentifier(identifier);
                channel.setFeedId(entity.getLong("feedId"));
                channel.setOrder(entity.has("order") ? entity.getInt("order") : 0);

                // The subscribed flag is the user's choice, so it is carried over from the stored
                // row. New channels start subscribed, so their items show until the user opts out.
                Channel stored = daoSession.getChannelDao().load(identifier);
                if (stored != null) {
                    channel.setSubscribed(stored.getSubscribed());
                    oldLocales.addAll(stored.getChannelLocaleList());
                } else {
                    channel.setSubscribed(true);
                }
                channels.add(channel);

                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        ChannelLocale channelLocale = new ChannelLocale();
                        channelLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        channelLocale.setLang(Lang.decodeLang(key));
                        channelLocale.setChannelId(identifier);
                        channelLocales.add(channelLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed; old locales are replaced by the new ones.
        daoSession.getChannelLocaleDao().deleteInTx(oldLocales);
        daoSession.getChannelDao().insertOrReplaceInTx(channels);
        daoSession.getChannelLocaleDao().insertOrReplaceInTx(channelLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        // FeedItemProcessor removes a deleted channel together with its feed links and locales
        // (it needs the stored row to find them), so the queue is only drained here.
        q.clear();
        return true;
    }

    @Override
    protected void onCompleted() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CHANNEL);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
