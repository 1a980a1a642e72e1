package com.d6.lib;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.d6.lib.activities.FirebaseLoadActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.lang.reflect.Field;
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
            server = StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    /** The app's singletons outlive Robolectric's application between tests: each test starts with none. */
    @Before
    public void resetSingletons() throws Exception {
        if (System.getProperty("app.log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        for (String name : new String[]{"com.d6.lib.services.InstallationServiceHelper", "com.d6.lib.services.DataCache",
                "com.d6.lib.services.DataServiceHelper", "com.d6.lib.utils.SharedPreferencesManager",
                "com.d6.lib.utils.D6Util", "com.d6.lib.ads.AdImpressionLogger"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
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
        org.koin.core.context.GlobalContextExtKt.stopKoin();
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
        long end = System.currentTimeMillis() + 20000;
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

    /** Starts the app from its launcher and follows it to the first screen that waits for the user. */
    protected Activity startFromLauncher() {
        Activity activity = launch(FirebaseLoadActivity.class, new Intent(Intent.ACTION_MAIN));
        activity = waitForNext(activity);        // LoadActivity
        return waitForNext(activity);            // the screen LoadActivity routes to
    }
}
