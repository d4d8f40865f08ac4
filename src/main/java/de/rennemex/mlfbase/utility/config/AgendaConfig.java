/*
 * Exposes an agenda feature's configuration: list, calendar, details, favorites, add-to-calendar,
 * link and loading settings, each read on demand from the module that the
 * ListFeatureConfig/BaseConfig chain loads for the feature name. Most getters are single-key
 * lookups that return strings, colors as ints, booleans or ints, with no caching. Only a few add
 * logic: authentication is derived from a contact list, the favorite icon has a default, and the
 * event id passes through StringUtils.emptyIfNull.
 */
package de.rennemex.mlfbase.utility.config;

import android.text.TextUtils;

import de.rennemex.mlfbase.utility.StringUtils;

import java.util.List;

public class AgendaConfig extends ListFeatureConfig {

    public AgendaConfig(String featureName) {
        super(featureName);
    }

    /**
     * Like the other *Field getters, this returns the string stored under the key itself; the
     * value is not checked against any record layout here.
     */
    public String getTypeField() {
        return module.getString("TypeField");
    }

    /**
     * Reads the "AuthAllowedContacts" key, not the "AuthenticationEnabled" key used by
     * `BaseConfig`: authentication is on when the list names any contact.
     */
    @Override
    public boolean isAuthenticationEnabled() {
        return !getAuthAllowedContacts().isEmpty();
    }

    /**
     * Backs isAuthenticationEnabled above, where a list with one or more entries switches
     * authentication on; it is read with getStringListOrNew, the same list reader AppConfig uses
     * for content groups.
     */
    public List<String> getAuthAllowedContacts() {
        return module.getStringListOrNew("AuthAllowedContacts");
    }

    /**
     * isDetailsEnabled and getDetailsEnabledField read two independent keys, a boolean and a
     * string, and neither getter consults the other.
     */
    public String getDetailsEnabledField() {
        return module.getString("DetailsEnabledField");
    }

    public boolean isDetailsEnabled() {
        return module.getBool("DetailsEnabled");
    }

    public String getListSortField() {
        return module.getString("ListSortField");
    }

    /**
     * The Cal* colors are returned as ints through getColorAsInt, the same conversion used for
     * every color in these config classes.
     */
    public int getCalBackColor() { return module.getColorAsInt("CalBackColor"); }

    public int getCalFontColorDays() {
        return module.getColorAsInt("CalFontColorDays");
    }

    public int getCalFontColorEventDays() {
        return module.getColorAsInt("CalFontColorEventDays");
    }

    public int getCalFontColorSelected() {
        return module.getColorAsInt("CalFontColorSelected");
    }

    public int getCalBackColorSelected() {
        return module.getColorAsInt("CalBackColorSelected");
    }

    /**
     * Text, font color and background color of the ListNow block each come from their own key; no
     * getter here derives one from another.
     */
    public String getListNowText() {
        return module.getString("ListNowText");
    }

    public int getListNowFontColor() {
        return module.getColorAsInt("ListNowFontColor");
    }

    public int getListNowBackColor() {
        return module.getColorAsInt("ListNowBackColor");
    }

    public String getStartDateTimeField() {
        return module.getString("StartDateTimeField");
    }

    public String getEndDateTimeField() {
        return module.getString("EndDateTimeField");
    }

    public int getListTimeFontColor() {
        return module.getColorAsInt("ListTimeFontColor");
    }

    /**
     * Overrides the inherited getter without calling super, so only the ListTextField key in this
     * feature's module decides the result.
     */
    @Override
    public String getListTextField() {
        return module.getString("ListTextField");
    }

    public int getListTextFontColor() {
        return module.getColorAsInt("ListTextFontColor");
    }

    public String getListText2Field() {
        return module.getString("ListText2Field");
    }

    public int getListText2FontColor() {
        return module.getColorAsInt("ListText2FontColor");
    }

    public String getListText3Field() { return module.getString("ListText3Field"); }

    public int getListFavoriteActiveColor() {
        return module.getColorAsInt("ListFavoriteActiveColor");
    }

    public int getListFavoriteInactiveColor() {
        return module.getColorAsInt("ListFavoriteInactiveColor");
    }

    public String getFavoriteIconName() {
        String icon = module.getString("FavoriteIconName");
        // TextUtils.isEmpty treats null and "" alike, so both give the default "ic_favorite"; a
        // stored value "star" is returned as "star".
        return TextUtils.isEmpty(icon) ? "ic_favorite" : icon;
    }

    public int getListBackColor() {
        return module.getColorAsInt("ListBackColor");
    }

    public int getListItemSeparatorColor() { return module.getColorAsInt("ListItemSeparatorColor"); }

    public String getListEventText1Field() {
        return module.getString("ListEventText1Field");
    }

    public int getListEventText1FontColor() {
        return module.getColorAsInt("ListEventText1FontColor");
    }

