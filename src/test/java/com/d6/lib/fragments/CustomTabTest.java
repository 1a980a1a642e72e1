/*
 * Checks the school's own web tab: the page URL built from the user's parameters, the answer to
 * the page's file input from both a picked file and a camera photo, and a page swap when another
 * school is chosen in the side menu. The test first follows a second school through the school
 * list, so that the side menu offers two schools. Each school's page is then checked against the
 * uuid and user id stored on its user feed row.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.d6.lib.R;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.models.UserFeed;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CustomTabTest extends MainScreenTabs {

    /** Taps a school in the side menu. */
    private void chooseSchool(MainActivity main, long feedId) {
        // The side menu is laid out at a fixed 480 by 2000 so that its rows exist as children.
        // Each row's tag must be a Long equal to the feed id, because a tag of another number type
        // would not be equal.
        RecyclerView schools = main.findViewById(R.id.side_menu_list);
        schools.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        schools.layout(0, 0, 480, 2000);
        for (int i = 0; i < schools.getChildCount(); i++) {
            View row = schools.getChildAt(i);
            if (Long.valueOf(feedId).equals(row.getTag())) {
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("school " + feedId + " not in the side menu");
    }

    /** From the main screen, follows Riverside College (Namibia) too, and returns the main screen that opens again. */
    private MainActivity followRiversideCollegeToo(MainActivity main) {
        tapMenu(main, R.id.action_main_schools);
        Activity feeds = follow(main);
        SwipeRefreshLayout loading = feeds.findViewById(R.id.list_feeds_refresh);
        // The school list is loaded once its refresh indicator stops, and only then is the country
        // changed in the dialog.
        waitUntil("the school list loaded", () -> !loading.isRefreshing());
        tapMenu(feeds, R.id.action_select_country);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);      // Namibia
        ListView list = feeds.findViewById(R.id.list_feeds);
        int position = waitForSchool(feeds, 103L);
        // The tap passes 103 as the row id directly, and waitForSchool supplies the row's
        // position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 103L);
        feeds.findViewById(R.id.subscribe).performClick();
        MainActivity next = (MainActivity) waitForNext(feeds);
        // Boolean.TRUE.equals keeps waiting while the synced flag is still null, and stops only
        // once it is true.
        waitUntil("its content synced", () -> Boolean.TRUE.equals(app().getDaoSession().getUserFeedDao().load(103L).getSynced()));
        return next;
    }

    /**
     * A20: the school's own web tab opens its page with the user's parameters, and answers the page's file input;
     * another school chosen next shows its own page, also while the coupon list still loads.
     */
    @Test
    public void schoolTabLoadsItsPageAndTakesAFile() {
        MainActivity main = followRiversideCollegeToo(reachMainScreen(101L));
        // The last tab opened (the Coupons page beside it asks for its retailers) and a school chosen in the same
        // turn: the answer comes after that page is removed.
        main.getSupportActionBar().setSelectedNavigationItem(main.getMainPagerAdapter().getCount() - 1);
        chooseSchool(main, 101L);
        CustomTabFragment tab = openTab(main, CustomTabFragment.class);
        // The school's tab is the last page of the pager, and its title is the one the school set
        // for it.
        int position = main.getMainPagerAdapter().getCount() - 1;
        assertEquals("Parent portal", main.getMainPagerAdapter().getPageTitle(position));

        UserFeed school = app().getDaoSession().getUserFeedDao().load(101L);
        WebView page = tab.getView().findViewById(R.id.custom_webview);
        assertEquals(base() + "/web.schoolfeeds.example/portal.php?feedId=101&uuid=" + school.getUuid() + "&userId=" + school.getUserId(),
                shadowOf(page).getLastLoadedUrl());

        // The one-slot array lets the lambda store the callback's value, since a local variable
        // used in a lambda cannot be assigned.
        final Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> input = value -> chosen[0] = value;
        // The page's file input is simulated by calling the WebChromeClient directly, with no file
        // chooser parameters.
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null);
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // A picked file comes back as the result intent's data, and the callback gets an array
        // that holds only that Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
        assertArrayEquals(new Uri[]{picture}, chosen[0]);

        // With a camera app, a photo taken is returned even when the camera answers without data.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The public pictures directory is created before the chooser is shown again.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();
        shadowOf(page).getWebChromeClient().onShowFileChooser(page, input, null);
        chooser = started(main);
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The result intent is empty, so the returned Uri has to come from the capture intent's
        // EXTRA_OUTPUT path, given back as a file: Uri.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{Uri.parse("file:" + photo.getPath())}, chosen[0]);

        // Choosing the second school and opening the tab again must load that school's own URL,
        // built from its own uuid and user id.
        chooseSchool(main, 103L);
        tab = openTab(main, CustomTabFragment.class);
        UserFeed riverside = app().getDaoSession().getUserFeedDao().load(103L);
        assertEquals(base() + "/web.schoolfeeds.example/portal.php?feedId=103&uuid=" + riverside.getUuid() + "&userId=" + riverside.getUserId(),
                shadowOf((WebView) tab.getView().findViewById(R.id.custom_webview)).getLastLoadedUrl());
    }
}
