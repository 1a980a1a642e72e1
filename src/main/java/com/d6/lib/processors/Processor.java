package com.d6.lib.processors;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.d6.lib.daos.DaoSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents a generic processor. Every data transfer operation from json to model starts here.
 * It takes a json position from a queue and deposes it as a model. The helper methods are common to every other Processor class
 * which extends this class.
 */
public abstract class Processor implements Runnable {

    public static final String PROCESSOR_STATUS = "PROCESSOR_STATUS";
    public static final String PROCESSOR_UP_TO_DATE = "PROCESSOR_UP_TO_DATE";
    public static final boolean PROCESSOR_SUCCESS = true;
    public static final boolean PROCESSOR_FAILED = false;
    protected DaoSession daoSession;
    protected LocalBroadcastManager localBroadcastManager;
    /**
     * Each execute method is handed one of these queues and drains it.
     */
    private Queue<JSONObject> updateTransactionQueue;
    private Queue<JSONObject> deleteTransactionQueue;
    private static final String TAG = "ABSTRACT PROCESSOR";

    public Processor(Context context, DaoSession daoSession) {
        this.daoSession = daoSession;
        this.updateTransactionQueue = new LinkedList<>();
        this.deleteTransactionQueue = new LinkedList<>();
        this.localBroadcastManager = LocalBroadcastManager.getInstance(context);
    }

    /**
     * this function is called every time an updated item object
     * is received from the server and has to be deposed into database
     *
     * @param jsonObject the object to be iterated
     */
    public void enqueueUpdate(JSONObject jsonObject) {
        this.updateTransactionQueue.add(jsonObject);
    }

    /**
     * this function is called when an item has been deleted and
     * must be removed from database
     *
     * @param jsonObject the object which has been deleted
     */
    public void enqueueDelete(JSONObject jsonObject) {
        deleteTransactionQueue.add(jsonObject);
    }

    /**
     * processes the pending delete queue first, then the update queue.
     * In case of failure the executionTasks return false,
     * otherwise true; onCompleted or onError is called accordingly.
     */
    @Override
    public void run() {
        // Both statuses start as true, so an empty queue counts as success. Deletes always run
        // before updates.
        boolean deletionStatus = true;
        if (!deleteTransactionQueue.isEmpty()) {
            deletionStatus = executeDelete(deleteTransactionQueue);
        }
        boolean modificationStatus = true;
        if (!updateTransactionQueue.isEmpty()) {
            modificationStatus = executeUpdate(updateTransactionQueue);
        }
        if(deletionStatus && modificationStatus){
            onCompleted();
        }
        else{
            onError();
        }
    }

    /**
     * (abstract) methods to override, depending on every queue it
     * unparses the json and deposes it into objects which are
     * saved in database
     *
     * @param transactionQueue the queue containing the json objects
     * @return true on success, false on failure
     */
    protected abstract boolean executeUpdate(Queue<JSONObject> transactionQueue);

    protected abstract boolean executeDelete(Queue<JSONObject> transactionQueue);

    protected abstract void onCompleted();

    protected abstract void onError();

    public String containsString(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key))
            return jsonObject.getString(key);
        else
            return null;
    }

    public Long containsLong(JSONObject jsonObject, String key) throws JSONException {
        if (jsonObject.has(key))
            return jsonObject.getLong(key);
        else
            return null;
    }

    public String getLanguage(String defaultLanguage) {
        // Every input maps to "en". A null argument throws NullPointerException from the string
        // switch.
        switch (defaultLanguage) {
            case "en":
                return "en";
            default:
                return "en";
        }
    }

    public Date dateConverter(String d) throws JSONException, ParseException {
        // A new formatter is created per call because SimpleDateFormat keeps mutable state.
        // Parsing is lenient and uses the default time zone, so month 13 rolls into January of the
        // next year.
        SimpleDateFormat dateFormatSingle = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormatSingle.parse(d);
    }
}
