/*
 * Applies server calendar updates and deletions to the local database and announces the outcome by
 * local broadcast. executeUpdate splits entities by their seriesEvent value. Entries with "true"
 * become CalendarRE rows, saved at once together with locales keyed by the row's database id.
 * Entries with no value or "false" become Calendar rows whose locales are keyed by the server
 * identifier; both lists are saved in two transactions after the loop. executeDelete removes
 * locales before their parent rows for both kinds. Other seriesEvent values are skipped by
 * executeUpdate but deleted as plain entries by executeDelete.
 */
package com.d6.lib.processors;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.daos.CalendarDao;
import com.d6.lib.daos.CalendarLocaleDao;
import com.d6.lib.daos.CalendarREDao;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.services.DataService;
import com.d6.lib.utils.Lang;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarProcessor extends Processor {
    public static final String TAG = "CALENDARPROCESSOR";
    Context context;

    public CalendarProcessor(Context context, DaoSession daoSession){
        super(context, daoSession);
        this.context = context;
    }

    /**
     * Returns false on the first JSONException or ParseException. Series rows stored earlier in
     * the loop stay in the database, but no plain calendars or their locales are written, because
     * those are only saved after the loop.
     */
    @Override
    protected boolean executeUpdate(Queue<JSONObject> q) {
            ArrayList<Calendar> calendars = new ArrayList<>();
            ArrayList<CalendarLocale> calendarLocales = new ArrayList<>();
            ArrayList<CalendarRE> seriesEvents = new ArrayList<>();
            ArrayList<CalendarLocale> seriesLocales = new ArrayList<>();
            try {
                while(!q.isEmpty()){
                    JSONObject entity = q.remove();
                    String seriesCheck = containsString(entity, "seriesEvent");
                    // Null or "false" falls through to plain-calendar handling, and "true" builds
                    // a series event. Any other string reaches the continue below and is skipped.
                    if (seriesCheck != null && !seriesCheck.equals("false")){
                        if (seriesCheck.equals("true")){
                            long identifier = entity.getLong("identifier");
                            CalendarRE event = new CalendarRE(identifier);
                            String startTime = containsString(entity,"startTime");
                            // The raw start time, possibly null, is stored before the default is
                            // applied, so only the parsed start date carries the midnight
                            // fallback.
                            event.setStartTime(startTime);
                            String startDate = containsString(entity, "startDate");
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            if(startTime == null)
                                startTime = "00:00:00";
                            // Date and time are joined with one space to match the pattern above,
                            // and a missing startTime becomes 00:00:00. A missing startDate
                            // produces text beginning with "null", which fails to parse and aborts
                            // the batch.
                            event.setStartDate(dateFormat.parse(startDate + " " + startTime));
                            String relId = containsString(entity, "relId");
                            if(relId != null){
                                // Integer.decode accepts decimal, 0x or # hex, and leading-zero
                                // octal, so "010" gives 8. A non-numeric value throws
                                // NumberFormatException, which propagates out of this method.
                                event.setRelId(Integer.decode(relId));
                            }
                            event.setEndDate(dateConverter(containsString(entity, "endDate")));
                            event.setEndTime(containsString(entity, "endTime"));

                            //add to seriesEvents and store the series event right away
                            seriesEvents.add(event);
                            // Stored and refreshed before its locales are built, because each
                            // locale below takes its calendar id from event.getId().
                            daoSession.getCalendarREDao().insertOrReplace(event);
                            daoSession.getCalendarREDao().refresh(event);

                            if (entity.has("lang")) {
                                // Each key of the lang object is passed to Lang.decodeLang. A
                                // missing title throws JSONException and fails the batch, while
                                // details, location and url are optional.
                                Iterator<String> keys = entity.getJSONObject("lang").keys();
                                while (keys.hasNext()) {
                                    String key = keys.next();
                                    int lang = Lang.decodeLang(key);
                                    CalendarLocale calendarLocale = new CalendarLocale();
                                    String title = entity.getJSONObject("lang").getJSONObject(key).getString("title");
                                    if (entity.getJSONObject("lang").getJSONObject(key).has("details"))
                                        calendarLocale.setDetails(entity.getJSONObject("lang").getJSONObject(key).getString("details"));

                                    if (entity.getJSONObject("lang").getJSONObject(key).has("location"))
                                        calendarLocale.setLocation(entity.getJSONObject("lang").getJSONObject(key).getString("location"));

                                    if (entity.getJSONObject("lang").getJSONObject(key).has("url"))
                                        calendarLocale.setUrl(entity.getJSONObject("lang").getJSONObject(key).getString("url"));

                                    calendarLocale.setLang(lang);
                                    calendarLocale.setTitle(title);
                                    // Series locales point at the series row's own id, not at the
                                    // server identifier used for plain calendar locales.
                                    calendarLocale.setCalendarId(event.getId());
                                    seriesLocales.add(calendarLocale);

                                    //store the series locale right away
                                    daoSession.getCalendarLocaleDao().insertOrReplace(calendarLocale);
                                    daoSession.getCalendarLocaleDao().refresh(calendarLocale);
                                }
                            }
                        }
                        // Leaves the plain-calendar path for every non-null value other than
                        // "false", including unrecognised ones.
                        continue;
                    }
                    long identifier = entity.getLong("identifier");
                    Calendar c = new Calendar(identifier);
                    String startTime = containsString(entity,"startTime");
                    c.setStartTime(startTime);
                    String startDate = containsString(entity, "startDate");
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    if(startTime == null)
                        startTime = "00:00:00";
                    // Uses the same date assembly, midnight default and relId decoding as the
                    // series branch.
                    c.setStartDate(dateFormat.parse(startDate + " " + startTime));
                    String relId = containsString(entity, "relId");
                    if(relId != null){
                        c.setRelId(Integer.decode(relId));
                    }
                    c.setEndDate(dateConverter(containsString(entity, "endDate")));
                    c.setEndTime(containsString(entity, "endTime"));
                    // Plain calendars and their locales are only collected here and are written
                    // after the loop.
                    calendars.add(c);
                    if(entity.has("lang")){
                            Iterator<String> keys= entity.getJSONObject("lang").keys();
                            while(keys.hasNext()){
                                String key = keys.next();
                                int lang = Lang.decodeLang(key);
                                CalendarLocale calendarLocale = new CalendarLocale();
                                String title = entity.getJSONObject("lang").getJSONObject(key).getString("title");
                                if(entity.getJSONObject("lang").getJSONObject(key).has("details"))
                                    calendarLocale.setDetails(entity.getJSONObject("lang").getJSONObject(key).getString("details"));
                                if(entity.getJSONObject("lang").getJSONObject(key).has("location"))
                                    calendarLocale.setLocation(entity.getJSONObject("lang").getJSONObject(key).getString("location"));
                                if(entity.getJSONObject("lang").getJSONObject(key).has("url"))
                                    calendarLocale.setUrl(entity.getJSONObject("lang").getJSONObject(key).getString("url"));
                                calendarLocale.setLang(lang);
                                calendarLocale.setTitle(title);
                                // Linked by server identifier, which executeDelete later matches
                                // against the CalendarId property.
                                calendarLocale.setCalendarId(identifier);
                                calendarLocales.add(calendarLocale);
                            }
                        }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }
            // Calendars are written before their locales, each list in its own transaction.
            daoSession.getCalendarDao().insertOrReplaceInTx(calendars);
            daoSession.getCalendarLocaleDao().insertOrReplaceInTx(calendarLocales);
            return true;
    }

    /**
     * A SQLiteException while deleting one entity is logged and reported, and the loop moves on. A
     * JSONException, such as a missing identifier, returns false; earlier deletions stay and the
     * rest of the queue is left unprocessed.
     */
    @Override
    protected boolean executeDelete(Queue<JSONObject> q) {
        try{
            while(!q.isEmpty()){
                JSONObject entity = q.remove();
                String seriesCheck = containsString(entity, "seriesEvent");
                // Only the exact string "true" selects the series path. Putting the constant first
                // makes the comparison null-safe, so null and every other value are deleted as
                // plain calendar entries.
                if ("true".equals(seriesCheck)) {
                    long identifier = entity.getLong("identifier");
                    // For the series event if created & deleted then series locale & series are both removed
                    try {
                        List<CalendarRE> deletedSeriesEvents = daoSession
                                .getCalendarREDao()
                                .queryBuilder()
                                .where(CalendarREDao.Properties.Identifier.eq(identifier))
                                .list();
                        for (CalendarRE re :
                                deletedSeriesEvents) {
                            // Locales are fetched through each series row's relation and deleted
                            // before the rows themselves.
                            List<CalendarLocale> locales = re.getCalendarLocaleList();
                            daoSession.getCalendarLocaleDao().deleteInTx(locales);
                        }
                        daoSession.getCalendarREDao().deleteInTx(deletedSeriesEvents);
                    } catch (SQLiteException e) {
                        Log.e(TAG, "Error: " + e.getLocalizedMessage());
                        D6CommunicatorApplication.logExceptionToCrashlytics(e);
                    }
                } else {
                    long identifier = entity.getLong("identifier");
                    try {
                        // Matches locales on CalendarId equal to the server identifier, mirroring
                        // how executeUpdate links plain calendar locales.
                        List<CalendarLocale> locales = daoSession
                                .getCalendarLocaleDao()
                                .queryBuilder()
                                .where(CalendarLocaleDao.Properties.CalendarId.eq(identifier))
                                .list();
                        daoSession.getCalendarLocaleDao().deleteInTx(locales);
                        List<Calendar> deletedEvents = daoSession
                                .getCalendarDao()
                                .queryBuilder()
                                .where(CalendarDao.Properties.Identifier.eq(identifier))
                                .list();
                        daoSession.getCalendarDao().deleteInTx(deletedEvents);
                    } catch (SQLiteException e) {
                        Log.e(TAG, "Error: " + e.getLocalizedMessage());
                        D6CommunicatorApplication.logExceptionToCrashlytics(e);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * PROCESSOR_STATUS true marks a successful run to the receivers of DATA_INTENT.
     */
    @Override
    protected void onCompleted() {
        //notify the ui
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", true);
        // Receivers tell processors apart by DATA_REQUEST; both callbacks send REQUEST_CALENDAR.
        statusIntent.putExtra("DATA_REQUEST", DataService.REQUEST_CALENDAR);
        localBroadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * Sends the same broadcast as onCompleted, with PROCESSOR_STATUS false.
     */
    @Override
    protected void onError() {
        Intent statusIntent = new Intent("DATA_INTENT");
        statusIntent.putExtra("PROCESSOR_STATUS", false);
        statusIntent.putExtra("DATA_REQUEST",DataService.REQUEST_CALENDAR);
        localBroadcastManager.sendBroadcast(statusIntent);
    }
}
