/*
 * Syncs resources from queued server JSON into Resource rows and their per-language ResourceLocale
 * rows. executeUpdate parses each entity's date, category and url, collects the locales of
 * resources already stored so they can be replaced, and gathers everything in lists. It writes to
 * the DaoSession only once the whole queue has parsed. executeDelete removes stored resources one
 * at a time with their locales, and onCompleted and onError broadcast the result locally under the
 * resource request code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Resource;
import com.d6.lib.models.ResourceLocale;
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
 * A class for processing resource data originating from the server
 */
public class ResourceProcessor extends Processor {
    private static final String TAG = "RESOURCEPROCESSOR";
    private Context context;

    public ResourceProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Resource> resources = new ArrayList<>();
        ArrayList<ResourceLocale> resourceLocales = new ArrayList<>();
        ArrayList<ResourceLocale> oldLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                // Draining with remove() means that on a failure, entities already taken are lost
                // and the rest stay queued, with nothing written.
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                Resource resource = new Resource();
                resource.setIdentifier(identifier);
                // DataService fills in "date" when the server leaves it out.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // The pattern carries no time zone, so the text is read in the device's default
                // zone. Text whose start does not match throws ParseException and fails the whole
                // batch.
                resource.setDate(dateFormat.parse(entity.getString("date")));
                // "category" is the ResourceCategory id. It must be present and numeric, or
                // getLong throws and the batch fails.
                resource.setResourceCategoryId(entity.getLong("category"));
                // The screens read the url's length, so a missing one is stored as "".
                String url = containsString(entity, "url");
                resource.setUrl(url != null ? url : "");
                resources.add(resource);

                // The locales of a resource sent again are replaced by the ones it now carries.
                Resource stored = daoSession.getResourceDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getResourceLocaleList());
                }

                // Each key under "lang" gives one locale. A resource sent without "lang" still has
                // its stored locales deleted below and is left with none.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        ResourceLocale resourceLocale = new ResourceLocale();
                        // A title is required; a missing one fails the batch. The body is optional.
                        resourceLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        resourceLocale.setBody(containsString(langs.getJSONObject(key), "body"));
                        resourceLocale.setLang(Lang.decodeLang(key));
                        resourceLocale.setResourceId(identifier);
                        resourceLocales.add(resourceLocale);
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
        daoSession.getResourceLocaleDao().deleteInTx(oldLocales);
        daoSession.getResourceDao().insertOrReplaceInTx(resources);
        daoSession.getResourceLocaleDao().insertOrReplaceInTx(resourceLocales);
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
                Resource resource = daoSession.getResourceDao().load(entity.getLong("identifier"));
                if (resource != null) {
                    // Locales go before the resource so none are left pointing at it.
                    daoSession.getResourceLocaleDao().deleteInTx(resource.getResourceLocaleList());
                    daoSession.getResourceDao().delete(resource);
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
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // Failure counterpart of onCompleted, with PROCESSOR_STATUS false.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_RESOURCE);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
