package com.d6.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.d6.lib.AppHarness;
import com.d6.lib.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;


import stubs.server.IdentityService;

/** Steps of the first run shared by the start-up tests: dialogs, sign-up, the school list, a school's login, the plan. */
abstract class StartHarness extends AppHarness {

    /**
     * As the device does, a screen that finished is taken down while the app waits (Robolectric's setup() starts and
     * resumes even a screen that finished in onCreate, which a device never starts); a finished screen left
     * resumed would go on answering the app's broadcasts.
     */
    @Override
    protected void waitUntil(String what, BooleanSupplier condition) {
        super.waitUntil(what, () -> {
            for (ActivityController<?> controller : new ArrayList<>(controllers)) {
                Activity activity = controller.get();
                if (activity.isFinishing() && !activity.isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            return condition.getAsBoolean();
        });
    }

    /** Waits for a showing dialog that matches, and returns it. */
    @SuppressWarnings("unchecked")
    protected <T extends Dialog> T waitForDialog(String what, Class<T> type, Predicate<T> matches) {
        final Dialog[] found = new Dialog[1];
        waitUntil(what, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && type.isInstance(dialog) && matches.test((T) dialog)) {
                found[0] = dialog;
                return true;
            }
            return false;
        });
        return (T) found[0];
    }

    /** Waits for an android.app.AlertDialog with this title. */
    protected AlertDialog waitForAlert(String title) {
        return waitForDialog("the dialog \"" + title + "\"", AlertDialog.class,
                dialog -> title.contentEquals(String.valueOf(shadowOf(dialog).getTitle())));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The texts of the text views shown below root. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts of each row of a list, each row scrolled on screen. */
    protected List<String> rows(androidx.recyclerview.widget.RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (list.findViewHolderForAdapterPosition(i) == null) {
                list.scrollToPosition(i);
                shadowOf(android.os.Looper.getMainLooper()).idle();
            }
            androidx.recyclerview.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            rows.add(holder == null ? "" : String.join(" | ", texts(holder.itemView)));
        }
        return rows;
    }

    /** On the first screen, skips sign-up (accepting the terms) and arrives at the school list. */
    protected FeedActivity skipToSchools(Activity registration) {
        assertEquals(RegistrationActivity.class, registration.getClass());
        registration.findViewById(R.id.button_skip).performClick();
        AlertDialog terms = waitForAlert(registration.getString(R.string.tcs_title));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (FeedActivity) waitForNext(registration);
    }

    /** On the first screen, signs up with name and email (the emailed code, the terms) and arrives at the school list. */
    protected FeedActivity signUp(Activity registration, String name, String email) {
        assertEquals(RegistrationActivity.class, registration.getClass());
        type(registration, R.id.edit_username, name);
        type(registration, R.id.edit_email, email);
        registration.findViewById(R.id.button_sign_in).performClick();

        AlertDialog codeDialog = waitForAlert(registration.getString(R.string.relay_migration_email_address_validation));
        ((EditText) codeDialog.findViewById(R.id.edit_otp)).setText(IdentityService.lastCode(email));
        codeDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog terms = waitForAlert(registration.getString(R.string.tcs_title));
        terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return (FeedActivity) waitForNext(registration);
    }

    /** Picks a country in the dialog the school list opens on a first run. */
    protected void pickCountry(String name) {
        AlertDialog countries = waitForAlert("Pick Country");
        CharSequence[] items = shadowOf(countries).getItems();
        for (int i = 0; i < items.length; i++) {
            if (name.contentEquals(items[i])) {
                shadowOf(countries).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    /** Picks a region (its position in the action bar's region list; the default region comes first). */
    protected void pickRegion(FeedActivity feeds, int position) {
        feeds.getSupportActionBar().setSelectedNavigationItem(position);
    }

    /** Ticks or unticks a listed school. */
    protected void tick(FeedActivity feeds, long id) {
        ListView list = feeds.findViewById(R.id.list_feeds);
        int position = waitForSchool(feeds, id);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
    }

    /** Whether the row of a listed school is ticked. */
    protected boolean isTicked(FeedActivity feeds, long id) {
        ListView list = feeds.findViewById(R.id.list_feeds);
        int position = waitForSchool(feeds, id);
        View row = list.getAdapter().getView(position, null, list);
        return ((android.widget.CheckBox) row.findViewById(R.id.feed_selection_check)).isChecked();
    }

    /** Enters a school's login on its login screen and taps log in. */
    protected void logIn(LoginActivity login, String username, String password) {
        type(login, R.id.edit_username, username);
        type(login, R.id.edit_password, password);
        login.findViewById(R.id.button_login).performClick();
    }

    /** Hands the result of a finished screen back to the screen that started it for a result, as the device does. */
    protected void returnResult(Activity caller, Intent request, Activity callee) {
        assertTrue(callee.getClass().getSimpleName() + " still open", callee.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }
}
