/*
 * Tests the settings screen reached from the main screen's menu: picking a language in its
 * spinner, confirming or cancelling the dialog that follows, and opening About from the developer
 * entry. Each test first reaches the main screen for school 101 through the inherited harness,
 * taps the settings menu item, and then follows the screen each tap opens. The before and after
 * methods switch Robolectric to real spinner selection for this class only, so one selection opens
 * one dialog.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Spinner;

import com.d6.lib.R;
import com.d6.lib.models.Lang;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SettingsTest extends UserScreensHarness {

    /** A selection tells the spinner's listener once, as on the device (Robolectric's own spinner tells it twice). */
    @Before
    public void realSpinner() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void defaultSpinner() {
        // Cleared after each test so later test classes get Robolectric's usual spinner again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void choosingAfrikaansRetitlesTheTabs() {
        MainActivity main = reachMainScreen(101L);
        assertEquals("Notices", main.getSupportActionBar().getTabAt(0).getText());
        tapMenu(main, R.id.action_main_settings);
        Activity settings = follow(main);

        choose(settings, "af");
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        MainActivity restarted = (MainActivity) follow(settings);
        assertEquals("Kennisgewings", restarted.getSupportActionBar().getTabAt(0).getText());
        assertTrue(restarted.getSupportActionBar().getTabAt(1).getText().toString().startsWith("Nuus"));      // with its unread count
    }

    @Test
    public void cancelledLanguageChangeKeepsEnglishAndAsksAgain() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_settings);
        Activity settings = follow(main);

        choose(settings, "af");
        Dialog asked = dialog();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Lets the cancel settle before checking that the spinner went back to English and the
        // screen stayed open.
        idle();
        Spinner languages = settings.findViewById(R.id.fragment_settings_language);
        assertEquals("en", ((Lang) languages.getSelectedItem()).getLocale());
        assertFalse(settings.isFinishing());

        choose(settings, "af");
        // The second choice must build a new dialog, not show the cancelled one again.
        assertNotSame(asked, dialog());
        assertTrue(dialog().isShowing());
        assertEquals(settings.getString(R.string.settings_language_alertdialog), dialogMessage());
    }

    @Test
    public void showsTheVersionAndOpensAbout() {
        MainActivity main = reachMainScreen(101L);
        tapMenu(main, R.id.action_main_settings);
        Activity settings = follow(main);
        assertEquals("Ver: 1", text(settings, R.id.setting_version_number));

        settings.findViewById(R.id.fragment_settings_developer).performClick();
        Activity about = follow(settings);
        assertEquals(AboutActivity.class, about.getClass());
        assertEquals("School Communicator", text(about, R.id.about_app_name));
        assertEquals("Version 1.0", text(about, R.id.about_version));
    }

    /** Picks a language from the list. */
    private void choose(Activity settings, String locale) {
        Spinner languages = settings.findViewById(R.id.fragment_settings_language);
        for (int i = 0; i < languages.getCount(); i++) {
            // Matches by locale, not by position; if no entry matches, nothing is selected and no
            // error is raised.
            if (((Lang) languages.getItemAtPosition(i)).getLocale().equals(locale)) {
                languages.setSelection(i);
            }
        }
        // Runs the main looper so the selection listener fires and its dialog is up before the
        // caller clicks a button.
        idle();
    }
}
