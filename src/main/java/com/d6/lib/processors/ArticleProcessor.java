/*
 * Turns a queue of server JSON objects into Article rows, saves them in one transaction, then
 * reports the outcome over a local broadcast. executeUpdate copies each field into a new Article
 * and carries over the read flag of any stored article with the same identifier. executeDelete
 * does nothing and returns false. onCompleted and onError send the same intent action and differ
 * only in PROCESSOR_STATUS.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.ArticleDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Article;
import com.d6.lib.services.DataService;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing article data originating from the server
 */
public class ArticleProcessor extends Processor {
    private static final String TAG = "CONTACTPROCESSOR";
    private Context context;

    public ArticleProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }
    /**
     * Drains the whole queue. A JSONException on any entity, such as a missing or non-numeric id,
     * returns false before anything is written, so one bad entity discards the whole batch.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Article> articles = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                long identifier = entity.getLong("id");
                Article article = new Article();
                article.setIdentifier(identifier);
                // A ParseException only skips the remaining date setters for this article. If
                // start_date fails, end_date is never set either, and the article is still saved.
                try {
                    article.setStartDate(dateConverter(containsString(entity, "start_date")));
                    article.setEndDate(dateConverter(containsString(entity, "end_date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                article.setCellTitle(containsString(entity, "cell_title"));
                article.setCellSubtitle(containsString(entity, "cell_subtitle"));
                article.setCellAdyoKeyword(containsString(entity, "cell_adyo_keyword"));
                article.setCellRightText(containsString(entity, "cell_right_text"));
                article.setCellRightTextColor(containsString(entity, "cell_right_text_color"));
                article.setCellLogoUrl(containsString(entity, "cell_logo_url"));
                article.setCellLeftImageUrl(containsString(entity, "cell_left_image_url"));
                article.setContentText(containsString(entity, "content_text"));
                article.setContentAdyoKeyword(containsString(entity, "content_adyo_keyword"));
                article.setContentButtonTitle(containsString(entity, "content_button_title"));
                article.setContentButtonUrl(containsString(entity, "content_button_url"));
                article.setContentButtonColor(containsString(entity, "content_button_color"));
                article.setContentButtonTextColor(containsString(entity, "content_button_text_color"));
                article.setCommunicatorIds(containsString(entity, "d6_ids"));
                // Looks up the stored article by server identifier so a refresh keeps its read
                // state. With no match the article starts unread.
                List<Article> prevArticleList = daoSession.getArticleDao().queryBuilder().where(
                        ArticleDao.Properties.Identifier.eq(article.getIdentifier())
                ).list();
                if(prevArticleList.size() > 0) {
                    article.setRead(prevArticleList.get(0).isRead());
                }
                else {
                    article.setRead(false);
                }
                articles.add(article);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Runs only after every entity parsed, so the batch is written together or not at all.
        daoSession.getArticleDao().insertOrReplaceInTx(articles);
        return true;
    }

    /**
     * Articles have no delete handling: the queue is left untouched and false is returned.
     */
    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        return false;
    }

    /**
     * Signals success by sending DATA_INTENT with PROCESSOR_STATUS true through the local
     * broadcast manager.
     */
    @Override
    protected void onCompleted() {
        // Receivers tell processors apart by DATA_REQUEST, so onCompleted and onError must both
        // send REQUEST_ARTICLES.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_ARTICLES);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * Sends the same broadcast as onCompleted, with PROCESSOR_STATUS false.
     */
    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST",DataService.REQUEST_ARTICLES);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
