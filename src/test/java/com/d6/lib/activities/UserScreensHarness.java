package com.d6.lib.activities;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.d6.lib.AppHarness;
import com.d6.lib.R;
import com.d6.lib.models.Subscription;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** What the user does on the screens of the profile, settings and subscription jobs: menus, typing, dialogs, going back. */
public abstract class UserScreensHarness extends AppHarness {

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on screen", dialog);
        return dialog;
    }

    /** The message of the dialog on screen. */
    protected static String dialogMessage() {
        Dialog dialog = dialog();
        return dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    /** As a new user does up to the plans (AppHarness.followSchools with one school). */
    protected SubscriptionRegistrationActivity reachPlans(long schoolId) {
        return (SubscriptionRegistrationActivity) followSchools(schoolId);
    }

    /** The row of a plan once the plan list shows it. */
    protected View plan(Activity screen, long planId) {
        final View[] row = new View[1];
        waitUntil("plan " + planId + " listed", () -> (row[0] = findTagged(screen.findViewById(R.id.subscription_list), R.string.TAG_OBJECT,
                tag -> tag instanceof Subscription && ((Subscription) tag).getIdentifier() == planId)) != null);
        return row[0];
    }

    /** Forgets the screens started so far, so that the next one waited for is the one the following tap starts. */
    protected void forgetStarted() {
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Waits until the screen starts another one, and returns what it started (the device's part is not run). */
    protected Intent waitForStarted(Activity from) {
        waitUntil(from.getClass().getSimpleName() + " to start another screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen that was opened for a result has finished: its caller gets the result, as on the device. */
    protected void returnResult(Activity from, Activity to) {
        assertTrue(from.getClass().getSimpleName() + " still open", from.isFinishing());
        ActivityController<?> caller = controllerOf(to);
        controllerOf(from).pause();
        if (stage(to) == Stage.STOPPED) {
            caller.restart();
        }
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        if (stage(to) != Stage.RESUMED) {
            caller.resume();
        }
        controllerOf(from).stop().destroy();
        idle();
    }

    /** As the device does when a screen opens: the screen under it stops, and the screens that finished are destroyed. */
    @Override
    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        for (ActivityController<?> controller : controllers) {
            Activity activity = controller.get();
            if (activity.isFinishing() && stage(activity) != Stage.DESTROYED) {
                if (stage(activity) == Stage.RESUMED) {
                    controller.pause();
                }
                if (stage(activity) != Stage.STOPPED) {
                    controller.stop();
                }
                controller.destroy();
            } else if (stage(activity) == Stage.RESUMED) {
                controller.pause().stop();
            }
        }
        return super.launch(cls, intent);
    }

    private ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        throw new AssertionError(activity.getClass().getSimpleName() + " was not opened here");
    }

    private static Stage stage(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }
}
