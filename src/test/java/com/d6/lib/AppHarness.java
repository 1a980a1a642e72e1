package com.d6.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.test.core.app.ApplicationProvider;

import com.d6.lib.activities.FirebaseLoadActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.activities.SubscriptionRegistrationActivity;
import com.d6.lib.adapters.MainPagerAdapter;
import com.d6.lib.models.Subscription;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.server.StubServer;

/**
 * Runs the app under Robolectric against the server replacements in stubs/server, as the device would: started
 * services are run, started activities are created, and the main looper is turned while the app waits for its
 * servers.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppHarness {

    private static StubServer server;
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @BeforeClass
    public static void startServers() {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", StubServer.DEFAULT_PORT));
        }
    }

    /** The app's singletons outlive Robolectric's application between tests: each test starts with none. */
    @Before
    public void resetSingletons() throws Exception {
        if (System.getenv("APP_LOG") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        for (String name : new String[]{"com.d6.lib.services.InstallationServiceHelper", "com.d6.lib.services.DataCache",
                "com.d6.lib.services.DataServiceHelper", "com.d6.lib.utils.SharedPreferencesManager",
                "com.d6.lib.utils.D6Util", "com.d6.lib.ads.AdImpressionLogger"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        com.d6.lib.services.DataService.isDownloadingContent = false;
        Field broadcasts = androidx.localbroadcastmanager.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        for (Class<?> cache : new Class<?>[]{com.d6.lib.coupons.CouponCache.class, com.d6.lib.ads.AdConfigCache.class}) {
            Field field = cache.getDeclaredField("ourInstance");
            field.setAccessible(true);
            java.lang.reflect.Constructor<?> constructor = cache.getDeclaredConstructor();
            constructor.setAccessible(true);
            field.set(null, constructor.newInstance());
        }
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // The app's background work ends before the next test, lest it make the singletons anew with this test's app.
        app().getRequestQueue().cancelAll(request -> true);
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        while ((tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            idle();
        }
        org.koin.core.context.GlobalContextExtKt.stopKoin();
        try {
            resetSingletons(); // before the next test's Application is created
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    protected D6CommunicatorApplication app() {
        return (D6CommunicatorApplication) ApplicationProvider.getApplicationContext();
    }

    /** Runs the services that the app started, as the device would. */
    @SuppressWarnings("unchecked")
    protected void runServices() {
        Application application = app();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Turns the main looper and runs started services until the condition holds (servers answer on other threads). */
    protected void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        return controller.get();
    }

    /** Creates the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started by " + from.getClass().getSimpleName(), intent);
        try {
            return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the activity starts another one, and creates it. */
    protected Activity waitForNext(Activity from) {
        final Intent[] started = new Intent[1];
        waitUntil(from.getClass().getSimpleName() + " to start another screen", () -> {
            started[0] = shadowOf(from).peekNextStartedActivity();
            return started[0] != null;
        });
        return follow(from);
    }

    /** Clicks a button (DialogInterface.BUTTON_POSITIVE, ...) of the dialog on screen. */
    protected void clickDialogButton(int which) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no dialog on screen", dialog);
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view below root (or root) whose tag under key is an instance of type. */
    protected static android.view.View findTagged(android.view.View root, int key, java.util.function.Predicate<Object> test) {
        if (test.test(root.getTag(key))) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = findTagged(group.getChildAt(i), key, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Taps an item of the screen's action bar menu. */
    protected void tapMenu(Activity activity, int id) {
        idle();
        Toolbar bar = findToolbar(activity.getWindow().getDecorView());
        assertNotNull("no action bar on " + activity.getClass().getSimpleName(), bar);
        MenuBuilder menu = (MenuBuilder) bar.getMenu();
        MenuItem item = menu.findItem(id);
        assertNotNull("no menu item " + activity.getResources().getResourceEntryName(id), item);
        menu.performItemAction(item, 0);
        idle();
    }

    protected static Toolbar findToolbar(View view) {
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Toolbar found = findToolbar(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the action bar tab that shows the given fragment, and returns the fragment once its view is up. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openTab(MainActivity main, Class<T> cls) {
        MainPagerAdapter adapter = main.getMainPagerAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getFragmentName(i).equals(cls.getName())) {
                main.getSupportActionBar().setSelectedNavigationItem(i);
                final int position = i;
                waitUntil("the " + cls.getSimpleName() + " tab", () -> adapter.getFragment(position) != null
                        && adapter.getFragment(position).getView() != null);
                return (T) adapter.getFragment(position);
            }
        }
        fail("no " + cls.getSimpleName() + " tab on the main screen");
        return null;
    }

    /**
     * As a new user does: skips sign-up (accepting the terms), follows the given schools, chooses the free plan and
     * waits for the main screen and its first content sync.
     */
    protected MainActivity reachMainScreen(long... schoolIds) {
        Activity screen = followSchools(schoolIds);
        return screen instanceof SubscriptionRegistrationActivity ? chooseFreePlan(screen) : waitForMainScreen(screen);
    }

    /**
     * As a new user does up to the plans: skips sign-up (accepting the terms), picks the country, follows the given
     * schools and returns the screen the school list opens next.
     */
    protected Activity followSchools(long... schoolIds) {
        Activity screen = startFromLauncher();
        screen.findViewById(R.id.button_skip).performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        Activity feeds = waitForNext(screen);
        // The country is picked from the dialog the screen opens (South Africa is listed first).
        shadowOf((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).clickOnItem(0);
        android.widget.ListView list = feeds.findViewById(R.id.list_feeds);
        for (long id : schoolIds) {
            int position = waitForSchool(feeds, id);
            list.performItemClick(list.getAdapter().getView(position, null, list), position, id);
        }
        feeds.findViewById(R.id.subscribe).performClick();
        return waitForNext(feeds);
    }

    /** Waits until the school list shows the school and returns its position. */
    protected int waitForSchool(Activity feeds, long id) {
        android.widget.ListView list = feeds.findViewById(R.id.list_feeds);
        final int[] position = {-1};
        waitUntil("school " + id + " listed", () -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                if (list.getAdapter().getItemId(i) == id) {
                    position[0] = i;
                    return true;
                }
            }
            return false;
        });
        return position[0];
    }

    /** On the plan screen, chooses the free plan and follows the app to the main screen and its first content sync. */
    protected MainActivity chooseFreePlan(Activity plans) {
        assertEquals(SubscriptionRegistrationActivity.class, plans.getClass());
        final android.view.View[] free = new android.view.View[1];
        waitUntil("the free plan listed", () -> (free[0] = findTagged(plans.findViewById(R.id.subscription_list), R.string.TAG_OBJECT,
                tag -> tag instanceof Subscription && ((Subscription) tag).getIdentifier() == 0)) != null);
        free[0].performClick();
        clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        return waitForMainScreen(waitForNext(plans));
    }

    private MainActivity waitForMainScreen(Activity screen) {
        while (!(screen instanceof MainActivity)) {
            screen = waitForNext(screen);
        }
        waitUntil("the first content sync", () -> app().getDaoSession().getFeedItemDao().count() > 0);
        return (MainActivity) screen;
    }

    /** Starts the app from its launcher and follows it to the first screen that waits for the user. */
    protected Activity startFromLauncher() {
        Activity activity = launch(FirebaseLoadActivity.class, new Intent(Intent.ACTION_MAIN));
        activity = waitForNext(activity);        // LoadActivity
        return waitForNext(activity);            // the screen LoadActivity routes to
    }
}
