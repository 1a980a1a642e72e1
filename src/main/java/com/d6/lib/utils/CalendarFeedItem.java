/*
 * Pairs a FeedItem with one of two event schedule models, Calendar or CalendarRE, so events from
 * either source can be listed and sorted alike. Each constructor sets one source, and every getter
 * reads calendar when it is non-null and otherwise calendarRE, so one of them must be set.
 * getStartTS and getEndTS add an "HH:mm" time of day to the stored date, and compareTo orders
 * items by that start timestamp. Title lookup picks the locale entry that matches a language code.
 */
package com.d6.lib.utils;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.models.Calendar;
import com.d6.lib.models.CalendarLocale;
import com.d6.lib.models.CalendarRE;
import com.d6.lib.models.FeedItem;

import java.io.Serializable;
import java.util.Date;

public class CalendarFeedItem implements Serializable, Comparable<CalendarFeedItem>{
    private FeedItem feedItem;
    private Calendar calendar;
    private CalendarRE calendarRE;
    private static String TIMEFORMAT = "HH:ss";

    public CalendarFeedItem (FeedItem feedItem, Calendar calendar){
        this.feedItem = feedItem;
        this.calendar = calendar;
    }

    public CalendarFeedItem (FeedItem feedItem, CalendarRE calendarRE){
        this.feedItem = feedItem;
        this.calendarRE = calendarRE;
    }

    public FeedItem getFeedItem() {
        return feedItem;
    }

    public void setFeedItem(FeedItem feedItem) {
        this.feedItem = feedItem;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public CalendarRE getCalendarRE() {
        return calendarRE;
    }

    public void setCalendarRE(CalendarRE calendarRE) {
        this.calendarRE = calendarRE;
    }

    public Date getEndDate(){
        if (this.calendar != null){
            return this.calendar.getEndDate();
        }else{
            return this.calendarRE.getEndDate();
        }
    }

    public Date getStartDate(){
        if (this.calendar != null){
            return this.calendar.getStartDate();
        }else{
            return this.calendarRE.getStartDate();
        }
    }


    public String getEndTime(){
        if (this.calendar != null){
            return this.calendar.getEndTime();
        }else{
            return this.calendarRE.getEndTime();
        }
    }

    /**
     * Stored start date plus the start time of day; "14:05" adds 14 h 5 min. The overload runs for
     * whichever source is set.
     */
    public Date getStartTS(){

        if (this.calendar != null){
            return addStartHourMinutes(this.calendar);
        }else{
            return addStartHourMinutes(this.calendarRE);
        }

    }

    public Date getEndTS(){
        if (this.calendar != null){
            return addEndHourMinutes(this.calendar);
        }else{
            return addEndHourMinutes(this.calendarRE);
        }
    }

    /**
     * For Calendar the time has no length check: a non-null value shorter than 5 characters throws
     * StringIndexOutOfBoundsException, and non-digit hour or minute fields throw
     * NumberFormatException.
     */
    private Date addStartHourMinutes(Calendar cal){

        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(cal.getStartDate());

        if (getStartTime() != null) {
            String StrhoursField = getStartTime().substring(0, 2);
            String minutesField = getStartTime().substring(3, 5);

            // add carries overflow into the date, so adding "23:45" to a date at 01:00 gives 00:45
            // the next day.
            c.add(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(StrhoursField));
            c.add(java.util.Calendar.MINUTE, Integer.parseInt(minutesField));
        }
        return  c.getTime();
    }

    /**
     * Same steps as the start variant, but reads the end date and end time, again without a length
     * check.
     */
    private Date addEndHourMinutes(Calendar cal){

        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(cal.getEndDate());


        if (getEndTime() != null) {
            String StrhoursField = getEndTime().substring(0, 2);
            String minutesField = getEndTime().substring(3, 5);
            c.add(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(StrhoursField));
            c.add(java.util.Calendar.MINUTE, Integer.parseInt(minutesField));
        }
        return  c.getTime();
    }

    /**
     * The time comes from getStartTime, which returns calendarRE's value because calendar is null
     * whenever this overload runs.
     */
    private Date addStartHourMinutes(CalendarRE cal){
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(cal.getStartDate());

        // Requires at least 5 chars, so "09:30:00" and a bare "09:30" both add 9 h 30 min, while a
        // shorter value adds nothing.
        if (getStartTime() != null && getStartTime().length() >= 5) {
            String StrhoursField = getStartTime().substring(0, 2);
            String minutesField = getStartTime().substring(3, 5);

            c.add(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(StrhoursField));
            c.add(java.util.Calendar.MINUTE, Integer.parseInt(minutesField));
        }

        return  c.getTime();

    }

    private Date addEndHourMinutes(CalendarRE cal){
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(cal.getEndDate());

        if (getEndTime() != null && getEndTime().length() >= 5) {
            String StrhoursField = getEndTime().substring(0, 2);
            String minutesField = getEndTime().substring(3, 5);

            c.add(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(StrhoursField));
            c.add(java.util.Calendar.MINUTE, Integer.parseInt(minutesField));
        }

        return  c.getTime();

    }

    public String getStartTime(){
        if (this.calendar != null){
            return this.calendar.getStartTime();
        }else{
            return this.calendarRE.getStartTime();
        }
    }

    public int getDefaultImage(){
        return R.drawable.event_default_image;
    }

    /**
     * Returns the title of the first locale whose lang equals langCode and falls back to the first
     * entry; an empty locale list throws IndexOutOfBoundsException.
     */
    public String getDefaultTitle(int langCode){
        if (this.calendar != null){
            for (CalendarLocale c : this.calendar.getCalendarLocaleList()){
                if (c.getLang() == langCode){
                    return c.getTitle();
                }
            }

            return this.calendar.getCalendarLocaleList().get(0).getTitle();
        }else{
            for (CalendarLocale c : this.calendarRE.getCalendarLocaleList()){
                if (c.getLang() == langCode){
                    return c.getTitle();
                }
            }
            return this.calendarRE.getCalendarLocaleList().get(0).getTitle();
        }

    }

    /**
     * An application-level "tab.events" string, when present, takes precedence over the bundled
     * R.string.events text.
     */
    public String getDefaultName(D6CommunicatorApplication application) {

        if (application.hasString("tab.events")) {
            return application.getString("tab.events");
        } else {
            return application.getString(R.string.events);
        }
    }

    /**
     * Orders by getStartTS, earliest first, and equal timestamps give 0. Each call recomputes both
     * timestamps, so a malformed time throws here while sorting.
     */
    @Override
    public int compareTo(CalendarFeedItem another) {
        if (getStartTS().getTime() > another.getStartTS().getTime()){
            return 1;
        }else if(getStartTS().getTime() == another.getStartTS().getTime()){
            return 0;
        }else if(getStartTS().getTime() < another.getStartTS().getTime()){
            return -1;
        }else{
            return 0;
        }
    }



}
