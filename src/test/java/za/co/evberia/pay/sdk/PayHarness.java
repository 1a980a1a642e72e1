package za.co.evberia.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.d6.lib.activities.SubscriptionActivity;
import com.d6.lib.activities.UserScreensHarness;
import com.d6.lib.utils.SharedPreferencesManager;

import org.junit.After;
import org.junit.Before;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import kotlin.jvm.functions.Function0;
import stubs.server.IdentityService;
import stubs.server.StubServer;
import za.co.evberia.pay.lib.data.room.EvberiaRoomDatabase;
import za.co.evberia.pay.lib.koin.EvberiaKoinContext;
import za.co.evberia.pay.lib.utils.SharedPreferenceManager;

/**
 * Opens the payment SDK as the app does: from its subscription screen (Settings -> Subscription), with the app's
 * sign-in token handed over first.
 *
 * EvberiaPay is a Kotlin object: EvberiaPay.init runs once per JVM (a second call returns at once), so its
 * application context, its Koin context and its lazily fetched preferences and database would stay those of the
 * first test's application. Each test therefore starts with that state dropped and init run again with the values
 * D6CommunicatorApplication passes, against this test's application.
 */
public abstract class PayHarness extends UserScreensHarness {

    protected static final String BASE = "http://localhost:" + Integer.getInteger("stub.port", StubServer.DEFAULT_PORT);

    /** What the app's screen started for the SDK (the welcome page on a first run), to give the SDK's result back. */
    protected Intent sdkRequest;

    @Before
    public void freshSdk() throws Exception {
        // The device creates the app's content providers at start; Picasso's hands Picasso.get() the context.
        set(com.squareup.picasso.Picasso.class, null, "singleton", null);
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class, "com.d6.lib.com.squareup.picasso");
        dropSdkState();
        EvberiaPay.init(new ClientInformation(app().getString(com.d6.lib.R.string.evberia_client_id),
                app().getString(com.d6.lib.R.string.evberia_client_secret)), app());
    }

    @After
    public void dropSdk() throws Exception {
        dropSdkState();
    }

    private static void dropSdkState() throws Exception {
        set(EvberiaPay.class, null, "clientInfo", null);
        set(EvberiaPay.class, null, "d6Token", null);
        relazy("sharedPrefs$delegate", () -> EvberiaKoinContext.INSTANCE.getKoinApp().getKoin()
                .get(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(SharedPreferenceManager.class), null, null));
        relazy("db$delegate", () -> EvberiaKoinContext.INSTANCE.getKoinApp().getKoin()
                .get(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(EvberiaRoomDatabase.class), null, null));
    }

    /** Puts a `by lazy` property of EvberiaPay back in its first state. */
    private static void relazy(String delegate, Function0<Object> initializer) throws Exception {
        Field field = EvberiaPay.class.getDeclaredField(delegate);
        field.setAccessible(true);
        Object lazy = field.get(null);
        set(lazy.getClass(), lazy, "initializer", initializer);
        set(lazy.getClass(), lazy, "_value", Class.forName("kotlin.UNINITIALIZED_VALUE").getField("INSTANCE").get(null));
    }

    private static void set(Class<?> cls, Object target, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** The app's subscription screen as Settings opens it, with the app signed in under appToken (null: not signed in). */
    protected SubscriptionActivity subscriptionScreen(String appToken) {
        Activity main = reachMainScreen(101L);
        SharedPreferencesManager.getInstance(app()).setRelaySsoAccessToken(appToken);
        tapMenu(main, com.d6.lib.R.id.action_main_settings);
        Activity settings = followTo(com.d6.lib.activities.SettingsActivity.class);
        settings.findViewById(com.d6.lib.R.id.button_subscription).performClick();
        idle();
        android.app.Dialog asked = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (asked != null && asked.isShowing() && asked.findViewById(com.d6.lib.R.id.edit) != null) {
            ((TextView) asked.findViewById(com.d6.lib.R.id.edit)).setText("parent@example.com");
            clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
        }
        return (SubscriptionActivity) followTo(SubscriptionActivity.class);
    }

    /** What the app does before it opens the SDK, for the entry points that it does not call itself. */
    protected void handAppToken() {
        EvberiaPay.useD6Token(SharedPreferencesManager.getInstance(app()).getRelaySsoAccessToken());
    }

    /** Follows the SDK that caller started, past the first-run welcome page (Next), and signs it in. */
    protected SdkActivity enterSdk(Activity caller) {
        SdkActivity sdk = openSdk(caller);
        signIn(sdk);
        return sdk;
    }

    /** Follows the SDK that caller started, past the first-run welcome page (Next). */
    protected SdkActivity openSdk(Activity caller) {
        Activity next = followTo(WelcomeActivity.class, SdkActivity.class);
        sdkRequest = next.getIntent();
        if (next instanceof WelcomeActivity) {
            next.findViewById(R.id.evberia_next).performClick();
            assertTrue(next.isFinishing());
            next = followTo(SdkActivity.class);
        }
        return (SdkActivity) next;
    }

    /** The SDK's first call meets no access token: it opens its sign-in with the app's token, whose result goes back to it. */
    protected void signIn(SdkActivity sdk) {
        Activity login = followTo(D6LoginActivity.class);
        waitUntil("the sign-in to finish", login::isFinishing);
        returnResult(login, sdk);
    }

    /** Waits until one of the given screens is started (by the SDK or the app), and creates it. */
    @SafeVarargs
    protected final Activity followTo(Class<? extends Activity>... screens) {
        waitUntil(screens[0].getSimpleName() + " started", () -> {
            Intent next = shadowOf(app()).peekNextStartedActivity();
            for (Class<? extends Activity> screen : screens) {
                if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        Intent started = shadowOf(app()).getNextStartedActivity();
        try {
            return launch(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The SDK closed: its result reaches the app's screen that opened it (through the welcome page, if it came first). */
    protected void returnToCaller(SdkActivity sdk, Activity caller) {
        assertTrue("SDK still open", sdk.isFinishing());
        shadowOf(caller).receiveResult(sdkRequest, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        idle();
    }

    /** Waits for the fragment of the given type to be shown in the SDK's navigation host. */
    protected <T extends Fragment> T waitForScreen(SdkActivity sdk, Class<T> type) {
        final Fragment[] shown = new Fragment[1];
        waitUntil(type.getSimpleName() + " shown", () -> {
            NavHostFragment host = (NavHostFragment) sdk.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
            shown[0] = host.getChildFragmentManager().getPrimaryNavigationFragment();
            return shown[0] != null && shown[0].getClass() == type && shown[0].getView() != null;
        });
        return type.cast(shown[0]);
    }

    /** The title of the dialog on screen, or null. */
    protected static String dialogTitle() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title == null ? null : title.getText().toString();
    }

    /** Signs a new user in at the identity service as the app's verification screens do, and gives the access token. */
    protected static String appSignIn(String email) throws Exception {
        post("/id.signin-provider.example/api/verify_email", "application/json", "{\"email\":\"" + email + "\"}");
        String answer = post("/id.signin-provider.example/connect/token", "application/x-www-form-urlencoded",
                "grant_type=email_token&client_id=app&client_secret=app&email=" + email + "&verification_token="
                        + IdentityService.lastCode(email));
        return com.google.gson.JsonParser.parseString(answer).getAsJsonObject().get("access_token").getAsString();
    }

    /** A POST to the server replacements, as a web page or another party would send it. */
    protected static String post(String path, String contentType, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(BASE + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    protected static String newEmail() {
        return "p" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }
}
