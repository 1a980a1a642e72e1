package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.GradeLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing grade data originating from the server
 */
public class GradeProcessor extends Processor {
    private static final String TAG = "GRADEPROCESSOR";
    private Context context;

    public GradeProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Grade> grades = new ArrayList<>();
        ArrayList<GradeLocale> gradeLocales = new ArrayList<>();
        ArrayList<GradeLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                Grade grade = new Grade();
                grade.setIdentifier(identifier);
                grade.setFeedId(entity.getLong("feedId"));
                grade.setOrder(entity.has("order") ? entity.getInt("order") : 0);

                // The subscribed flag is the user's choice, so it is carried over from the stored
                // row. New grades start subscribed, so their items show until the user opts out.
                Grade stored = daoSession.getGradeDao().load(identifier);
                if (stored != null) {
                    grade.setSubscribed(stored.getSubscribed());
                    oldLocales.addAll(stored.getGradeLocaleList());
                } else {
                    grade.setSubscribed(true);
                }
                grades.add(grade);

                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        GradeLocale gradeLocale = new GradeLocale();
                        gradeLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        gradeLocale.setLang(Lang.decodeLang(key));
                        gradeLocale.setGradeId(identifier);
                        gradeLocales.add(gradeLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed; old locales are replaced by the new ones.
        daoSession.getGradeLocaleDao().deleteInTx(oldLocales);
        daoSession.getGradeDao().insertOrReplaceInTx(grades);
        daoSession.getGradeLocaleDao().insertOrReplaceInTx(gradeLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        // FeedItemProcessor removes a deleted grade together with its feed links and locales
        // (it needs the stored row to find them), so the queue is only drained here.
        q.clear();
        return true;
    }

    @Override
    protected void onCompleted() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GRADE);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
