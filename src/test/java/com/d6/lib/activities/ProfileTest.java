/*
 * Edits the profile reached from the main screen's menu and checks what the school backend
 * receives. The edit action toggles: the first tap opens the fields, and the second validates them
 * and sends them. An added child travels inside the same details object. A profile whose email is
 * invalid raises a dialog, keeps the fields editable, and queues no user update request to
 * DataService.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

import com.d6.lib.R;
import com.d6.lib.services.DataService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubs.server.SchoolBackend;

public class ProfileTest extends UserScreensHarness {

    @Test
    public void editedProfileAndChildReachTheSchool() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_profile);
        Activity profile = follow(main);

        tapMenu(profile, R.id.action_edit);
        type(profile, R.id.text_first_name, "Thandi");
        type(profile, R.id.text_last_name, "Mokoena");
        type(profile, R.id.text_location, "12 Oak Street");
        type(profile, R.id.text_email, "thandi@example.com");
        profile.findViewById(R.id.add_child_button).performClick();
        // Idling lets the child dialog show before dialog() fetches it.
        idle();
        Dialog child = dialog();
        ((EditText) child.findViewById(R.id.edit_name)).setText("Sipho");
        ((EditText) child.findViewById(R.id.edit_surname)).setText("Dlamini");
        ((Spinner) child.findViewById(R.id.spinner_user_grade)).setSelection(1);
        // Idling lets the spinner's selection settle before the positive button reads it.
        idle();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        tapMenu(profile, R.id.action_edit);

        // Only an update that carries details counts. An update without them, such as one sent
        // when the school was followed, would leave the wait running.
        waitUntil("the profile sent", () -> SchoolBackend.lastUserUpdate() != null && SchoolBackend.lastUserUpdate().has("details"));
        JsonObject update = SchoolBackend.lastUserUpdate();
        assertEquals(101, update.get("feedID").getAsLong());
        JsonObject details = update.getAsJsonObject("details");
        assertEquals("Thandi", details.get("name").getAsString());
        assertEquals("Mokoena", details.get("surname").getAsString());
        assertEquals("12 Oak Street", details.get("address").getAsString());
        assertEquals("thandi@example.com", details.get("email").getAsString());
        assertEquals("", details.get("tel_cell").getAsString());          // no number typed, not the "Not verified" label
        JsonArray children = details.getAsJsonArray("children");
        assertEquals(1, children.size());
        assertEquals("Sipho", children.get(0).getAsJsonObject().get("name").getAsString());
        assertEquals("Dlamini", children.get(0).getAsJsonObject().get("surname").getAsString());
        // The grade is sent as a stored value, not as the spinner index 1.
        assertEquals(11012, children.get(0).getAsJsonObject().get("grade").getAsLong());
    }

    @Test
    public void profileWithoutAValidEmailIsNotSaved() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_profile);
        Activity profile = follow(main);

        tapMenu(profile, R.id.action_edit);
        type(profile, R.id.text_first_name, "Thandi");
        tapMenu(profile, R.id.action_edit);               // the email still reads "Not verified"

        assertEquals(profile.getString(R.string.invalid_email), dialogMessage());
        assertTrue(profile.findViewById(R.id.text_first_name).isEnabled());
        Intent service;
        // Every service start queued on the app is drained, and none may be a user update request.
        // The -1 default covers intents without that extra.
        while ((service = shadowOf(app()).getNextStartedService()) != null) {
            assertNotEquals(DataService.REQUEST_USER_UPDATE, service.getIntExtra(DataService.DATA_REQUEST, -1));
        }
    }
}
