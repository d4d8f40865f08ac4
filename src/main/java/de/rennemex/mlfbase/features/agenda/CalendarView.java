/*
 * Builds a five-slot strip of days for an agenda feature hosted in AgendaActivity. init reads the
 * cached agenda entries and works out the event span. It inflates its layout only when that span
 * is at most five days, so for longer spans the view stays empty. Each slot's container, weekday
 * label and day button carry the same date string as a tag. Only event days receive the click
 * listener. A click repaints every slot through init() and reset(), highlights the clicked day,
 * updates the month label and then calls the listener registered from outside.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.CalendarUtils;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.config.AgendaConfig;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CalendarView extends LinearLayout {

    /**
     * Number of day slots shown; the slot arrays are addressed 1 to DISPLAYED_DAYS.
     */
    static final int DISPLAYED_DAYS = 5;
    /**
     * External listener, called after the view has updated its own selection.
     */
    View.OnClickListener listener;
    /**
     * Sized DISPLAYED_DAYS + 1 so slots can be addressed from 1 to 5; slot 0 is never assigned.
     */
    LinearLayout[] dateContainer = new LinearLayout[CalendarView.DISPLAYED_DAYS + 1];
    TextView[] weekDate = new TextView[CalendarView.DISPLAYED_DAYS + 1];
    Button[] date = new Button[CalendarView.DISPLAYED_DAYS + 1];
    TextView month;
    int eventDays;
    Date startEventDate;
    Date endEventDate;
    Date firstDisplayedDate;
    /**
     * Slot positions (1-based) of the days that have events, as returned by
     * AgendaUtils.getDisplayedEventDays.
     */
    int[] eventDaysIndexes;
    /**
     * Date string in AgendaUtils.DDMMYYYY form. It starts as the activity's value and is then
     * clamped to the event span and replaced by the tag of the chosen slot.
     */
    String selectedDate;
    AgendaConfig config;
    String featureName;
    /**
     * Holds all mapped entries at first, and is later narrowed to the entries of the first event
     * day.
     */
    List<AgendaItem> list;

    public CalendarView(Context context) {
        super(context);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * If init returned early, this is still the unclamped value taken from the activity.
     */
    public String getSelectedDate() {
        return selectedDate;
    }

    private void init(Context context) {

        if (!(context instanceof AgendaActivity)) {
            new Exception("Die Activity wird nicht unterstützt");
        }
        // Casts the context to AgendaActivity and reads its featureName and selectedDate fields
        // directly.
        featureName = ((AgendaActivity) context).featureName;
        selectedDate = ((AgendaActivity) context).selectedDate;

        config = new AgendaConfig(featureName);

        JsonArray array = CacheUtil.getFeatureOrNull(Feature.Agenda, featureName);

        // Without cached data, init returns before inflation, so the view has no children and the
        // slot arrays stay empty.
        if (null == array) {
            return;
        }

        /* Einträge aus dem JSON lesen */
        list = AgendaUtils.mapJsonToItems(array, config);

        /* Wenn keine Elemente in der Liste */
        if (list.size() == 0)
            return;

        // The first and last mapped entries are taken as the start and end of the event.
        String listFirstDate = list.get(0).getDateAsString();
        startEventDate = list.get(0).getDate();
        endEventDate = list.get(list.size() - 1).getDate();
        // Moves a selected date that lies outside the event span onto the nearest end of the span.
        selectedDate = checkSelectedDate(selectedDate, startEventDate, endEventDate);

        // Counts days inclusively: a start and an end two days apart give daysBetween 2, so
        // eventDays is 3.
        eventDays = AgendaUtils.daysBetween(startEventDate, endEventDate) + 1;

        /* Wir begnügen uns mit 5 Tagen */
        if (eventDays > 5)
            return;

        /* Tag, das dem 1. Calendar-Item entspricht */
        firstDisplayedDate = AgendaUtils.getFirstDisplayedDate(startEventDate, eventDays);

        /* Indexe von Tagen, das im CalenderView Veranstaltungen(Event) hat */
        eventDaysIndexes = AgendaUtils.getDisplayedEventDays(eventDays);

        /* Einträge des ersten Veranstaltungstages */
        list = AgendaUtils.getItemsByDate(list, listFirstDate);

        // Inflation happens only here, after every early return, so UI fields such as month and
        // date are set only for spans of at most five days.
        LayoutInflater.from(context).inflate(R.layout.agenda_calendar, this, true);

        /* UIControls Initialisieren */
        month = (TextView) findViewById(R.id.month);

        // Calendar background uses the configured calendar colour.
        findViewById(R.id.calendar_container).setBackgroundColor(config.getCalBackColor());

        dateContainer[1] = (LinearLayout) findViewById(R.id.dateContainer1);
        weekDate[1] = (TextView) findViewById(R.id.weekDate1);
        date[1] = (Button) findViewById(R.id.date1);

        dateContainer[2] = (LinearLayout) findViewById(R.id.dateContainer2);
        weekDate[2] = (TextView) findViewById(R.id.weekDate2);
        date[2] = (Button) findViewById(R.id.date2);

        dateContainer[3] = (LinearLayout) findViewById(R.id.dateContainer3);
        weekDate[3] = (TextView) findViewById(R.id.weekDate3);
        date[3] = (Button) findViewById(R.id.date3);

        dateContainer[4] = (LinearLayout) findViewById(R.id.dateContainer4);
        weekDate[4] = (TextView) findViewById(R.id.weekDate4);
        date[4] = (Button) findViewById(R.id.date4);

        dateContainer[5] = (LinearLayout) findViewById(R.id.dateContainer5);
        weekDate[5] = (TextView) findViewById(R.id.weekDate5);
        date[5] = (Button) findViewById(R.id.date5);

        // The month label uses the event-day font colour.
        month.setTextColor(config.getCalFontColorEventDays());

        /* 5 Tage:  Tage die anzeigt werden sollen soll */
        for (int i = 1; i <= CalendarView.DISPLAYED_DAYS; i++) {
            // Slot i shows firstDisplayedDate plus i-1 days, so a first day d fills the slots with
            // d, d+1, … d+4.
            setDate(i, AgendaUtils.addDays(firstDisplayedDate, i - 1));
        }

        // Paints the base colours and marks the event days before a selection is applied, so the
        // selection colours are painted last.
        init();

        // Defaults to the first event slot and switches to the slot whose button tag equals
        // selectedDate as a string.
        if (eventDaysIndexes.length > 0) {
            int index = eventDaysIndexes[0];
            for (int i = 1; i <= CalendarView.DISPLAYED_DAYS; i++) {
                if (date[i].getTag().equals(selectedDate)) {
                    index = i;
                    break;
                }

            }
            setSelectedDate(index);
            setSelectedMonat(selectedDate);
        }
    }

    /**
     * Paints every slot as a plain day: transparent container, day font colour and a button tinted
     * with the calendar background.
     */
    private void reset() {
        for (int i = 1; i <= CalendarView.DISPLAYED_DAYS; i++) {
            dateContainer[i].setBackgroundColor(Color.TRANSPARENT);
            weekDate[i].setTextColor(config.getCalFontColorDays());
            date[i].setTextColor(config.getCalFontColorDays());
            DrawableUtil.applyColorFilter(date[i].getBackground(), config.getCalBackColor());
        }
    }

    /**
     * CalenderView Tage zurücksetzen und Tage mit Veranstaltung markieren
     */
    private void init() {
        reset();
        for (int i = 0; i < eventDaysIndexes.length; i++) {
            setEventDate(eventDaysIndexes[i]);
        }
    }

    /**
     * Tage hat Veranstaltung
     */
    private void setEventDate(int i) {
        // Ignores positions outside the slot arrays.
        if (i >= dateContainer.length)
            return;
        dateContainer[i].setBackgroundColor(Color.TRANSPARENT);
        // Only event days get the click listener, so taps on other days do nothing.
        dateContainer[i].setOnClickListener(onClickListener);

        weekDate[i].setTextColor(config.getCalBackColorSelected());
        weekDate[i].setOnClickListener(onClickListener);

        date[i].setTextColor(config.getCalFontColorEventDays());
        DrawableUtil.applyColorFilter(date[i].getBackground(), Color.TRANSPARENT);
        date[i].setOnClickListener(onClickListener);
    }

    /**
     * CalenderView Tage: SetWeekDay
     */
    private void setDate(int dayOfWeek, Date date) {
        if (dayOfWeek >= dateContainer.length)
            return;
        // The same tag goes on all three views, so any tapped view in a slot identifies its day.
        dateContainer[dayOfWeek].setTag(AgendaUtils.DDMMYYYY.format(date));

        // The day-of-week number minus one indexes AgendaUtils.WEEKDAYS for the label.
        weekDate[dayOfWeek].setText(AgendaUtils.WEEKDAYS.get(CalendarUtils.getDayOfWeek(date) - 1));

        weekDate[dayOfWeek].setTextColor(config.getCalFontColorDays());
        weekDate[dayOfWeek].setTag(AgendaUtils.DDMMYYYY.format(date));

        this.date[dayOfWeek].setTag(AgendaUtils.DDMMYYYY.format(date));
        this.date[dayOfWeek].setText(String.valueOf(CalendarUtils.getDayOfMonth(date)));

    }

    /**
     * Markiert den ausgewählten Tag
     */
    private void setSelectedDate(int position) {
        // Selection is stored from the button tag, so it always has the DDMMYYYY form used for
        // comparisons.
        selectedDate = (String) date[position].getTag();
        date[position].setTextColor(config.getCalFontColorSelected());

        DrawableUtil.applyColorFilter(date[position].getBackground(), config.getCalBackColorSelected());
    }

    /**
     * Shows the month name of the selected day; if parsing fails, the label keeps its previous
     * text.
     */
    private void setSelectedMonat(String selectedDate) {
        Date newDate = null;
        try {
            newDate = AgendaUtils.DDMMYYYY.parse(selectedDate);
            month.setText(AgendaUtils.MMMM.format(newDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Wir prüfen und gegebenfalls korrigieren wir  das Datum
     */
    private static String checkSelectedDate(String selectedDate, Date startEventDate, Date endEventDate) {
        // Compares the date against the start and end with the times stripped, so any day inside
        // the span is returned unchanged. A date one day before the start becomes the start's
        // DDMMYYYY string.
        Date date = CalendarUtils.parseDate(selectedDate);
        Date startDate = CalendarUtils.stripDate(startEventDate);
        Date endDate = CalendarUtils.stripDate(endEventDate);
        if (date.before(startDate)) {
            selectedDate = AgendaUtils.DDMMYYYY.format(startDate);
        } else {

            if (date.after(endDate)) {
                selectedDate = AgendaUtils.DDMMYYYY.format(endDate);
            }
        }
        return selectedDate;
    }
    public void setOnCalendarClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Shared by the container, weekday label and button of every event slot.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            /* Ansicht zurücksetzen */
            init();

            // init() above has already repainted every slot, which clears the previous highlight
            // before the new day is marked.
            selectedDate = (String) view.getTag();
            // Falls back to the first event slot when no button tag matches the tapped view's tag.
            int index = eventDaysIndexes[0];
            for (int i = 1; i <= CalendarView.DISPLAYED_DAYS; i++) {
                if (date[i].getTag().equals(view.getTag())) {
                    index = i;
                    break;
                }
            }
            setSelectedDate(index);
            setSelectedMonat(selectedDate);

            // Called last, so getSelectedDate already returns the tapped day.
            if (null != listener) {
                listener.onClick(view);
            }
        }
    };
}
