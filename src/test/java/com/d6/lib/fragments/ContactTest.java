/*
 * Checks the contact tab of the main screen: the list of the school's contacts, the search box of
 * the main screen filtering it, and a contact's screen with its call, email and add-contact
 * buttons. Helpers lay the RecyclerView out at a fixed size so that its holders exist, read the
 * name of each contact row, and type into the toolbar's SearchView. The test compares the names
 * shown after each search, then opens one contact and checks the intents its buttons start.
 */
package com.d6.lib.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.d6.lib.R;
import com.d6.lib.activities.ContactActivity;
import com.d6.lib.activities.MainActivity;
import com.d6.lib.services.DataCache;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactTest extends MainScreenTabs {

    /** The rows of the contact list on screen, by contact name (ad rows left out). */
    private List<String> names(RecyclerView list) {
        // The list is measured and laid out at 480 by 4000 pixels, exactly, so that a holder is
        // bound for each row inside that height. If a contact row falls below it, assertNotNull
        // fails instead of a row being skipped silently.
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Only rows of view type 2 are read as contact rows, and they are read in adapter
            // order, from top to bottom.
            if (list.getAdapter().getItemViewType(i) == 2) {
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                assertNotNull("contact row " + i + " not on screen", holder);
                names.add(((TextView) holder.itemView.findViewById(R.id.text_feed_contact_name)).getText().toString());
            }
        }
        return names;
    }

    private View row(RecyclerView list, String name) {
        // This relies on names() having laid out the list. The holder is dereferenced only after
        // the view type check, so a missing holder for a row of another type does no harm.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (list.getAdapter().getItemViewType(i) == 2
                    && name.equals(((TextView) holder.itemView.findViewById(R.id.text_feed_contact_name)).getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Types in the main screen's search box, as the user does. */
    private void search(MainActivity main, String text) {
        idle();
        SearchView search = (SearchView) findToolbar(main.getWindow().getDecorView()).getMenu().findItem(R.id.action_main_search).getActionView();
        // The query is set without submitting it, so the list must filter on the text change
        // alone.
        search.setQuery(text, false);
        idle();
    }

    /** A17: the school's contacts, a search and an empty search, one contact's details, and call, email and add to the phone. */
    @Test
    public void contactsListSearchCallEmailAndAdd() {
        MainActivity main = reachMainScreen(101L);
        // The test waits until the cache holds all three contacts, so that the first list compared
        // is complete.
        waitUntil("the contacts in the cache", () -> DataCache.getInstance(app()).getContactFeedItems().size() == 3);
        ContactFragment tab = openTab(main, ContactFragment.class);
        RecyclerView list = tab.getView().findViewById(R.id.list_feeds);
        assertEquals(Arrays.asList("Reception", "Principal", "Sports office"), names(list));

        search(main, "principal");
        assertEquals(Arrays.asList("Principal"), names(list));
        search(main, "");
        assertEquals(Arrays.asList("Reception", "Principal", "Sports office"), names(list));
        // "fixtures" appears in none of the names. It matches Sports office through its job,
        // "Fixtures and transport", so the search also covers fields other than the name.
        search(main, "fixtures");
        assertEquals(Arrays.asList("Sports office"), names(list));

        row(list, "Sports office").performClick();
        Activity contact = follow(main);
        assertEquals(ContactActivity.class, contact.getClass());
        assertEquals("Sports office", text(contact, R.id.text_name));
        assertEquals("Fixtures and transport", text(contact, R.id.text_job));
        assertEquals("Greenfield Primary School", text(contact, R.id.text_organization));
        assertEquals("+27115550102", text(contact, R.id.text_number));
        assertEquals("sport@school11.example", text(contact, R.id.text_email));

        // Each button starts one intent, read in turn from the contact screen: the call button
        // dials without calling, and the add button fills in the contact insert form.
        contact.findViewById(R.id.button_call).performClick();
        Intent call = started(contact);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+27115550102", call.getDataString());

        contact.findViewById(R.id.button_email).performClick();
        assertEquals("mailto:sport@school11.example", started(contact).getDataString());

        contact.findViewById(R.id.button_add).performClick();
        Intent add = started(contact);
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        assertEquals("Sports office", add.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("+27115550102", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("sport@school11.example", add.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Greenfield Primary School", add.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }
}