    public String getListEventText2Field() {
        return module.getString("ListEventText2Field");
    }

    public int getListEventText2FontColor() {
        return module.getColorAsInt("ListEventText2FontColor");
    }

    public int getListEventBackColor() { return module.getColorAsInt("ListEventBackColor"); }

    public String getDetailsImageField() {
        return module.getString("DetailsImageField");
    }

    /**
     * Overrides the parent getter without calling super, so only DetailsTitleField in this module
     * decides the result.
     */
    @Override
    public String getDetailsTitleField() {
        return module.getString("DetailsTitleField");
    }

    /**
     * Returned as one raw String even though the key is plural; this class does no splitting, and
     * the same holds for the DetailsLinks*Fields getters below.
     */
    public String getDetailsTextFields() {
        return module.getString("DetailsTextFields");
    }

    public String getRoomsFeature() { return module.getString("RoomsFeature"); }

    public String getRoomField() { return module.getString("RoomField"); }

    public String getSpeakerFeature() {
        return module.getString("SpeakerFeature");
    }

    public String getSpeakerField() { return module.getString("SpeakerField"); }

    public String getDetailsLinksTitle() { return module.getString("DetailsLinksTitle"); }

    public String getDetailsLinksTitleField() { return module.getString("DetailsLinksTitleField"); }

    public String getDetailsLinksTextFields() { return module.getString("DetailsLinksTextFields");}

    public String getDetailsLinksUrlFields() { return module.getString("DetailsLinksUrlFields"); }

    public String getDetailsSpeakerTitle() {
        return module.getString("DetailsSpeakerTitle");
    }

    public String getDetailsSpeakerTitleField() { return module.getString("DetailsSpeakerTitleField"); }

    public boolean isDetailsTrackVisible() {
        return module.getBool("DetailsTrackVisible");
    }

    public String getDetailsTrackVisibleField() {
        return module.getString("DetailsTrackVisibleField");
    }

    public String getEventId() {
        // This is the only getter in the class that post-processes a string value, passing it
        // through StringUtils.emptyIfNull.
        return StringUtils.emptyIfNull(module.getString("EventId"));
    }

    public boolean isListEndDateTimeVisible() {
        return module.getBool("ListEndDateTimeVisible");
    }
    public boolean isDetailsEndDateTimeVisible() {
        return module.getBool("DetailsEndDateTimeVisible");
    }

    public String getListNowButtonText() {
        return module.getString("ListNowButtonText");
    }

    public String getListShowFavoritesButtonText() {
        return module.getString("ListShowFavoritesButtonText");
    }

    /**
     * The method name repeats "List", but the key read is ListShowAllButtonText, so renaming the
     * method does not change the key.
     */
    public String getListListShowAllButtonText() { return module.getString("ListShowAllButtonText"); }

    public boolean isListShowFavoritesWithEvents() { return module.getBool("ListShowFavoritesWithEvents"); }

    public String getDetailsAddToCalButtonText() {
        return module.getString("DetailsAddToCalButtonText");
    }

    public String getAddToCalText() { return module.getString("AddToCalText"); }

    public String getAddToCalAddedText() { return module.getString("AddToCalAddedText"); }

    /**
     * AddToCalEnabled gates the feature, and the reminder is read as a plain int with no range
     * check here, so zero or negative values pass through unchanged.
     */
    public boolean isAddToCalEnabled() { return module.getBool("AddToCalEnabled"); }

    public int getAddToCalReminderInMinutes() { return module.getInt("AddToCalReminderInMinutes"); }

    public String getAskTheExpertFeature() {
        return module.getString("AskTheExpertFeature");
    }

    public String getAskTheExpertField() {
        return module.getString("AskTheExpertField");
    }

    public String getDetailsAskTheExpertButtonText() {
        return module.getString("DetailsAskTheExpertButtonText");
    }

    public String getTrackField() {
        return module.getString("TrackField");
    }

    public String getTracksFeature() {
        return module.getString("TracksFeature");
    }

    public int getLoadingIndicatorColor() {
        return module.getColorAsInt("LoadingIndicatorColor");
    }

    public String getLoadingIndicatorText() {
        return module.getString("LoadingIndicatorText");
    }

    public boolean isSharingEnabled() {
        return module.getBool("SharingEnabled");
    }

    public boolean isDetailsEventDateTimeVisible() {
        return module.getBool("DetailsEventDateTimeVisible");
    }

    /**
     * The header and body param field strings are returned raw next to the other DetailsLinks*
     * keys; this class does not combine them.
     */
    public String getDetailsLinksHeaderParamsFields() {
        return module.getString("DetailsLinksHeaderParamsFields");
    }

    public String getDetailsLinksBodyParamsFields() {
        return module.getString("DetailsLinksBodyParamsFields");
    }
}
