/*
 * Walks one free card/band through its life in the SDK's token screens. The manage list starts
 * empty. The editor refuses an over-long number, then links the free token across its number,
 * profile and daily-limit pages. The list row is then renamed, disabled and opened for its payment
 * history. Row menus are popups outside the activity's view tree, so menu reaches them through the
 * window manager's root views. The sdk field is set once the test enters the SDK, and tokens and
 * row read it.
 */
package za.co.evberia.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.activities.SubscriptionActivity;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.List;

import stubs.server.PayPlatform;
import stubs.server.PaySignIn;
import za.co.evberia.pay.lib.R;
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentManageTokens;
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenEditor;
import za.co.evberia.pay.lib.presentation.scene.token.fragments.FragmentTokenHistory;

/** P7: link a free card/band by typing its number, then edit it, disable it and see its history. */
public class TokenTest extends PayHarness {

    /**
     * Set by the test when it enters the SDK; tokens and row read it, so neither may be called
     * before that.
     */
    private SdkActivity sdk;

    private View tokens() {
        return waitForScreen(sdk, FragmentManageTokens.class).requireView();
    }

    /** The row of the only linked token, once the list shows it under that name. */
    private View row(String name) {
        RecyclerView list = tokens().findViewById(R.id.v_tokens);
        // The list fills after its data arrives, so this waits for exactly one row showing the
        // given name; a second row would make the wait time out.
        waitUntil("the token " + name, () -> list.getChildCount() == 1
                && text(list.getChildAt(0), R.id.evberia_item_token_name).equals(name));
        return list.getChildAt(0);
    }

    /** Taps a row's menu button and the menu item with the given title (the popup is the last window added). */
    private void menu(View row, String title) throws Exception {
        row.findViewById(R.id.evberia_item_token_menu).performClick();
        idle();
        // The popup menu is not among the activity's views, so the WindowManagerGlobal singleton
        // is read by reflection for its root views in mViews; the last entry is the window added
        // most recently.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object manager = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<?> roots = (List<?>) views.get(manager);
        ListView list = find((View) roots.get(roots.size() - 1), ListView.class);
        assertNotNull("no menu shown", list);
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items are matched by their visible title; performItemClick acts like a tap on that
            // row, and idle lets the menu's action run before returning.
            if (((MenuItem) items.getItem(i)).getTitle().toString().equals(title)) {
                list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
                idle();
                return;
            }
        }
        // Reaching here means the shown popup had no item with that title.
        throw new AssertionError("no menu item " + title);
    }

    /**
     * Depth-first search that returns the view itself when it has the type, otherwise the first
     * match among its descendants in child order, or null when there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Index of the editor's current pager page; the waits below expect 1 for the profile page and
     * 2 for the daily-limit page.
     */
    private int section(View editor) {
        return ((androidx.viewpager.widget.ViewPager) editor.findViewById(R.id.evberia_add_token_pager)).getCurrentItem();
    }

    @Test
    public void linkEditDisableAndHistoryOfAFreeToken() throws Exception {
        SubscriptionActivity subscriptions = subscriptionScreen(PaySignIn.SEEDED_APP_TOKEN);
        handAppToken();
        EvberiaPay.manageTokens(subscriptions);
        sdk = enterSdk(subscriptions);
        View list = tokens();
        // The empty-list label marks that the first load finished with no token linked.
        waitUntil("the list", () -> list.findViewById(R.id.v_empty_token_list_label).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.v_link_token).performClick();

        View editor = waitForScreen(sdk, FragmentTokenEditor.class).requireView();
        // A pasted number too long for a card/band (the field takes 19 characters) is refused, not a crash.
        ((EditText) editor.findViewById(R.id.v_token_number)).setText("1234567890ABCDEF123");
        editor.findViewById(R.id.evberia_next).performClick();
        waitUntil("the number refused", () -> "Invalid card/band number".equals(dialogTitle()));
        // Cancelling the refusal leaves the editor on the number page, where the valid number is
        // typed next.
        dialog().cancel();
        ((EditText) editor.findViewById(R.id.v_token_number)).setText(PayPlatform.FREE_TOKEN_HEX);
        editor.findViewById(R.id.evberia_next).performClick();
        // A valid number moves the pager from the number page to the profile page.
        waitUntil("the profile page", () -> section(editor) == 1);
        ((EditText) editor.findViewById(R.id.v_token_name)).setText("Sam");
        editor.findViewById(R.id.evberia_next).performClick();
        waitUntil("the daily limit page", () -> section(editor) == 2);
        ((EditText) editor.findViewById(R.id.evberia_token_daily_limit)).setText("25000");
        // A free token is linked at once, without the confirmation page.
        editor.findViewById(R.id.evberia_next).performClick();
        waitUntil("the token linked", () -> "Card/band linked".equals(dialogTitle()));
        dialog().cancel();
        // The success dialog is cancelled first; the list then shows the new row under the name
        // typed on the profile page.
        View row = row("Sam");
        String hex = PayPlatform.FREE_TOKEN_HEX.toLowerCase();
        // The row masks the number as four dots followed by the lowercased hex from its eleventh
        // character to the end.
        assertEquals("••••" + hex.substring(10), text(row, R.id.evberia_item_token_number));
        // The limit typed as 25000 shows as R250.00, so the field takes cents: 25000 / 100 =
        // 250.00.
        assertEquals("R250.00", text(row, R.id.evberia_item_token_daily_limit));
        ImageView image = row.findViewById(R.id.evberia_item_token_image);
        // The image is set asynchronously, so the wait ends when a rounded drawable appears; it
        // must then be drawn as a circle.
        waitUntil("the round image", () -> image.getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(((RoundedBitmapDrawable) image.getDrawable()).isCircular());

        // Editing reopens the editor on the profile page rather than the number page, and a single
        // next saves the new name.
        menu(row, "Edit profile");
        View edit = waitForScreen(sdk, FragmentTokenEditor.class).requireView();
        waitUntil("the profile page", () -> section(edit) == 1);
        ((EditText) edit.findViewById(R.id.v_token_name)).setText("Sam's band");
        edit.findViewById(R.id.evberia_next).performClick();
        row = row("Sam's band");

        menu(row, "Disable");
        // Disable asks for confirmation, which the positive button gives.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        RecyclerView rows = tokens().findViewById(R.id.v_tokens);
        // A disabled token stays in the list, and its name is drawn at half opacity.
        waitUntil("the token disabled", () -> rows.getChildCount() == 1
                && rows.getChildAt(0).findViewById(R.id.evberia_item_token_name).getAlpha() == 0.5f);

        menu(rows.getChildAt(0), "Payment history");
        View history = waitForScreen(sdk, FragmentTokenHistory.class).requireView();
        // The history page is headed with the new name and, for a token that has paid nothing,
        // shows the empty-transactions label.
        assertEquals("Sam's band", text(history, R.id.v_token_name));
        waitUntil("the history", () -> history.findViewById(R.id.v_empty_transactions).getVisibility() == View.VISIBLE);
    }
}
