/*
 * Turns queued server JSON for gallery images and videos into Gallery rows with per-language
 * GalleryLocale rows, and removes the rows the server reports as deleted. executeUpdate first
 * parses the whole queue into in-memory lists. For each feed whose items arrive uncategorised, it
 * also builds a placeholder GalleryCategory with an English locale. It writes to the DaoSession
 * only after every entity has parsed. executeDelete removes stored items one by one with their
 * locales, and onCompleted and onError broadcast the outcome locally under the gallery request
 * code.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.R;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.GalleryLocale;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing gallery data originating from the server. DataService hands it both
 * "gallery" (images) and "video" items.
 */
public class GalleryProcessor extends Processor {
    private static final String TAG = "GALLERYPROCESSOR";
    /**
     * Used to fetch the app's gallery string, which titles the placeholder categories built in
     * executeUpdate.
     */
    private Context context;

    public GalleryProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        // The batch is gathered in these lists and written after the loop, so a parse failure
        // leaves the database untouched.
        ArrayList<Gallery> galleries = new ArrayList<>();
        ArrayList<GalleryLocale> galleryLocales = new ArrayList<>();
        ArrayList<GalleryLocale> oldLocales = new ArrayList<>();
        ArrayList<GalleryCategory> feedCategories = new ArrayList<>();
        ArrayList<GalleryCategoryLocale> feedCategoryLocales = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                // remove() drains the queue. If a JSONException ends the loop, the entities
                // already taken are dropped, the rest stay queued and nothing is written.
                JSONObject entity = q.remove();
                long identifier = entity.getLong("identifier");
                Gallery gallery = new Gallery();
                gallery.setIdentifier(identifier);

                // Category 0 means uncategorised. FeedItemProcessor files such items under the
                // negated feedId, so they are linked to that id here as well.
                Long category = containsLong(entity, "category");
                // Example: with category 0, or no usable category so that containsLong gives null,
                // and feedId 7, the id becomes -7; category 12 stays 12. An uncategorised item
                // without feedId makes getLong throw and fails the batch.
                long galleryCategoryId = category != null ? category : 0;
                if (galleryCategoryId == 0) {
                    galleryCategoryId = -entity.getLong("feedId");
                    // The screens load a category, with at least one locale, for every gallery
                    // feed item, so the feed's uncategorised one is created once.
                    if (daoSession.getGalleryCategoryDao().load(galleryCategoryId) == null
                            && !containsCategory(feedCategories, galleryCategoryId)) {
                        // The list check is needed because placeholders built earlier in this
                        // batch are not in the database yet. Without it, two items of feed 7 would
                        // queue category -7 twice.
                        GalleryCategory galleryCategory = new GalleryCategory();
                        galleryCategory.setIdentifier(galleryCategoryId);
                        feedCategories.add(galleryCategory);
                        GalleryCategoryLocale galleryCategoryLocale = new GalleryCategoryLocale();
                        galleryCategoryLocale.setTitle(context.getString(R.string.gallery));
                        // Only an English locale is made for the placeholder.
                        galleryCategoryLocale.setLang(Lang.EN);
                        galleryCategoryLocale.setGalleryCategoryId(galleryCategoryId);
                        feedCategoryLocales.add(galleryCategoryLocale);
                    }
                }
                gallery.setGalleryCategoryId(galleryCategoryId);

                gallery.setSmallImageUrl(containsString(entity, "smallImageUrl"));
                gallery.setMeduimImageUrl(containsString(entity, "mediumImageUrl"));
                gallery.setLargeImageUrl(containsString(entity, "largeImageUrl"));
                String videoUrl = containsString(entity, "videoUrl");
                gallery.setVideoUrl(videoUrl);
                // Type 1 is an image, shown in the viewer; type 2 is a video, opened by its url.
                gallery.setGalleryType(videoUrl != null ? 2 : 1);
                galleries.add(gallery);

                // The locales of an item sent again are replaced by the ones it now carries.
                Gallery stored = daoSession.getGalleryDao().load(identifier);
                if (stored != null) {
                    oldLocales.addAll(stored.getGalleryLocaleList());
                }

                // Each key under "lang" yields one locale, and a key without "title" fails the
                // batch. An entity with no "lang" still has its stored locales deleted below, so
                // it ends with none.
                if (entity.has("lang")) {
                    JSONObject langs = entity.getJSONObject("lang");
                    Iterator<String> keys = langs.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        GalleryLocale galleryLocale = new GalleryLocale();
                        galleryLocale.setTitle(langs.getJSONObject(key).getString("title"));
                        galleryLocale.setLang(Lang.decodeLang(key));
                        galleryLocale.setGalleryId(identifier);
                        galleryLocales.add(galleryLocale);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getGalleryCategoryDao().insertOrReplaceInTx(feedCategories);
        daoSession.getGalleryCategoryLocaleDao().insertOrReplaceInTx(feedCategoryLocales);
        daoSession.getGalleryLocaleDao().deleteInTx(oldLocales);
        daoSession.getGalleryDao().insertOrReplaceInTx(galleries);
        daoSession.getGalleryLocaleDao().insertOrReplaceInTx(galleryLocales);
        return true;
    }

    /**
     * Scans the categories queued in this batch by identifier. It finds only placeholders not yet
     * saved, which the database lookup cannot see.
     */
    private boolean containsCategory(ArrayList<GalleryCategory> categories, long identifier) {
        for (GalleryCategory galleryCategory : categories) {
            if (galleryCategory.getIdentifier() == identifier) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // Identifiers with no stored row are skipped. Each removal is written at once, so
                // a JSONException on a later entity returns false with the earlier deletions
                // already done.
                Gallery gallery = daoSession.getGalleryDao().load(entity.getLong("identifier"));
                if (gallery != null) {
                    // Locales go before the item. FeedItemProcessor drops only "gallery" rows,
                    // not "video" ones, so the row is removed here for both.
                    daoSession.getGalleryLocaleDao().deleteInTx(gallery.getGalleryLocaleList());
                    daoSession.getGalleryDao().delete(gallery);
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
        // Both broadcasts use the "DATA_INTENT" action. Listeners tell processors apart by
        // DATA_REQUEST and success from failure by PROCESSOR_STATUS.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // The failure counterpart of onCompleted: the same intent with PROCESSOR_STATUS false.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_GALLERY);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
