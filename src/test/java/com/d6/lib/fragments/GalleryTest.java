/*
 * Checks the gallery tab of the main screen and the photo upload. One test walks from the category
 * grid to a category's photos and to the swipeable viewer, and checks that the video goes to an
 * external player. Another takes a camera photo through the upload dialog, checks what the stub
 * backend received, and finds the photo in the gallery after a refresh. Two tests cover the
 * runtime permission requests for the camera and the photo library, including an interrupted
 * request and a picked photo without a file path. The gallery tab is opened only after the cache
 * holds gallery items.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.d6.lib.R;
import com.d6.lib.activities.GalleryActivity;
import com.d6.lib.activities.GalleryViewerActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.adapters.GalleryGridAdapter;
import com.d6.lib.daos.GalleryLocaleDao;
import com.d6.lib.models.FeedItem;
import com.d6.lib.models.Gallery;
import com.d6.lib.models.UserFeed;
import com.d6.lib.services.DataCache;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import stubs.server.SchoolBackend;

public class GalleryTest extends MainScreenTabs {

    private MultimediaFragment galleryTab(MainActivity main) {
        waitUntil("the gallery in the cache", () -> !DataCache.getInstance(app()).getGalleryFeedItems().isEmpty());
        return openTab(main, MultimediaFragment.class);
    }

    /** A13: category grid -> the category's photos and video -> the photo viewer; the video goes to a player. */
    @Test
    public void categoriesPhotosViewerAndVideo() {
        MainActivity main = reachMainScreen(101L);
        MultimediaFragment tab = galleryTab(main);
        GridView categories = tab.getView().findViewById(R.id.list_feeds);
        GalleryGridAdapter categoryAdapter = tab.getGalleryGridAdapter();
        int outing = -1;
        // The category is found by its item id, and the last match is kept. If there is no match,
        // outing stays -1 and getView fails.
        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            if (categoryAdapter.getItemId(i) == 11401) {
                outing = i;
            }
        }
        View cell = categoryAdapter.getView(outing, null, categories);
        assertEquals("Term outing", text(cell, R.id.text_multimedia_title));
        assertEquals("Greenfield Primary School", text(cell, R.id.text_multimedia_feed_name));

        // Photo 3 stored without titles, as a sync without "lang" leaves it.
        GalleryLocaleDao locales = app().getDaoSession().getGalleryLocaleDao();
        // The locale rows of photo 11413 are deleted in one transaction. DaoSession.clear() then
        // empties the session's identity scope, so the photo is loaded again without its titles
        // instead of coming back from memory.
        locales.deleteInTx(locales.queryBuilder().where(GalleryLocaleDao.Properties.GalleryId.eq(11413L)).list());
        app().getDaoSession().clear();
        categories.performItemClick(cell, outing, 11401);
        Activity gallery = follow(main);
        assertEquals(GalleryActivity.class, gallery.getClass());
        assertEquals("Term outing", ((GalleryActivity) gallery).getSupportActionBar().getTitle());
        GridView photos = gallery.findViewById(R.id.list_feeds);
        // The category holds four cells, three photos and the video, and their positions are found
        // by item id because the grid's order is not assumed.
        assertEquals(4, photos.getAdapter().getCount());
        int photo2 = -1;
        int photo3 = -1;
        int video = -1;
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            long id = photos.getAdapter().getItemId(i);
            if (id == 11412) {
                photo2 = i;
            } else if (id == 11413) {
                photo3 = i;
            } else if (id == 11421) {
                video = i;
            }
        }
        // The photo without locale rows must show an empty title rather than fail.
        assertEquals("", text(photos.getAdapter().getView(photo3, null, photos), R.id.text_multimedia_title));
        View photoCell = photos.getAdapter().getView(photo2, null, photos);
        assertEquals("Photo 2", text(photoCell, R.id.text_multimedia_title));

        photos.performItemClick(photoCell, photo2, 11412);
        Activity viewer = follow(gallery);
        assertEquals(GalleryViewerActivity.class, viewer.getClass());
        ViewPager pager = (ViewPager) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
        // The viewer pager holds three pages, against the grid's four cells, and opens on index 1,
        // the page for the tapped Photo 2.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The photo loads asynchronously, so the wait lasts until the current page's image view
        // has a drawable.
        waitUntil("the photo shown", () -> {
            ImageViewTouch image = currentImage(pager);
            return image != null && image.getDrawable() != null;
        });
        ImageViewTouch image = currentImage(pager);
        // The zoom runs with a duration of 0, so after idle() the scale is already above 1.
        image.zoomTo(image.getMaxScale(), 0);
        idle();
        assertTrue("the photo zooms", image.getScale() > 1f);

        photos.performItemClick(photos.getAdapter().getView(video, null, photos), video, 11421);
        Intent player = started(gallery);
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals(base() + "/web.schoolfeeds.example/video-11421.php", player.getDataString());
    }

    /**
     * Only pages that the pager has attached are searched, and the one titled "Photo 2" is picked.
     * The method returns null until that page exists, which keeps the wait above polling.
     */
    private static ImageViewTouch currentImage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            ImageViewTouch image = page.findViewById(R.id.image_view_touch);
            Object title = ((TextView) page.findViewById(R.id.text_multimedia_title)).getText();
            if ("Photo 2".equals(title.toString())) {
                return image;
            }
        }
        return null;
    }

    /** A14: a photo from the camera, given a title and a school, reaches upload.php and shows in the gallery after the next sync. */
    @Test
    public void uploadedPhotoReachesTheSchoolAndItsGallery() {
        MainActivity main = reachMainScreen(101L);
        MultimediaFragment tab = galleryTab(main);
        // Granting the camera permission first means no permission request comes between the
        // source dialog and the capture intent.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The backend's upload count is taken before the upload, so the wait below can detect the
        // new entry.
        int before = SchoolBackend.uploadedPhotos().size();

        View upload = tab.getView().findViewById(R.id.upload);
        assertEquals(View.VISIBLE, upload.getVisibility());
        upload.performClick();
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);         // Camera
        Intent camera = started(main);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        // The photo comes back as a bitmap in the "data" extra of the result, which is how the
        // capture result carries a small image.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner schools = dialog.findViewById(R.id.client_list);
        // The upload dialog's school spinner is preselected to the current school, 101.
        assertEquals(101L, (long) ((UserFeed) schools.getSelectedItem()).getIdentifier());
        ((EditText) dialog.findViewById(R.id.title)).setText("Sports day");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);         // Upload

        waitUntil("the photo uploaded", () -> SchoolBackend.uploadedPhotos().size() > before);
        List<JsonObject> uploaded = SchoolBackend.uploadedPhotos();
        // The last entry the backend recorded is this upload, and its identifier is used to find
        // the synced gallery row.
        JsonObject photo = uploaded.get(uploaded.size() - 1);
        assertEquals(101, photo.get("feedID").getAsLong());
        assertEquals("Sports day", photo.get("title").getAsString());
        long identifier = photo.get("identifier").getAsLong();

        main.getRefreshListener().onRefresh();
        // The wait needs both the stored gallery row and the cache's entry for category -101, the
        // school's own gallery.
        waitUntil("the photo synced", () -> app().getDaoSession().getGalleryDao().load(identifier) != null
                && DataCache.getInstance(app()).getGalleryFeedItems().contains(new FeedItem(-101L)));
        // The test switches to another tab and back, so the gallery tab is opened again after the
        // sync.
        openTab(main, LiveFeedFragment.class);
        tab = openTab(main, MultimediaFragment.class);
        GalleryGridAdapter categories = tab.getGalleryGridAdapter();
        GridView grid = tab.getView().findViewById(R.id.list_feeds);
        int own = -1;
        for (int i = 0; i < categories.getCount(); i++) {
            if (categories.getItemId(i) == -101L) {
                own = i;
            }
        }
        View cell = categories.getView(own, null, grid);
        assertEquals("Gallery", text(cell, R.id.text_multimedia_title));
        grid.performItemClick(cell, own, -101L);
        Activity gallery = follow(main);
        GridView photos = gallery.findViewById(R.id.list_feeds);
        String title = null;
        for (int i = 0; i < photos.getAdapter().getCount(); i++) {
            if (photos.getAdapter().getItemId(i) == identifier) {
                title = text(photos.getAdapter().getView(i, null, photos), R.id.text_multimedia_title);
                // The synced photo's medium image URL must point to the file that the upload
                // stored under its identifier.
                assertEquals(base() + "/files.schoolfeeds.example/uploads/" + identifier + ".jpg",
                        ((Gallery) photos.getAdapter().getItem(i)).getMeduimImageUrl());
            }
        }
        // title stays null if no cell has the uploaded identifier, so this assertion also fails
        // when the photo is missing.
        assertEquals("Sports day", title);
    }

    /** Taps upload and the source (positive: camera, negative: gallery); the first time, a permission is asked for. */
    private ShadowActivity.PermissionsRequest askToUpload(MainActivity main, int source) {
        // galleryTab waits for the cache, then the upload and source taps run. The next started
        // activity must be the permission request, which shows that the permission was not yet
        // granted.
        galleryTab(main).getView().findViewById(R.id.upload).performClick();
        idle();
        clickDialogButton(source);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(main).getAction());
        return shadowOf(main).getLastRequestedPermission();
    }

    /** A14, first time: the camera is asked for, and it opens once the user allows it. */
    @Test
    public void cameraOpensOnceTheUserAllowsIt() {
        MainActivity main = reachMainScreen(101L);
        ShadowActivity.PermissionsRequest request = askToUpload(main, DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is recorded on the app before the result is delivered, so the camera intent is
        // started right after.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started(main).getAction());
    }

    /** A14 from the gallery: an interrupted permission request does nothing; a picked photo without a file path is ignored. */
    @Test
    public void galleryPickSurvivesAnInterruptedRequestAndAPhotoWithoutPath() {
        MainActivity main = reachMainScreen(101L);
        ShadowActivity.PermissionsRequest request = askToUpload(main, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // An empty result array is what a cancelled request delivers. Nothing is started, so the
        // picker does not open on a request that was never answered.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(main).getNextStartedActivity());

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The second result grants two entries while the request holds one permission, and the
        // picker then opens.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = started(main);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        int before = SchoolBackend.uploadedPhotos().size();
        // The picked content Uri does not resolve to a file path. The activity must keep running
        // and send nothing to the backend.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
        assertFalse(main.isFinishing());
        assertEquals(before, SchoolBackend.uploadedPhotos().size());
    }
}
