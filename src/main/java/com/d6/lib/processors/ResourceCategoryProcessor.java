/*
 * Syncs resource categories from queued server JSON into ResourceCategory rows and their
 * per-language ResourceCategoryLocale rows. executeUpdate parses the whole queue into lists and
 * collects the locales of categories already stored so they can be replaced. It writes to the
 * DaoSession only once every entity has parsed. executeDelete removes stored categories one at a
 * time with their locales, and onCompleted and onError report the outcome as a local broadcast
 * tagged with the resource category request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.ResourceCategory;
import com.d6.lib.models.ResourceCategoryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing resource category data originating from the server
 */
public class ResourceCategoryProcessor extends Processor {
    private static final String TAG = "RESOURCECATEGORYPROCESSOR";
    private Context context;

    public ResourceCategoryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<ResourceCategory> resourceCategories = new ArrayList<>();
        ArrayList<ResourceCategoryLocale> resourceCategoryLocales = new ArrayList<>();
        ArrayList<ResourceCategoryLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                // Entities leave the queue as they are read. On a JSONException the ones already
                // taken are lost, the rest stay queued and nothing from the batch is written.
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                // The category row holds only its identifier; its titles live in the locale rows.
                ResourceCategory resourceCategory = new ResourceCategory();
                resourceCategory.setIdentifier(identifier);
                resourceCategories.add(resourceCategory);

                // The locales of a category sent again are replaced by the ones it now carries.
                ResourceCategory stored = daoSession.getResourceCategoryDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getResourceCategoryLocaleList());
                }

                // Each key under "lang" gives one locale, and a key lacking "title" fails the
                // batch. A category sent without "lang" still loses its stored locales below,
                // leaving it with none.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        ResourceCategoryLocale resourceCategoryLocale = new ResourceCategoryLocale();
                        resourceCategoryLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        resourceCategoryLocale.setLang(Lang.decodeLang(key));
                        resourceCategoryLocale.setResourceCategoryId(identifier);
                        resourceCategoryLocales.add(resourceCategoryLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getResourceCategoryLocaleDao().deleteInTx(oldLocales);
        daoSession.getResourceCategoryDao().insertOrReplaceInTx(resourceCategories);
        daoSession.getResourceCategoryLocaleDao().insertOrReplaceInTx(resourceCategoryLocales);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // Identifiers with no stored row are skipped. Deletions are written entity by
                // entity, so a parse failure partway through returns false with the earlier ones
                // already done.
                ResourceCategory resourceCategory = daoSession.getResourceCategoryDao().load(entity.getLong("identifier"));
                if (resourceCategory != null) {
                    // Locales go before the category so none are left pointing at it.
                    daoSession.getResourceCategoryLocaleDao().deleteInTx(resourceCategory.getResourceCategoryLocaleList());
                    daoSession.getResourceCategoryDao().delete(resourceCategory);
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
        // PROCESSOR_STATUS true, plus the request code, tells listeners of "DATA_INTENT" which
        // sync finished.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // Same broadcast as onCompleted, but PROCESSOR_STATUS is false.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE_CATEGORY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
