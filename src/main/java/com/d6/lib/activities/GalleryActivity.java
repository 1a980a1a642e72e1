/*
 * Shows one gallery category as a grid. The category is loaded from the DAO session using the
 * identifier of the FeedItem passed in the intent, and a GalleryGridAdapter fills the grid.
 * Tapping a cell opens GalleryViewerActivity for images or hands a video URL to an outside viewer.
 * The action bar takes the app's color setting and the category title in the user's chosen
 * language.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.utils.SharedPreferencesManager;

import em.app.tracker.EmTracker;

public class GalleryActivity extends FeedItemActivity {
    private GridView liveFeedList;
    private Button moreButton;
    private static final int MAX_LOAD_AMOUNT = 30;
    /**
     * This is the running total requested from the adapter; it starts at 30 and grows by 30 on
     * each tap, e.g. 30, 60, 90.
     */
    private int loadAmount = MAX_LOAD_AMOUNT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        EmTracker emTracker = EmTracker.getInstance(getApplicationContext(),"school-app.example", "school-communicator", "GalleryActivity", "YOUR_TRACKER_APP_ID", false);
        emTracker.getTracker();

        final Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));

        liveFeedList = (GridView) findViewById(R.id.list_feeds);
        FeedItem feedItem = (FeedItem) getIntent().getSerializableExtra("FEED_ITEM");

        final GalleryCategory galleryCategoryItem = ((D6CommunicatorApplication)getApplication()).getDaoSession().getGalleryCategoryDao().load(feedItem.getIdentifier());
        final GalleryGridAdapter galleryGridAdapter = new GalleryGridAdapter((D6CommunicatorApplication) getApplication(), galleryCategoryItem.getIdentifier());
        final FeedItem feedItem1 = feedItem;

        moreButton = new Button(this);
        moreButton.setText(getResources().getText(R.string.button_load_more));

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the cumulative count rather than the next page, so the second tap asks
                // for 90 items.
                loadAmount = loadAmount + MAX_LOAD_AMOUNT;
                galleryGridAdapter.retrieveGalleryItems(feedItem1.getIdentifier(), loadAmount);
            }
        });

        liveFeedList.setAdapter(galleryGridAdapter);
        liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Gallery gallery = (Gallery) galleryGridAdapter.getItem(i);

                // Gallery type 1 opens in the in-app image viewer, which receives the whole
                // category and the tapped item. Any other type is treated as a video, and its URL
                // is sent out with ACTION_VIEW.
                if (gallery.getGalleryType() == 1) {
                    Intent newIntent = new Intent(getApplicationContext(), GalleryViewerActivity.class);
                    newIntent.putExtra("category", galleryCategoryItem);
                    newIntent.putExtra("gallery", gallery);
                    startActivity(newIntent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gallery.getVideoUrl()));
                    startActivity(intent);
                }
            }
        });


        // The first locale entry is the fallback, so the category must have at least one; get(0)
        // on an empty list throws.
        GalleryCategoryLocale galleryCategoryLocale = galleryCategoryItem.getGalleryCategoryLocaleList().get(0);

        final SharedPreferencesManager spm = SharedPreferencesManager.getInstance(this);
        final int current = spm.getLanguageChoice();

        // The loop keeps the last entry whose lang equals the stored language choice; if none
        // matches, the first entry's title is used.
        for (GalleryCategoryLocale galleryCategoryLocaleItem : galleryCategoryItem.getGalleryCategoryLocaleList()) {
            if (galleryCategoryLocaleItem.getLang() == current) {
                galleryCategoryLocale = galleryCategoryLocaleItem;
            }
        }

        getSupportActionBar().setTitle(galleryCategoryLocale.getTitle());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
