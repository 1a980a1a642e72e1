/*
 * Lists gallery categories in a searchable grid that opens a gallery on tap, and lets the user
 * upload a picture from the camera or the device's image store. onCreateView builds the grid, an
 * ad header and the upload button, whose dialog either asks for a permission or starts a picker
 * with request code 3 (camera) or 4 (gallery). onRequestPermissionsResult starts the same picker
 * once permission is granted. onActivityResult turns the result into a bitmap, shrinking and
 * rotating gallery images, and passes it to uploadImage, whose dialog sends it with a title to a
 * chosen active feed. search filters the grid, and refreshAd reloads the ad header on creation
 * while visible and on every search.
 */
package com.d6.lib.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.ads.AdHelper;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.daos.UserFeedDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.GalleryCategory;
import com.d6.lib.models.GalleryCategoryLocale;
import com.d6.lib.models.Settings;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.d6.lib.services.DataServiceHelper;
import com.d6.lib.utils.SharedPreferencesManager;
import com.d6.lib.views.CombinationAdView;
import com.d6.lib.views.HeaderGridView;

import em.app.tracker.EmTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import za.co.adyo.android.requests.PlacementRequestParams;

/**
 * Shows the gallery categories in a grid, with an optional ad header and an image upload button.
 */
public class MultimediaFragment extends Fragment implements Searchable
{

    /**
     * Permission request codes passed to requestPermissions and matched in
     * onRequestPermissionsResult; they are separate from the activity request codes 3 and 4 used
     * for the pickers.
     */
    public final static int CAMERA_PERMISSIONS = 1001;
    public final static int GALLERY_PERMISSIONS = 1002;
    /**
     * Database session from the application, used to list active UserFeed rows in the upload
     * dialog.
     */
    private DaoSession daoSession;
    private HeaderGridView liveFeedList;
    private GalleryGridAdapter galleryGridAdapter;
    /**
     * Not read or written by any method shown here.
     */
    private FeedItem currentFeedItem;


    private DataCache dataCache;
    /**
     * Root view of the fragment; refreshAd casts it to LinearLayout and inserts the ad header at
     * index 0.
     */
    private View view;
    /**
     * Ad header inflated apart from the grid so refreshAd can attach it to the root layout, and
     * move it there again, on demand.
     */
    private View customAdView;
    private com.d6.lib.views.CombinationAdView adImage;
    private SharedPreferencesManager sharedPreferencesManager;

    public GalleryGridAdapter getGalleryGridAdapter()
    {
        return galleryGridAdapter;
    }

