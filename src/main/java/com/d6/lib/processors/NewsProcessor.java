package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.News;
import com.d6.lib.models.NewsLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing news data originating from the server
 */
public class NewsProcessor extends Processor {
    private static final String TAG = "NEWSPROCESSOR";
    private Context context;

    public NewsProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<News> newsList = new ArrayList<>();
        ArrayList<NewsLocale> newsLocales = new ArrayList<>();
        ArrayList<NewsLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                News news = new News();
                news.setIdentifier(identifier);
                // rel 0 means no related item; rel_module names the table the related id is in.
                Long rel = containsLong(entity, "rel");
                news.setRel(rel != null ? rel : 0L);
                news.setRel_module(containsString(entity, "rel_module"));
                newsList.add(news);

                // The locales of a news item sent again are replaced by the ones it now carries.
                News stored = daoSession.getNewsDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getNewsLocaleList());
                }

                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        NewsLocale newsLocale = new NewsLocale();
                        // A title is required; a missing one fails the batch. Body and url are
                        // optional, and a null url hides the More button.
                        newsLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        newsLocale.setBody(containsString(langs.getJSONObject(key), "body"));
                        newsLocale.setUrl(containsString(langs.getJSONObject(key), "url"));
                        newsLocale.setLang(Lang.decodeLang(key));
                        newsLocale.setNewsId(identifier);
                        newsLocales.add(newsLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getNewsLocaleDao().deleteInTx(oldLocales);
        daoSession.getNewsDao().insertOrReplaceInTx(newsList);
        daoSession.getNewsLocaleDao().insertOrReplaceInTx(newsLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                News news = daoSession.getNewsDao().load(entity.getLong("identifier"));
                if (news != null) {
                    // Locales go before the news item so none are left pointing at it.
                    daoSession.getNewsLocaleDao().deleteInTx(news.getNewsLocaleList());
                    daoSession.getNewsDao().delete(news);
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
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_NEWS);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
