/*
 * Drives the coupon screens against the stub coupon service, with a fixed device id and an empty
 * basket. The first test fills the basket from a retailer's list, removes one coupon and redeems
 * the rest. It then decodes the QR bitmap shown, to check that the service issued that code for
 * this device and for coupon 101. The second test redeems an emptied basket and expects no screen
 * to start. The third denies the phone-state permission and checks that redeem-all asks for it
 * again.
 */
package com.d6.lib.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;

import com.d6.lib.AppHarness;
import com.d6.lib.R;
import com.d6.lib.coupons.CouponCache;
import com.d6.lib.fragments.RetailerFragment;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Collections;

import stubs.server.CouponService;

public class CouponTest extends AppHarness {

    /**
     * The first test expects this value back as the redemption's userRef.
     */
    private static final String DEVICE_ID = "5a3c9e1f0b2d4e6a";

    /** The device's id (the coupon service's user reference); the basket singleton outlives the application between tests. */
    @Before
    public void device() {
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        CouponCache.getInstance().getCouponBasket().clear();
    }

    @Test
    public void basketRedeemsToQrCodeOfIssuedToken() throws Exception {
        CouponListActivity list = openRetailer(reachMainScreen(101), "Corner Books");
        ListView coupons = list.findViewById(R.id.listView);
        // The button is disabled while the basket is empty, as device() leaves it.
        assertFalse(list.findViewById(R.id.showBasketBtn).isEnabled());

        row(coupons, 0).performClick();
        Activity detail = follow(list);
        assertEquals("R20 off school stationery", text(detail, R.id.coupon_det_title));
        assertEquals("Save 20.00", text(detail, R.id.coupon_save_btn));
        close(detail);

        row(coupons, 0).findViewById(R.id.coupon_add_link).performClick();
        row(coupons, 1).findViewById(R.id.coupon_add_link).performClick();
        // The R20 coupon plus the R50 one give R70.00.
        assertEquals("2", text(list, R.id.itemsValueLabel));
        assertEquals("R70.00", text(list, R.id.savingsValueLabel));

        list.findViewById(R.id.showBasketBtn).performClick();
        Activity basket = follow(list);
        ListView basketList = basket.findViewById(R.id.listView);
        assertEquals("R50 off textbooks over R500", text(row(basketList, 1), R.id.coupon_name));
        // The same link removes a coupon on the basket screen; the coupon that stays is the one
        // the service must list as 101.
        row(basketList, 1).findViewById(R.id.coupon_add_link).performClick();
        assertEquals(1, basketList.getAdapter().getCount());

        tapMenuItem(basket, R.id.action_redeem);
        // waitForNext turns the looper and runs the services until the basket starts the QR
        // screen.
        Activity qr = waitForNext(basket);
        String scanned = scan((ImageView) qr.findViewById(R.id.imageQrCode));
        CouponService.Redemption redemption = CouponService.redemption(scanned);
        assertNotNull("the QR code holds no code the service issued: " + scanned, redemption);
        assertEquals(DEVICE_ID, redemption.userRef);
        assertEquals(Collections.singletonList("101"), redemption.couponIds);
        // The label shows the code with spaces, which are stripped before comparing.
        assertEquals(scanned, text(qr, R.id.wicode_label).replace(" ", ""));
    }

