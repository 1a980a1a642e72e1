/*
 * Full-screen pager over the images of one gallery category, opened at the item the user tapped.
 * onCreate reads the category and the tapped Gallery from the intent and sorts the category's
 * items by identifier, highest first. It keeps only type 1 items in the galleries list, and the
 * menu handlers index that list with the pager's current position. The pager position survives
 * recreation through the "current" key in the saved state. The options menu can save the current
 * image's large version to the media store and has a hidden share action; on API 23 and above both
 * go through a storage permission request and finish in onRequestPermissionsResult.
 */
package com.d6.lib.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GalleryViewPagerAdapter;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;
import com.d6.lib.views.GalleryViewPager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryViewerActivity extends AppCompatActivity {
    private GalleryViewPager galleryViewPager;
    /**
     * Holds image-type items only, in sorted order; the menu and permission handlers index it with
     * the pager's current position.
     */
    private ArrayList<Gallery> galleries = new ArrayList<>();;
    /**
     * Kept for FileProvider.getUriForFile inside the image-loader callbacks, where this refers to
     * the anonymous listener rather than the activity.
     */
    private GalleryViewerActivity instance;
    private int currentItem;
    private GalleryViewPagerAdapter galleryViewPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        D6CommunicatorApplication application = (D6CommunicatorApplication) getApplication();
        instance = this;
        final Settings settings = application.getApplicationSettings();
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
        getSupportActionBar().setTitle(getString(R.string.gallery));

        GalleryCategory galleryCategory = (GalleryCategory) getIntent().getSerializableExtra("category");
        Gallery currentGallery = (Gallery) getIntent().getSerializableExtra("gallery");

        // The category arrives deserialized from the intent with no DAO session; attaching one
        // lets getGalleryList load its related items from the database.
        galleryCategory.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
        List<Gallery> galleryPagerItems = galleryCategory.getGalleryList();
        ArrayList<String> imageItemsUrls = new ArrayList<>();

        int currentItemIndex = 0;
        int galleryCount = 0;

        // Sorts in descending identifier order because the comparator compares the second argument
        // to the first: identifiers 3, 7, 5 become 7, 5, 3.
        Collections.sort(galleryPagerItems, new Comparator<Gallery>() {
            @Override
            public int compare(Gallery gallery, Gallery gallery1) {
                return gallery1.getIdentifier().compareTo(gallery.getIdentifier());
            }
        });

        // Only type 1 items are counted, so currentItemIndex is the tapped item's position among
        // images. For sorted items image 9, video 8, image 6 with image 6 tapped, galleryCount is
        // 1 at the match, so the index becomes 1.
        for (Gallery item : galleryPagerItems) {
            if (item.getGalleryType().equals(1)) {
                if (item.getIdentifier().equals(currentGallery.getIdentifier())) {
                    currentItemIndex = galleryCount;
                }

                imageItemsUrls.add(item.getMeduimImageUrl());
                galleries.add(item);
                galleryCount++;
            }
        }

        galleryViewPagerAdapter = new GalleryViewPagerAdapter(getApplicationContext(), (((D6CommunicatorApplication) getApplication()).getImageLoader()), ((D6CommunicatorApplication) getApplication()).getDaoSession());

        galleryViewPagerAdapter.setGallery(galleryPagerItems);
        galleryViewPager = new GalleryViewPager(getApplicationContext());
        galleryViewPager.setAdapter(galleryViewPagerAdapter);

        // After recreation the saved pager position takes priority over the tapped item's index,
        // so rotating does not jump back to the item first opened.
        if (savedInstanceState != null) {
            int current = savedInstanceState.getInt("current");

            galleryViewPager.setCurrentItem(current);
        } else {
            galleryViewPager.setCurrentItem(currentItemIndex);
        }

        // The pager itself is the content view; this screen inflates no layout.
        setContentView(galleryViewPager);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Stored under the same "current" key that onCreate and onRestoreInstanceState read back.
        int current = galleryViewPager.getCurrentItem();
        savedInstanceState.putInt("current", current);
    }

    /**
     * Runs after onCreate when saved state exists and sets the saved position again on the pager
     * that onCreate built.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        int current = savedInstanceState.getInt("current");
        galleryViewPager.setCurrentItem(current);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gallery, menu);
        //  show overflow menu if device has hardware menu button
        try {
            // Clears ViewConfiguration's private sHasPermanentMenuKey flag by reflection so the
            // overflow menu shows even on devices with a hardware menu key. If the field is
            // missing or cannot be set, the exception is swallowed and the menu behaves as usual.
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        MenuItem downloadMenuItem = menu.findItem(R.id.download_image);
        Settings settings = ((D6CommunicatorApplication) getApplication()).getApplicationSettings();

        // The download action exists only when the hi-res gallery setting is on; otherwise the
        // item is hidden.
        if (settings.getGalleryHiRes()) {
            downloadMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());

                    // On API 23 and above the write permission is requested at run time with code
                    // 101, and the download happens in onRequestPermissionsResult. Below 23 the
                    // permission comes with installation, so the image is fetched at once.
                    if (Build.VERSION.SDK_INT >= 23) {
                        requestPermissions(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                                , 101);

                    } else {
                        Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();

                        (((D6CommunicatorApplication) getApplication()).getImageLoader()).get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // the first, immediate callback carries no bitmap when the image is not cached
                                if (response.getBitmap() != null) {
                                    // Saves the bitmap into the device's image collection through
                                    // MediaStore, with an empty title and description.
                                    MediaStore.Images.Media.insertImage(getContentResolver(), response.getBitmap(), "", "");
                                    Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        });
                    }

                    return true;
                }
            });
        } else {
            downloadMenuItem.setVisible(false);
        }

        MenuItem shareItem = menu.findItem(R.id.share_image);
        shareItem.setVisible(false);
        shareItem.setEnabled(false);
        shareItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());

                // Request code 102 lets onRequestPermissionsResult tell a share from a download,
                // which uses 101.
                if (Build.VERSION.SDK_INT >= 23) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                            , 102);
                } else {
                    (((D6CommunicatorApplication) getApplication()).getImageLoader()).get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                Uri bmpUri = null;
                                try {
                                    // Writes the bitmap as a PNG into the public Downloads folder,
                                    // named with a millisecond timestamp, creating the folder
                                    // first. The quality argument 90 has no effect for PNG, which
                                    // is lossless.
                                    File file =  new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                                    file.getParentFile().mkdirs();
                                    FileOutputStream out = new FileOutputStream(file);
                                    response.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.close();
                                    // This pre-23 path shares a plain file URI; the permission
                                    // path below uses a FileProvider content URI instead.
                                    bmpUri = Uri.fromFile(file);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // If the write threw IOException, bmpUri stays null and no chooser
                                // is shown.
                                if (bmpUri != null) {
                                    Intent inte = new Intent();
                                    inte.setAction(Intent.ACTION_SEND);
                                    inte.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    inte.setType("image/*");
                                    startActivity(Intent.createChooser(inte, "Share Image"));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }

                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 101 and 102 match the download and share requests made from the menu; other codes
        // go to the superclass.
        switch (requestCode) {
            case 101:
                // grantResults is empty when the request was interrupted, so both the length and
                // the grant are checked; a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The pager position is read when the result arrives, not when the menu item
                    // was tapped.
                    Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());
                    Toast.makeText(getApplicationContext(), "Downloading...", Toast.LENGTH_SHORT).show();

                    (((D6CommunicatorApplication) getApplication()).getImageLoader()).get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // the first, immediate callback carries no bitmap when the image is not cached
                            if (response.getBitmap() != null) {
                                MediaStore.Images.Media.insertImage(getContentResolver(), response.getBitmap(), "", "");
                                Toast.makeText(getApplicationContext(), "Image saved", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
                break;
            case 102:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Gallery gallery = galleries.get(galleryViewPager.getCurrentItem());

                    (((D6CommunicatorApplication) getApplication()).getImageLoader()).get(gallery.getLargeImageUrl(), new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null) {
                                Uri bmpUri = null;
                                try {
                                    // This is the same file write as the pre-23 share path: a
                                    // timestamped PNG in the public Downloads folder.
                                    File file =  new File( Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
                                    file.getParentFile().mkdirs();
                                    FileOutputStream out = new FileOutputStream(file);
                                    response.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, out);
                                    out.close();
                                    // wrap File object into a content provider. NOTE: authority here should match authority in manifest declaration
                                    bmpUri = FileProvider.getUriForFile(instance, getApplicationContext().getPackageName() + ".provider", file);

                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // bmpUri stays null if the file write threw IOException, and then
                                // nothing is shared.
                                if (bmpUri != null) {
                                    Intent inte = new Intent();
                                    inte.setAction(Intent.ACTION_SEND);
                                    inte.putExtra(Intent.EXTRA_STREAM, bmpUri);
                                    inte.setType("image/*");
                                    startActivity(Intent.createChooser(inte, "Share Image"));
                                }
                            }
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    });
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }
}
