/*
 * Turns a past epoch-millisecond timestamp into a localized relative string (now, minutes, hours
 * or days ago), or a full date once it is over a week old. The gap from the current time is fixed
 * in the constructor, so a reused object keeps its original text. getTimeString compares that gap
 * with the constants at the bottom, and the calculate helpers round to the nearest unit.
 */
package com.d6.lib.utils;

import android.content.Context;

import com.d6.lib.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateTime {

    private Calendar calendar;
    private Long timeDifference;
    private Long time;
    private Context context;

    public DateTime(Context context, Long time){
        this.calendar = Calendar.getInstance();

        this.time = time;
        // A future time gives a negative gap, which reads as now; a null time throws
        // NullPointerException on unboxing.
        this.timeDifference = calendar.getTimeInMillis() - time;
        this.context = context;

    }

    public String getTimeString(){
        // Thresholds are strict: exactly 60000 ms still reads as now, and exactly one hour reads
        // as "60 minutes ago".
        if (this.timeDifference > ONE_MINUTE){
            if(this.timeDifference > ONE_HOUR){
                if(this.timeDifference > ONE_DAY){
                    if(this.timeDifference > ONE_WEEK){
                        return calculateDate();
                    }else{

                        String day_ago;
                        String days = calculateDays();
                        // Days are rounded, so 6.6 days gives 7; the singular resource is used
                        // only when the rounded text is "1".
                        if(days.equals("1"))
                        {
                            day_ago = String.format(context.getString(R.string.day_ago), Integer.parseInt(days));
                        }
                        else
                        {
                            day_ago = String.format(context.getString(R.string.days_ago), Integer.parseInt(days));
                        }
                        return  day_ago;
                    }

                }else{
                    String hour_ago;
                    // Rounding can reach the next unit: 90 minutes gives 2 hours ago, and 23.6
                    // hours gives 24.
                    String hours = calculateHours();
                    if(hours.equals("1"))
                        hour_ago = String.format(context.getString(R.string.hour_ago), Integer.parseInt(hours));
                    else if(hours.equals("0"))
                        hour_ago = String.format(context.getString(R.string.hours_ago), 24);
                    else
                        hour_ago = String.format(context.getString(R.string.hours_ago), Integer.parseInt(hours));
                    return hour_ago;
                }
            }else{
                String min_ago;
                String minutes = calculateMinutes();
                if(minutes.equals("1"))
                    min_ago = String.format(context.getString(R.string.minute_ago), Integer.parseInt(minutes));
                else
                    min_ago = String.format(context.getString(R.string.minutes_ago), Integer.parseInt(minutes));
                return min_ago;
            }

        }else{
            return context.getString(R.string.now);
        }
    }

    private String calculateSeconds(){
        Double result = ((this.timeDifference * 1.0)/ONE_SECOND);
        return String.valueOf(Math.round(result));
    }

    private String calculateMinutes(){
        Double result = ((this.timeDifference * 1.0)/ONE_MINUTE);
        return String.valueOf(Math.round(result));
    }

    private String calculateHours(){
        Double result = ((this.timeDifference * 1.0)/ONE_HOUR);
        return String.valueOf(Math.round(result));
    }

    private String calculateDays(){
        Double result = ((this.timeDifference * 1.0)/ONE_DAY);
        return String.valueOf(Math.round(result));
    }

    public String calculateDate(){
        // Unpadded day, full month name and four-digit year, in the device's default locale and
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy");
        return sdf.format(new Date(time));
    }

    public static final long ONE_SECOND = 1000;
    public static final long SECONDS = 60;

    /**
     * The minute, hour, day and week constants come to 60000, 3600000, 86400000 and 604800000 ms.
     */
    public static final long ONE_MINUTE = ONE_SECOND * SECONDS;
    public static final long MINUTES = 60;

    public static final long ONE_HOUR = ONE_MINUTE * MINUTES;
    public static final long HOURS = 24;

    public static final long ONE_DAY = ONE_HOUR * HOURS;
    public static final long ONE_WEEK = ONE_DAY * 7;



}
