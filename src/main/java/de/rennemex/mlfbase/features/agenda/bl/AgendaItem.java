/*
 * Holds one agenda entry built from raw strings. The constructor normalizes optional texts to
 * empty strings, derives the presentation/event type and the details flag, and splits and parses
 * the start and end date-times with the shared formats in AgendaUtils. A parsing failure does not
 * throw; instead it marks the item invalid through isValid, which callers use to drop it. A sort
 * key combining the ISO day with a configured sort value lets lists be ordered by day and then by
 * that value.
 */
package de.rennemex.mlfbase.features.agenda.bl;

import android.text.TextUtils;
import android.util.Log;

import de.rennemex.mlfbase.utility.StringUtils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class AgendaItem {

    /**
     * These are the accepted lowercase spellings of a true details flag. Input is lowercased
     * before the lookup, so Ja or YES also count.
     */
    public static final List<String> TRUE_VALUES = Arrays.asList("true", "ja", "yes", "1");
    public static final int TYPE_PRESENTATION = 1;
    public static final int TYPE_EVENT = 2;

    private String date;
    private String isoDate;
    private String startTime;
    private String endTime;

    private Date dateObject;
    private Date startTimeObject;
    private Date endTimeObject;

    private String speaker;
    private String room;
    private String listText;
    private String listText2;
    private String listText3;
    private int type;
    private String sortValue;
    private String eventText1;
    private boolean isDetailsEnabled;
    private String askTheExpert;
    private String detailsImageOrUrl;
    private String eventText2;
    private boolean isValidPeriod;
    private String articleGuid;
    private String articleNumber;


    /**
     * Parameter order differs from field order (listText2, listText3, listText), so callers must
     * pass arguments positionally as declared here. askTheExpert, eventText1, eventText2,
     * articleGuid and articleNumber are kept as given and may be null.
     */
    public AgendaItem(final String type,
                      final String listText2,
                      final String listText3,
                      final String listText,
                      final String room,
                      final String startDateTimeStr,
                      final String endDateTimeStr,
                      final String eventText1,
                      final String eventText2,
                      final String detailsEnabledStr,
                      final String detailsImageOrUrl,
                      final String askTheExpert,
                      final String articleGuid,
                      final String articleNumber,
                      final String sortFieldValue) {

        buildType(type);
        this.room = StringUtils.emptyIfNull(room);
        this.listText = StringUtils.emptyIfNull(listText);
        this.listText2 = StringUtils.emptyIfNull(listText2);
        this.listText3 = StringUtils.emptyIfNull(listText3);
        this.askTheExpert = askTheExpert;
        this.detailsImageOrUrl = StringUtils.emptyIfNull(detailsImageOrUrl);
        this.eventText1 = eventText1;
        this.eventText2 = eventText2;

        this.articleGuid = articleGuid;
        this.articleNumber = articleNumber;

        this.isDetailsEnabled = (TextUtils.isEmpty(detailsEnabledStr)) ? false : TRUE_VALUES.contains(detailsEnabledStr.toLowerCase());
        // initDates must run before the sort key is built because it sets isoDate. If it fails,
        // isoDate stays null and the key starts with the text null.
        this.isValidPeriod = initDates(startDateTimeStr, endDateTimeStr);

        // Example: date 28.01.2015 and sort value 0900 give 2015-01-28_0900. Putting the year
        // first makes string order match day order.
        this.sortValue = String.format("%s_%s", this.isoDate, sortFieldValue);
    }

    // this.date = "28.01.2015"
    // this.startTime = "18:00"
    // this.endTime = "20:30"
    private boolean initDates(String startDateTimeStr, String endDateTimeStr) {
        try {
            this.date = startDateTimeStr.substring(0, 10);
            this.startTime = startDateTimeStr.substring(11);
            // Only the start string supplies the day; the end string's date part is used only for
            // endTimeObject.
            this.endTime = endDateTimeStr.substring(11);

            this.dateObject = AgendaUtils.DDMMYYYY.parse(this.date);

            this.startTimeObject = AgendaUtils.DDMMYYYY_HHMM.parse(startDateTimeStr);
            this.endTimeObject = AgendaUtils.DDMMYYYY_HHMM.parse(endDateTimeStr);
            this.isoDate = AgendaUtils.YYYYMMDD.format(dateObject);
            return true;
        } catch (Exception e) {
            Log.e("AgendaItem", e.getMessage());
            return false;
        }
    }

    public boolean isValid() {
        return this.isValidPeriod;
    }

    public String getArticleGuid() {
        return articleGuid;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public String getDateAsString() {
        return this.date;
    }

    public Date getStartTime() {
        return this.startTimeObject;
    }

    public Date getEndTime() {
        return this.endTimeObject;
    }

    public Date getDate() {
        return this.dateObject;
    }

    public String getRoom() {
        return this.room;
    }

    public String getListText() {
        return this.listText;
    }

    public String getListText2() {
        return this.listText2;
    }

    public String getListText3() {
        return this.listText3;
    }

    public String getStartTimeHHMM() {
        return this.startTime;
    }

    public String getEndTimeHHMM() {
        return this.endTime;
    }

    public String getEventText1() {
        return this.eventText1;
    }

    public String getEventText2() {
        return this.eventText2;
    }


    public boolean isDetailsEnabled() {
        return this.isDetailsEnabled;
    }


    public String getAskTheExpert() {
        return this.askTheExpert;
    }

    public String getDetailsImageOrUrl() {
        return this.detailsImageOrUrl;
    }

    public int getType() {
        return this.type;
    }

    public String getSortValue() { return this.sortValue; }

    public boolean isEvent() {
        return this.type == TYPE_EVENT;
    }

    public boolean isPresentation() {
        return this.type == TYPE_PRESENTATION;
    }

    public void setType(String type) {
        buildType(type);
    }

    private void buildType(String type) {
        // An empty or null type, or the string 1, means presentation. Any other value, such as 2
        // or an unknown code, becomes an event.
        if (TextUtils.isEmpty(type) || type.equals(String.valueOf(TYPE_PRESENTATION))) {
            this.type = TYPE_PRESENTATION;
        } else {
            this.type = TYPE_EVENT;
        }
    }

}
