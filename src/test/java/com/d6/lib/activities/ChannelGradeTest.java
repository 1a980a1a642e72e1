/*
 * Follows school 101 as a new user, then in settings taps the Sport channel and the Grade 1 entry
 * on their two screens, going back to the main screen after each. The test then waits for the stub
 * backend to receive a user update whose grades are [11012]. It checks that the same update names
 * feed 101 and channels [11001], which shows that each tap removed its entry. tapEntry finds an
 * entry by its identifier across the groups of the expandable list.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.d6.lib.R;
import com.d6.lib.models.Channel;
import com.d6.lib.models.Grade;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubs.server.SchoolBackend;

public class ChannelGradeTest extends UserScreensHarness {

    @Test
    public void droppedChannelAndGradeGoOutWithTheNextUpdate() {
        MainActivity main = reachMainScreen(101L);

        tapMenu(main, R.id.action_main_settings);
        Activity settings = follow(main);
        settings.findViewById(R.id.button_channels).performClick();
        Activity channels = follow(settings);
        tapEntry(channels, 11002L);                          // Sport
        channels.onBackPressed();
        returnResult(channels, settings);
        returnResult(settings, main);

        tapMenu(main, R.id.action_main_settings);
        settings = follow(main);
        settings.findViewById(R.id.button_grades).performClick();
        Activity grades = follow(settings);
        // The school's grades are listed, not the message for an empty list.
        assertEquals(View.VISIBLE, grades.findViewById(R.id.channel_list).getVisibility());
        assertEquals(View.GONE, grades.findViewById(R.id.empty_message).getVisibility());
        tapEntry(grades, 11011L);                            // Grade 1
        grades.onBackPressed();
        returnResult(grades, settings);
        returnResult(settings, main);

        // The wait keys on the grades value, so an update sent after the channel change alone does
        // not end it; the channels are then read from that same update.
        waitUntil("the choice sent", () -> {
            JsonObject update = SchoolBackend.lastUserUpdate();
            return update != null && update.get("grades").toString().equals("[11012]");
        });
        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals(101, update.get("feedID").getAsLong());
        assertEquals("[11001]", update.get("channels").toString());
    }

    /** Taps the channel or grade with that identifier in its school's group. */
    private void tapEntry(Activity screen, long identifier) {
        ExpandableListView list = screen.findViewById(R.id.channel_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            // Each group is expanded and the looper turned before its children are read, since
            // only the children of expanded groups have a flat list position.
            list.expandGroup(group);
            idle();
            for (int child = 0; child < adapter.getChildrenCount(group); child++) {
                Object entry = adapter.getChild(group, child);
                long id = entry instanceof Channel ? ((Channel) entry).getIdentifier() : ((Grade) entry).getIdentifier();
                if (id == identifier) {
                    // performItemClick takes a flat position that counts group rows and expanded
                    // children: if group 0 holds two children, its child 1 is flat position 2.
                    int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
                    list.performItemClick(null, position, adapter.getChildId(group, child));
                    idle();
                    return;
                }
            }
        }
        throw new AssertionError("no entry " + identifier);
    }
}