    public MultimediaFragment()
    {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Gets the tracker instance for this screen each time the view is created; the value from
        // getTracker is not kept.
        EmTracker tracker = EmTracker.getInstance(getContext(), "communicator.example", "school-communicator", "MultimediaFragment", "TRACKER_APP_ID", false);
        tracker.getTracker();


        View rootView = inflater.inflate(R.layout.fragment_gallery_feed, container, false);
        this.liveFeedList = rootView.findViewById(R.id.list_feeds);
        this.view = rootView;

        // Inflated with the container but not attached; it only becomes part of the layout when
        // refreshAd adds it.
        customAdView = inflater.inflate(R.layout.list_item_ad, container, false);
        this.adImage = customAdView.findViewById(R.id.imgAd);
        this.daoSession = ((D6CommunicatorApplication) getActivity().getApplication()).getDaoSession();

        sharedPreferencesManager = SharedPreferencesManager.getInstance(getActivity().getApplicationContext());

        // The adapter starts with null as its second argument; search later fills it through
        // retrieveGalleryCategories.
        this.galleryGridAdapter = new GalleryGridAdapter((D6CommunicatorApplication) getActivity().getApplication(), null);

        this.liveFeedList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id)
            {
                // The clicked position is read straight from the adapter, so items must be
                // FeedItem instances for this cast to hold.
                onGalleryItemClick((FeedItem) MultimediaFragment.this.galleryGridAdapter.getItem(pos));
            }
        });

        ((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings();

        // The ad is only requested up front when the fragment is showing; otherwise the first
        // search call loads it.
        if(MainActivity.isFragmentVisible(this))
            refreshAd();

        liveFeedList.setAdapter(galleryGridAdapter);

        this.dataCache = DataCache.getInstance((D6CommunicatorApplication) getActivity().getApplication());
        View imageButton = rootView.findViewById(R.id.upload);

        // When gallery uploads are off in the settings the button is hidden, but its listener is
        // still attached below.
        if (!((D6CommunicatorApplication) getActivity().getApplication()).getApplicationSettings().getGalleryUploads())
            imageButton.setVisibility(View.GONE);

        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The negative button opens the image store and the positive button opens the
                // camera; each asks for permission first if it is missing.
                new AlertDialog.Builder(getActivity())
                        .setTitle("Upload Image").setMessage("Select an image from your gallery or camera to upload.")
                        .setNegativeButton("Gallery", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                // Both read and write storage access are requested, but only the
                                // read permission is checked before picking.
                                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                        != PackageManager.PERMISSION_GRANTED)
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, GALLERY_PERMISSIONS);
                                else
                                {
                                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Request code 4 marks a gallery pick in onActivityResult.
                                    startActivityForResult(pickPhoto, 4);
                                }
                            }
                        })
                        .setPositiveButton("Camera", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED)
                                    ActivityCompat.requestPermissions(getActivity(),
                                            new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSIONS);
                                else
                                {
                                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // Request code 3 marks a camera capture in onActivityResult;
                                    // with no output URI the camera returns a small bitmap in the
                                    // "data" extra.
                                    startActivityForResult(takePictureIntent, 3);
                                }
                            }
                        }).show();
            }
        });

        return rootView;
    }

    /**
     * Opens the selected gallery in GalleryActivity to display its items.
     */
    private void onGalleryItemClick(FeedItem feedItem)
    {
        // The whole FeedItem is passed as the FEED_ITEM extra, so GalleryActivity must read it
        // back under that key.
        Intent intent = new Intent(getActivity().getApplicationContext(), GalleryActivity.class);
        intent.putExtra("FEED_ITEM", feedItem);

        startActivity(intent);
    }

    @Override
    public void search(String text)
    {
        // The ad is reloaded on every search, including the empty search that restores the full
        // list.
        refreshAd();

        // Null or empty text restores the full category list; any other text filters it.
        if (text != null && !text.isEmpty())
        {
            // Both sides are upper-cased so the match ignores case: a query of "sport" becomes
            // "SPORT" and matches a gallery titled "Sports Day" as "SPORTS DAY".
            String searchText = text.toUpperCase();
            // Results keep the order of the cached category list, since categories are only
            // appended as the loop reaches them.
            List<FeedItem> galleries = dataCache.getGalleryFeedItems();
            ArrayList<FeedItem> searchGalleries = new ArrayList<>();

            for (FeedItem galleryItem : galleries)
            {
                // Each category is looked up by the identifier of its feed item; a category with
                // no cache entry would make the next line fail.
                GalleryCategory galleryCategory = dataCache.getGalleryCategory(galleryItem.getIdentifier());
                List<Gallery> galleryItems = galleryCategory.getGalleryList();

                for (Gallery gallery : galleryItems)
                {
                    // Gallery titles are compared in the user's chosen language; the first
                    // matching gallery is enough to include the category.
                    if (gallery.getDefaultTitle(sharedPreferencesManager.getLanguageChoice()).toUpperCase().contains(searchText))
                    {
                        // This check keeps a category from appearing twice when both a gallery
                        // title and a locale title match it.
                        if (!searchGalleries.contains(galleryItem))
                            searchGalleries.add(galleryItem);

                        break;
                    }
                }

                // Category titles in every locale are searched too, so a category can match on its
                // own name even when no gallery inside it does.
                List<GalleryCategoryLocale> galleryCategoryLocales = galleryCategory.getGalleryCategoryLocaleList();
                for (GalleryCategoryLocale galleryLocale : galleryCategoryLocales)
                {
                    if (galleryLocale.getTitle().toUpperCase().contains(searchText))
                    {
                        if (!searchGalleries.contains(galleryItem))
                            searchGalleries.add(galleryItem);

                        break;
                    }
                }
            }

            // Only categories with a match are shown; an empty result list leaves the grid empty.
            galleryGridAdapter.retrieveGalleryCategories(searchGalleries);
        }
        else
        {
            galleryGridAdapter.retrieveGalleryCategories();
        }



    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked, which for the gallery request is the read
        // permission; when the user declines, nothing happens.
        if(requestCode == CAMERA_PERMISSIONS)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(takePictureIntent, 3);
            }
        }
        else if(requestCode == GALLERY_PERMISSIONS)
        {
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pickPhoto, 4);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Codes 3 and 4 are matched independently; any other code, or a result other than
        // RESULT_OK, does nothing.
        if (requestCode == 3)
        {
            if (resultCode != Activity.RESULT_OK)
                return;

            Bundle extras = data.getExtras();
            // The camera thumbnail is uploaded as is, with no scaling or rotation.
            Bitmap imageBitmap = (Bitmap) extras.get("data");

            uploadImage(imageBitmap);
        }

        if (requestCode == 4)
        {
            if (resultCode != Activity.RESULT_OK)
                return;

            Uri URI = data.getData();
            // Asks the content resolver for the DATA column, the file path of the picked image, so
            // it can be decoded from disk and its EXIF tags read.
            String[] FILE = {MediaStore.Images.Media.DATA};


            Cursor cursor = getActivity().getContentResolver().query(URI, FILE, null, null, null);
            // Returns quietly when the query yields no cursor, no row, no DATA column or a null
            // path.
            if (cursor == null)
                return;
            if (!cursor.moveToFirst())
            {
                cursor.close();
                return;
            }

            int columnIndex = cursor.getColumnIndex(FILE[0]);

            String imagePath = columnIndex >= 0 ? cursor.getString(columnIndex) : null;

            cursor.close();

            if (imagePath == null)
                return;

            // The EXIF rotation is read before decoding so the shrunken bitmap can be turned
            // upright in one step at the end.
            int photoRotatation = getCameraPhotoOrientation(getActivity(), URI, imagePath);
            Matrix matrix = new Matrix();
            matrix.postRotate(photoRotatation);

            Bitmap convertBm = BitmapFactory.decodeFile(imagePath);

            // Images with both sides at or below 800 are kept at full size; larger ones are
            // divided by a factor chosen by the first size band that holds both sides. For example
            // 1200x900 fits the 1600 band and becomes 400x300; 3000x2000 first fits the 3200 band
            // and becomes 600x400; sides above 5600 are divided by 10. The 4000 and 4800 bands
            // both divide by 8.
            if (convertBm.getWidth() > 800 || convertBm.getHeight() > 800)
                if (convertBm.getWidth() <= 1600 && convertBm.getHeight() <= 1600)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 3, convertBm.getHeight() / 3, false);
                else if (convertBm.getWidth() <= 2400 && convertBm.getHeight() <= 2400)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 4, convertBm.getHeight() / 4, false);
                else if (convertBm.getWidth() <= 3200 && convertBm.getHeight() <= 3200)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 5, convertBm.getHeight() / 5, false);
                else if (convertBm.getWidth() <= 4000 && convertBm.getHeight() <= 4000)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 8, convertBm.getHeight() / 8, false);
                else if (convertBm.getWidth() <= 4800 && convertBm.getHeight() <= 4800)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 8, convertBm.getHeight() / 8, false);
                else if (convertBm.getWidth() <= 5600 && convertBm.getHeight() <= 5600)
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 9, convertBm.getHeight() / 9, false);
                else
                    convertBm = Bitmap.createScaledBitmap(convertBm, convertBm.getWidth() / 10, convertBm.getHeight() / 10, false);

            // Applies the rotation matrix to the whole scaled bitmap; the last argument asks for
            // filtering while it is transformed.
            Bitmap rotatedBitmap = Bitmap.createBitmap(convertBm, 0, 0, convertBm.getWidth(), convertBm.getHeight(), matrix, true);

            cursor.close();

            uploadImage(rotatedBitmap);
        }
    }

    /**
     * Show a modal that gives the opportunity to set a title and select which client to upload the selected image to.
     */
    private void uploadImage(final Bitmap imageBitmap)
    {
        // Builds a dialog that previews the bitmap and collects a title and a target feed before
        // anything is sent.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View uploadView = inflater.inflate(R.layout.dialog_upload, null);

        ImageView image = uploadView.findViewById(R.id.image);
        image.setImageBitmap(imageBitmap);

        // Only UserFeed rows marked active are offered; the ArrayAdapter shows each one with its
        // toString in the text1 view of the spinner item layout.
        ArrayAdapter<UserFeed> uploadAdapter = new ArrayAdapter<UserFeed>(getActivity().getApplicationContext(), R.layout.spinner_dark_item, R.id.text1,
                daoSession.getUserFeedDao().queryBuilder().where(UserFeedDao.Properties.Active.eq(true)).list());
        final Spinner uploadList = uploadView.findViewById(R.id.client_list);
        uploadList.setAdapter(uploadAdapter);

        final EditText title = uploadView.findViewById(R.id.title);

        builder.setTitle("Upload Image").setView(uploadView).setPositiveButton("Upload", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The title is sent as typed, so it may be empty, and the feed is whatever the
                // spinner has selected when Upload is pressed.
                DataServiceHelper.getInstance(getActivity().getApplicationContext()).uploadImage(imageBitmap, title.getText().toString(), (UserFeed) uploadList.getSelectedItem());
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Returns the rotation in degrees given by the EXIF orientation of an image.
     */
    public int getCameraPhotoOrientation(Context context, Uri imageUri, String imagePath)
    {
        // Starts at 0, so an image with no orientation tag, a normal or mirrored orientation, or a
        // read error is not rotated.
        int rotate = 0;
        try
        {
            // Notifies observers of the image URI that its content changed before the file is
            // opened for EXIF reading.
            context.getContentResolver().notifyChange(imageUri, null);
            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation)
            {
                // Only the three pure rotations map to degrees, and these are the values that
                // onActivityResult rotates the bitmap by.
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        }
        catch (Exception e)
        {
            // Any failure to open or parse the file is printed and the method returns 0 rather
            // than throwing.
            e.printStackTrace();
        }
        return rotate;
    }

    private void refreshAd()
    {
        Settings applicationSettings = ((D6CommunicatorApplication) getActivity().getApplication())
                .getApplicationSettings();

        // Ads show only when the ad view exists, the settings enable ads and the user has not
        // chosen to hide them.
        if (adImage != null && applicationSettings.getAdsEnabled() && !sharedPreferencesManager.getHideAds())
        {
            adImage.setVisibility(View.VISIBLE);

            D6CommunicatorApplication application = (D6CommunicatorApplication) getActivity().getApplication();
            ArrayList<PlacementRequestParams> adParams = new ArrayList<>();

            // With several schools, placements come from AdHelper for the multimedia zone; with a
            // single school, one placement is built from the network and multimedia zone ids and
            // the keywords and custom values of that school's feed.
            if (!application.isSingleSchool())
            {
                Collections.addAll(adParams, AdHelper.getAvailablePlacementParams(application,
                        getResources().getInteger(R.integer.multimedia)));
            }
            else
            {
                UserFeed userFeed = application.getDaoSession().getUserFeedDao().load(application.getApplicationSettings().getIdentifier());
                // If the school's feed is not stored, no placement is added and the request below
                // gets an empty array.
                if (userFeed != null)
                    adParams.add(new PlacementRequestParams(application, application.getResources().getInteger(R.integer.network), getResources().getInteger(R.integer.multimedia), null,
                            AdHelper.getKeywords(application, userFeed), null, null, AdHelper.getCustom(application, userFeed)));
            }

            // The old ad and its click handler are cleared first so nothing from the previous
            // placement remains while the new one loads.
            adImage.clearView();
            adImage.setOnClickListener(null);

            adImage.requestRandomPlacement(getActivity(), adParams.toArray(new PlacementRequestParams[adParams.size()]));

            // If the header is already attached, index 0 of the root is removed before re-adding,
            // so repeated refreshes keep a single header at the top.
            if (customAdView != null && customAdView.getParent() != null)
                ((LinearLayout) view).removeViewAt(0);

            ((LinearLayout) view).addView(customAdView, 0);
        }
        else
        {
            // Only the image is hidden here; a header added by an earlier refresh stays in the
            // layout.
            adImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Clears and resets the ad view when the fragment is destroyed; the view can be null if it
        // was never created.
        if (adImage != null)
        {
            adImage.clearView();
            adImage.reset();
        }
    }
}
