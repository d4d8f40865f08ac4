/*
 * Builds, inspects, truncates and parses java.util.Date values through Calendar instances in the
 * default locale and one shared dd.MM.yyyy formatter.
 */
package de.rennemex.mlfbase.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtils {
    /**
     * Day, two-digit month and four-digit year separated by dots; used both to truncate dates in
     * stripDate and to parse text in parseDate.
     */
    public static final SimpleDateFormat DDMMYYYY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public static Date getDate(int year, int month, int day) {
        return getDate(year, month, day, 0, 0, 0);
    }

    /**
     * Month is passed straight to Calendar.MONTH, which counts from zero, so 0 is January and 11
     * is December. Fields not set here, such as the time zone, come from the default calendar.
     */
    public static Date getDate(int year, int month, int day, int hour, int minute, int second) {
        // Milliseconds are set to zero.
        Calendar mydate = Calendar.getInstance(Locale.getDefault());
        mydate.set(Calendar.YEAR,year);
        mydate.set(Calendar.MONTH,month);
        mydate.set(Calendar.DAY_OF_MONTH, day);
        mydate.set(Calendar.HOUR_OF_DAY,hour);
        mydate.set(Calendar.MINUTE,minute);
        mydate.set(Calendar.SECOND,second);
        mydate.set(Calendar.MILLISECOND,0);
        return mydate.getTime();
    }

    public static int getDayOfMonth(Date date){
        Calendar date1 = Calendar.getInstance(Locale.getDefault());
        date1.setTime(date);
        return date1.get(Calendar.DAY_OF_MONTH);
    }

    public static int getDayOfWeek(Date date){
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        cal.setTime(date);
        // Returns a Calendar constant from 1 (SUNDAY) to 7 (SATURDAY).
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    public static Date stripDate(Date in) {
        try {
            // Formatting to day precision and parsing back drops the time of day, leaving midnight
            // in the default time zone.
            return DDMMYYYY.parse(DDMMYYYY.format(in));
        }
        catch (ParseException e) {
            e.printStackTrace();
            //Should not occur ever!
            return new Date(0);
        }
    }

    /**
     * Unparseable text yields new Date(0), the epoch, so callers can't tell it apart from a real
     * epoch date.
     */
    public static Date parseDate(String in) {
        try {
            return DDMMYYYY.parse(in);
        }
        catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }
}
