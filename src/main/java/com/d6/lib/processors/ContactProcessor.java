/*
 * Turns contact records from the server into Contact rows, and deletes contacts by identifier. An
 * update parses the whole queue before any write, so one bad record leaves the table unchanged,
 * while deletes are applied one at a time. Both outcomes are reported with a DATA_INTENT broadcast
 * tagged with the contact request.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;

import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Contact;
import com.d6.lib.services.DataService;

import java.util.ArrayList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * A class for processing contact data originating from the server
 */
public class ContactProcessor extends Processor {
    private static final String TAG = "CONTACTPROCESSOR";
    private Context context;

    public ContactProcessor(Context context, DaoSession daoSession) {
        super(context, daoSession);
        this.context = context;
    }

    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
        ArrayList<Contact> contacts = new ArrayList<>();
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                Contact contact = new Contact();
                // The identifier is the only required field; a missing one throws and fails the
                // batch.
                contact.setIdentifier(entity.getLong("identifier"));
                // Text fields are read through containsString rather than getString, which would
                // throw when a key is absent.
                contact.setTitle(containsString(entity, "title"));
                contact.setDetails(containsString(entity, "details"));
                contact.setPhone(containsString(entity, "phone"));
                contact.setEmail(containsString(entity, "email"));
                // Contacts of one feed are sorted by order, which must not be null; 0 when absent.
                contact.setOrder(entity.has("order") ? entity.getInt("order") : 0);
                contacts.add(contact);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        // Written only when every entity parsed.
        daoSession.getContactDao().insertOrReplaceInTx(contacts);
        return true;
    }

    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try {
            while (!q.isEmpty()) {
                JSONObject entity = q.remove();
                // deleteByKey needs no load first; an identifier with no row deletes nothing and
                // does not fail.
                daoSession.getContactDao().deleteByKey(entity.getLong("identifier"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onCompleted() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    @Override
    protected void onError() {
        // Same broadcast as onCompleted, but with PROCESSOR_STATUS false.
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CONTACT);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
