/*
 * Turns gallery category records from the server into GalleryCategory rows with their per-language
 * titles, and removes categories with their locale rows on delete. executeUpdate reads the whole
 * queue before writing and looks up each stored category to collect the locale rows it will
 * replace. executeDelete loads each category so its locale rows can be deleted with it. Success or
 * failure is sent as a DATA_INTENT broadcast tagged with the gallery category request.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing gallery category data originating from the server
 */
public class GalleryCategoryProcessor extends Processor {
    private static final String TAG = "GALLERYCATEGORYPROCESSOR";
    private Context context;

    public GalleryCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        // Three lists collect the new categories, their new locales and the stored locales to
        // drop; nothing is written until parsing ends.
        ArrayList<GalleryCategory> galleryCategories = new ArrayList<>();
        ArrayList<GalleryCategoryLocale> galleryCategoryLocales = new ArrayList<>();
        ArrayList<GalleryCategoryLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // A missing or non-numeric identifier throws and fails the batch.
                long identifier = entity.getLong("identifier");
                GalleryCategory galleryCategory = new GalleryCategory();
                galleryCategory.setIdentifier(identifier);
                // The category is built with only its identifier, so the replace below stores
                // exactly that.
                galleryCategories.add(galleryCategory);

                // The locales of a category sent again are replaced by the ones it now carries.
                GalleryCategory stored = daoSession.getGalleryCategoryDao().load(identifier);
                // A category seen for the first time has nothing stored, so only new locales are
                // added for it.
                if (stored != null) {
                    oldLocales.addAll(stored.getGalleryCategoryLocaleList());
                }

                // A record without lang still drops the stored titles, which leaves the category
                // with none.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        GalleryCategoryLocale galleryCategoryLocale = new GalleryCategoryLocale();
                        // Each language must have a title; getString throws otherwise and the
                        // whole update returns false.
                        galleryCategoryLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        galleryCategoryLocale.setLang(Lang.decodeLang(key));
                        galleryCategoryLocale.setGalleryCategoryId(identifier);
                        galleryCategoryLocales.add(galleryCategoryLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getGalleryCategoryLocaleDao().deleteInTx(oldLocales);
        // Categories are written before their locales and after the stale locales are gone; for
        // example, a category stored with two titles and sent with one ends up with one.
        daoSession.getGalleryCategoryDao().insertOrReplaceInTx(galleryCategories);
        daoSession.getGalleryCategoryLocaleDao().insertOrReplaceInTx(galleryCategoryLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        // Deletes are not batched, so a bad record partway through leaves the categories before it
        // already removed.
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                GalleryCategory galleryCategory = daoSession.getGalleryCategoryDao().load(entity.getLong("identifier"));
                // A category that is not stored is skipped without error.
                if (galleryCategory != null) {
                    // Locales go before the category so none are left pointing at it.
                    daoSession.getGalleryCategoryLocaleDao().deleteInTx(galleryCategory.getGalleryCategoryLocaleList());
                    daoSession.getGalleryCategoryDao().delete(galleryCategory);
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
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // Mirrors onCompleted with PROCESSOR_STATUS false for the same request.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY_CATEGORY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
