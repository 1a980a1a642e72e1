/*
 * Checks the resource and homework tabs, which group their items by category in an expandable
 * list. A tap on an item opens its detail screen, and the open button there starts a viewer intent
 * for a PDF under the server replacements' base URL. Before each test, the device is given a PDF
 * type mapping and the storage permission. tapItem finds a row by its category and title, expands
 * the group, and clicks the row at its flat position, as a user's tap would.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.d6.lib.R;
import com.d6.lib.activities.HomeworkActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.ResourceActivity;
import com.d6.lib.services.DataCache;

import org.junit.Before;
import org.junit.Test;

public class ResourceHomeworkTest extends MainScreenTabs {

    /** The device knows PDF files and the user allowed storage before. */
    @Before
    public void device() {
        // Robolectric's MIME map starts out without this mapping, so it is added here to give the
        // viewer intent the type the tests check, "application/pdf".
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        // The permission is granted beforehand, so the open button goes on without asking the
        // user.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Opens the item of the given title in the given category, as the user taps it. */
    private static void tapItem(ExpandableListView list, String category, String title) {
        // Each group and child view is built fresh, with no view to reuse, and read for its title;
        // the first match wins if titles repeat.
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (category.equals(text(adapter.getGroupView(group, false, null, list), R.id.text_title))) {
                // The group is expanded before the flat position is computed; a child of a
                // collapsed group has no place in the flat list.
                list.expandGroup(group);
                for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                    View row = adapter.getChildView(group, child, false, null, list);
                    if (title.equals(text(row, R.id.text_feed_title))) {
                        // performItemClick takes the flat position, which counts group headers and
                        // the children of expanded groups: child 1 of expanded group 0 is at
                        // position 2 (header 0, child 0 at 1).
                        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                        list.performItemClick(row, position, adapter.getChildId(group, child));
                        return;
                    }
                }
            }
        }
        // Reached only when no group has the category, or the category has no child with the
        // title.
        throw new AssertionError("no " + title + " in " + category);
    }

    /** A15: resources by category; a resource's page opens its document in a viewer. */
    @Test
    public void resourceOpensItsDocument() {
        MainActivity main = reachMainScreen(101L);
        waitUntil("the resources in the cache", () -> !DataCache.getInstance(app()).getResourceFeedItems().isEmpty());
        ResourceFragment tab = openTab(main, ResourceFragment.class);
        ExpandableListView list = tab.getView().findViewById(R.id.list_feeds);
        // A single category is expected, and its header view shows both the category title and the
        // feed's name.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Policies", text(group, R.id.text_title));
        assertEquals("Greenfield Primary School", text(group, R.id.text_feed_name));

        tapItem(list, "Policies", "Reading list");
        Activity resource = follow(main);
        assertEquals(ResourceActivity.class, resource.getClass());
        // The text is looked up from the window's decor view, so the search covers the whole
        // window of the detail screen.
        assertEquals("Reading list", text(resource.getWindow().getDecorView(), R.id.text_title));
        assertEquals("The books for this term.", text(resource.getWindow().getDecorView(), R.id.text_details));
        // Opening the item is expected to mark it read in the database, checked by loading the
        // stored row by its key.
        assertTrue(app().getDaoSession().getFeedItemDao().load(11611L).getRead());

        resource.findViewById(R.id.button_open).performClick();
        Intent viewer = started(resource);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The document URL is built on base(), so the viewer points at the server replacements and
        // not at the host named in the path.
        assertEquals(base() + "/files.schoolfeeds.example/docs/reading-list-11.pdf", viewer.getDataString());
    }

    /** A16: homework by category (a graded item shows while its grade is followed); its attachment opens. */
    @Test
    public void homeworkOpensItsAttachment() {
        MainActivity main = reachMainScreen(101L);
        // The wait asks for exactly two homework items in the cache before the tab opens, so the
        // adapter is built from the full set.
        waitUntil("the homework in the cache", () -> DataCache.getInstance(app()).getHomeworkFeedItems().size() == 2);
        HomeworkFragment tab = openTab(main, HomeworkFragment.class);
        ExpandableListView list = tab.getView().findViewById(R.id.list_feeds);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());

        tapItem(list, "Mathematics", "Worksheet 4: fractions");
        Activity homework = follow(main);
        assertEquals(HomeworkActivity.class, homework.getClass());
        assertEquals("Worksheet 4: fractions", text(homework.getWindow().getDecorView(), R.id.text_title));
        assertEquals("Complete both pages by Thursday.", text(homework.getWindow().getDecorView(), R.id.text_details));

        homework.findViewById(R.id.button_open).performClick();
        Intent viewer = started(homework);
        assertEquals("application/pdf", viewer.getType());
        // Homework shows no ACTION_VIEW check; only the type and the URL of the attachment's
        // viewer are compared.
        assertEquals(base() + "/files.schoolfeeds.example/docs/maths-worksheet-11.pdf", viewer.getDataString());
    }
}