    @Test
    public void emptiedBasketRedeemsNothing() {
        CouponListActivity list = openRetailer(reachMainScreen(101), "Fresh Market");
        row(list.findViewById(R.id.listView), 0).findViewById(R.id.coupon_add_link).performClick();
        list.findViewById(R.id.showBasketBtn).performClick();
        Activity basket = follow(list);
        row(basket.findViewById(R.id.listView), 0).findViewById(R.id.coupon_add_link).performClick();

        tapMenuItem(basket, R.id.action_redeem);
        // With the basket empty, redeeming gets 30 turns of 100 ms of looper time, about 3 s, with
        // short real sleeps so that replies from other threads can arrive. No screen may start in
        // that time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(20);
        }
        assertNull(shadowOf(basket).getNextStartedActivity());
    }

    @Test
    public void redeemAllAfterADeniedPermissionAsksForItAgain() {
        Activity list = tapRetailer(reachMainScreen(101), "Corner Books");
        ShadowActivity.PermissionsRequest asked = shadowOf(list).getLastRequestedPermission();
        shadowOf(list).getNextStartedActivity();   // the device's permission dialog
        // The denial is delivered by hand, after the permission dialog activity is taken off the
        // started queue.
        list.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // As on the device, the denied permission keeps the device id from the app.
        shadowOf(list.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);

        tapMenuItem(list, R.id.action_redeem_all);
        ShadowActivity.PermissionsRequest again = shadowOf(list).getLastRequestedPermission();
        // A new request object shows that redeem-all asked again, rather than the first request
        // still being the last one.
        assertNotSame(asked, again);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, again.requestedPermissions);
    }

    /** Opens the coupons tab, taps the retailer and grants the phone-state permission its coupon list asks for. */
    private CouponListActivity openRetailer(MainActivity main, String name) {
        Activity screen = tapRetailer(main, name);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Taking the permission dialog off the queue lets follow below get the coupon list that
        // the screen started next.
        shadowOf(screen).getNextStartedActivity();   // the device's permission dialog
        // The grant goes to the shadow application as well as to the result callback.
        shadowOf(app()).grantPermissions(asked.requestedPermissions);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        close(screen);
        CouponListActivity coupons = (CouponListActivity) follow(screen);
        ListView couponList = coupons.findViewById(R.id.listView);
        waitUntil("the coupons listed", () -> couponList.getAdapter().getCount() > 0);
        return coupons;
    }

    /** Opens the coupons tab and taps the retailer; its coupon list asks for the phone-state permission. */
    private Activity tapRetailer(MainActivity main, String name) {
        ListView list = openTab(main, RetailerFragment.class).getView().findViewById(R.id.listView);
        // openTab only waits for the fragment's view, so the retailers are waited for as well.
        waitUntil("the retailers listed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        boolean tapped = false;
        for (int i = 0; i < list.getAdapter().getCount() && !tapped; i++) {
            // Each row is built from the adapter to read its name. performItemClick returns true
            // only if a listener took the click, which also ends the loop.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.retailer_name))) {
                tapped = list.performItemClick(row, i, list.getAdapter().getItemId(i));
            }
        }
        assertTrue(name + " not listed", tapped);
        // The retailer list's fragment starts the screen through main, so the new screen is
        // followed from there.
        Activity screen = follow(main);
        assertNotNull("the coupon list asked for no permission", shadowOf(screen).getLastRequestedPermission());
        return screen;
    }

    /** The row on screen at the position, once the list is laid out (these lists fit on the screen). */
    private View row(ListView list, int position) {
        // Every adapter item must have a child view; for example, two coupons need two laid-out
        // rows.
        waitUntil("row " + position + " on screen", () -> list.getChildCount() == list.getAdapter().getCount() && list.getChildAt(position) != null);
        return list.getChildAt(position);
    }

    /** Taps an item of the activity's options menu. */
    private static void tapMenuItem(Activity activity, int id) {
        // The PopupMenu only supplies an empty Menu, which the activity's own onCreateOptionsMenu
        // fills. The assert fails when no item with the id handles the action.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onCreateOptionsMenu(menu);
        assertTrue(menu.performIdentifierAction(id, 0));
    }

    /** Reads the QR code shown, as a till's scanner would. */
    private static String scan(ImageView image) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills the array row by row with a stride of the width, so a 200 by 200 code
        // gives 40000 ARGB ints. The binarizer turns their luminance into black and white for the
        // reader.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** Ends the activity as the device does when it finishes or the user goes back. */
    private void close(Activity activity) {
        // Every controller that holds this activity is taken through pause, stop and destroy.
        // tearDown repeats this later and ignores any RuntimeException it then throws.
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
            }
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
