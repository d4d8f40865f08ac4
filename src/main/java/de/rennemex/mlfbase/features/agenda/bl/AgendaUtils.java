/*
 * Provides the agenda's shared date formats and the helpers built on them. These helpers parse
 * JSON rows into sorted AgendaItem lists, filter by day, compute display windows and find list
 * positions relative to the current time. The formats are static, non-lenient instances that
 * AgendaItem also uses to parse its fields. The current time comes from getCurrentDate, which can
 * be replaced by a fixed test date from string resources, so the position and running-presentation
 * helpers all follow that override. Those helpers read the first item's date and treat the list as
 * one day's items ordered by start time.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.utility.CollectionUtils;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.prefs.AgendaPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AgendaUtils {

    private static final String TAG = "AgendaUtils";

    /**
     * The day and time formats use the device locale, while the month-name and hour formats below
     * are fixed to German.
     */
    public static final SimpleDateFormat DDMMYYYY_HHMM = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault());
    public static final SimpleDateFormat YYYYMMDD = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public static final SimpleDateFormat DDMMYYYY = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    public static final SimpleDateFormat MMMM = new SimpleDateFormat("MMMM", Locale.GERMANY);
    public static final SimpleDateFormat HHMM = new SimpleDateFormat("HH:mm", Locale.GERMANY);

    /**
     * The list is indexed by Calendar.DAY_OF_WEEK minus one, so Sunday, value 1, maps to index 0.
     */
    public static final List<String> WEEKDAYS = Arrays.asList("So", "Mo", "Di", "Mi", "Do", "Fr", "Sa");

    static {
        // Non-lenient parsing rejects impossible values such as 32.01.2015 instead of rolling them
        // into the next month. This lets AgendaItem mark such entries invalid.
        AgendaUtils.DDMMYYYY_HHMM.setLenient(false);
        AgendaUtils.YYYYMMDD.setLenient(false);
        AgendaUtils.DDMMYYYY.setLenient(false);
        AgendaUtils.MMMM.setLenient(false);
        AgendaUtils.HHMM.setLenient(false);
    }

    /**
     * Example: 28.01.2015 is a Wednesday, DAY_OF_WEEK 4, which gives index 3 and the text Mi.
     * Unparseable input returns an empty string.
     */
    public static String getWeekday(String date) {
        try {
            Calendar calendar = Calendar.getInstance(Locale.getDefault());
            calendar.setTime(AgendaUtils.DDMMYYYY.parse(date));
            return WEEKDAYS.get(calendar.get(Calendar.DAY_OF_WEEK) - 1);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * A stored selection of zero or less means none was made, so the current date is used, which
     * may be the test date.
     */
    public static Date getSelectedDate() {
        if (AgendaPrefs.getInstance().getSelectedDate() > 0) {
            return new Date(AgendaPrefs.getInstance().getSelectedDate());
        }
        return AgendaUtils.getCurrentDate();
    }

    public static Date getCurrentDate() {
        return (isTestDateActivated()) ? getTestDate() : new Date();
    }

    private static boolean isTestDateActivated() {
        // Boolean.parseBoolean is true only for the text true in any letter case; any other
        // resource value disables the test date.
        return Boolean.parseBoolean(App.getInstance().getString(R.string.agenda_test_is_active));
    }

    /**
     * Combines the test date and time resources into one dd.MM.yyyy HH:mm string. If they do not
     * parse, the epoch, Date(0), is returned rather than failing.
     */
    private static Date getTestDate() {
        String testDate = App.getInstance().getString(R.string.agenda_test_date);
        String testTime = App.getInstance().getString(R.string.agenda_test_time);

        try {
            return AgendaUtils.DDMMYYYY_HHMM.parse(String.format("%s %s", testDate, testTime));
        } catch (ParseException e) {
            e.printStackTrace();
            return new Date(0);
        }
    }

    /**
     * Returns the epoch milliseconds of midnight for the day in the default time zone, or 0 when
     * the string does not parse, so 0 also serves as the error value.
     */
    public static long parseDateDDMMYYYY(String date) {
        try {
            return AgendaUtils.DDMMYYYY.parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Items whose dates fail to parse are skipped. An exception from any element, for example a
     * non-object entry, ends the loop and keeps only the items added before it. The result is
     * ordered by the sort key, that is, by ISO day and then by the configured sort field compared
     * as text.
     */
    public static List<AgendaItem> mapJsonToItems(JsonArray json, AgendaConfig config) {
        List<AgendaItem> items = new ArrayList<>();
        try {
            for (JsonElement element : json) {
                AgendaItem item = fillAgendaItem(element.getAsJsonObject(), config);
                if (item.isValid()) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        // sort items
        Collections.sort(items, (o1, o2) -> o1.getSortValue().compareTo(o2.getSortValue()));
        return items;
    }

    /**
     * Unlike mapJsonToItems, this returns the item even when its dates are invalid; it returns
     * null only when building the item throws.
     */
    public static AgendaItem mapJsonToItem(JsonObject json, AgendaConfig config) {
        try {
            AgendaItem item = fillAgendaItem(json, config);
            return item;
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
        return null;
    }

    /**
     * Field names come from the agenda configuration, except ArticleGuid and ArticleNumber, which
     * are read under those fixed keys. Argument order must match the AgendaItem constructor.
     */
    private static AgendaItem fillAgendaItem(JsonObject json, AgendaConfig config) {
        return new AgendaItem(
                JsonUtils.getString(json, config.getTypeField()),
                JsonUtils.getString(json, config.getListText2Field()),
                JsonUtils.getString(json, config.getListText3Field()),
                JsonUtils.getString(json, config.getListTextField()),
                JsonUtils.getString(json, config.getRoomField()),
                JsonUtils.getString(json, config.getStartDateTimeField()),
                JsonUtils.getString(json, config.getEndDateTimeField()),
                JsonUtils.getString(json, config.getListEventText1Field()),
                JsonUtils.getString(json, config.getListEventText2Field()),
                JsonUtils.getString(json, config.getDetailsEnabledField()),
                JsonUtils.getString(json, config.getDetailsImageField()),
                JsonUtils.getString(json, config.getAskTheExpertField()),
                JsonUtils.getString(json, "ArticleGuid"),
                JsonUtils.getString(json, "ArticleNumber"),
                JsonUtils.getString(json, config.getListSortField())
                );
    }

    /**
     * Compares each item's dd.MM.yyyy date string exactly, so date must use the same format, for
     * example 28.01.2015.
     */
    public static List<AgendaItem> getItemsByDate(List<AgendaItem> items, String date) {
        List<AgendaItem> dayItems = new ArrayList<>();
        for (AgendaItem item : items) {
            if (item.getDateAsString().equals(date)) {
                dayItems.add(item);
            }
        }
        return dayItems;
    }

    /**
     * Counts whole days by integer division of the millisecond difference, truncating toward zero.
     * For example, 36 hours apart gives 1, and d2 before d1 gives a negative count.
     */
    public static int daysBetween(Date d1, Date d2) {
        return (int) ((d2.getTime() - d1.getTime()) / (1000 * 60 * 60 * 24l));
    }

    public static Date addDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * With one visible day the window starts two days before the selection. With two or three days
     * it starts one day before, and with any other count it starts on the selected day itself.
     */
    public static Date getFirstDisplayedDate(Date dateSelected, int visibleDays) {
        switch (visibleDays) {
            case 1:
                return addDays(dateSelected, -2);

            case 2:
            case 3:
                return addDays(dateSelected, -1);

            default:
                return dateSelected;
        }
    }

    /**
     * Returns one entry per visible column. Counts above 5 keep the default value 0 in every
     * entry, and 0 gives an empty array.
     */
    public static int[] getDisplayedEventDays(int visibleDays) {
        int[] eventDays = new int[visibleDays];

        switch (visibleDays) {
            case 1:
                eventDays[0] = 3;
                break;

            case 2:
                eventDays[0] = 2;
                eventDays[1] = 3;
                break;

            case 3:
                eventDays[0] = 2;
                eventDays[1] = 3;
                eventDays[2] = 4;
                break;

            case 4:
                eventDays[0] = 1;
                eventDays[1] = 2;
                eventDays[2] = 3;
                eventDays[3] = 4;
                break;

            case 5:
                eventDays[0] = 1;
                eventDays[1] = 2;
                eventDays[2] = 3;
                eventDays[3] = 4;
                eventDays[4] = 5;
                break;
        }
        return eventDays;
    }

    public static String getDetailsFormattedDate(AgendaItem item) {
        if (item != null) {
            return AgendaUtils.DDMMYYYY.format(item.getStartTime());
        }
        return "";
    }

    public static String getDetailsFormattedTime(AgendaItem item, boolean showEndTime) {
        if (item != null) {
            if (showEndTime) {
                return String.format("%s - %s", HHMM.format(item.getStartTime()),
                                                HHMM.format(item.getEndTime()));
            } else {
                return HHMM.format(item.getStartTime());
            }
        }
        return "";
    }

    public static String getEventDetailsFormattedTime(AgendaItem item) {
        if (item != null) {
            return AgendaUtils.HHMM.format(item.getStartTime());
        }
        return "";
    }

    /**
     * Returns -1 for an empty list or when the first item is not on the current date. Otherwise it
     * scans from the end for the last item that has started. With starts at 9:00, 10:00 and 11:00
     * and now 10:30 it returns 1; before 9:00 no item qualifies and 0 is returned.
     */
    public static int getFirstPositionCurrentEvent(List<AgendaItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return -1;
        }

        long currentTime = getCurrentDate().getTime();
        String currentDate = DDMMYYYY.format(currentTime);

        // if first item of list has different date -> do nothing
        if (!items.get(0).getDateAsString().equals(currentDate)) {
            return -1;
        }

        // set position to the last item that started at or before currentTime
        for (int i = items.size() - 1; i >= 0; i--) {
            AgendaItem item = items.get(i);
            if (item.getStartTime().getTime() <= currentTime) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Uses the same -1 rules as getFirstPositionCurrentEvent, but takes its bounds from the first
     * and last items' start times. The list must therefore be ordered by start time for these to
     * be the day's minimum and maximum. Example: with starts from 9:00 to 16:00 and now 17:00, it
     * returns the last index.
     */
    public static int getFirstPositionForCurrentTime(List<AgendaItem> items) {
        if (CollectionUtils.isEmpty(items)) {
            return -1;
        }

        long currentTime = getCurrentDate().getTime();
        String currentDate = DDMMYYYY.format(currentTime);

        // if first item of list has different date -> do nothing
        if (!items.get(0).getDateAsString().equals(currentDate)) {
            return -1;
        }

        // get the minimum and maximum time of the Day
        long minimumOfTheTime = items.get(0).getStartTime().getTime();
        long maximumOfTheTime = items.get(items.size() -1).getStartTime().getTime();

        // if the current time is less than the minimum time -> return "0"
        if (currentTime < minimumOfTheTime) {
            return 0;
        }

        // if the maximum time is less than the current time -> return the position on the last Item
        if (currentTime > maximumOfTheTime) {
            return items.size() -1;
        }

        // otherwise the current time = between the minimum and the maximum of the time
        // -> set position to the last item that started at or before currentTime
        for (int i = items.size() - 1; i >= 0; i--) {
            AgendaItem item = items.get(i);
            if (item.getStartTime().getTime() <= currentTime) {
                return i;
            }
        }

        return 0;
    }

    /**
     * Collects the article numbers of presentations whose start is at or before now and whose end
     * is at or after now. The scan runs from the end, so numbers come out in reverse item order.
     * Events are ignored, and an empty list is returned when the first item is not on the current
     * date.
     */
    public static List<String> getCurrentPresentationArticleNumbers(List<AgendaItem> items) {
        List<String> currentArticleNumbers = new ArrayList<>();
        if (CollectionUtils.isEmpty(items)) {
            return currentArticleNumbers;
        }

        long currentTime = getCurrentDate().getTime();
        String currentDate = DDMMYYYY.format(currentTime);

        // if first item of list has different date -> do nothing
        if (!items.get(0).getDateAsString().equals(currentDate)) {
            return currentArticleNumbers;
        }

        // collect presentations running at currentTime
        for (int i = items.size() - 1; i >= 0; i--) {
            AgendaItem item = items.get(i);
            if (item.isPresentation()
                    && item.getStartTime().getTime() <= currentTime
                    && item.getEndTime().getTime() >= currentTime) {
                currentArticleNumbers.add(item.getArticleNumber());
            }
        }

        return currentArticleNumbers;
    }

}
