/*
 * Shows the detail screen of one agenda entry, found in the cached Agenda feature by the article
 * GUID and feature name passed in the starting Intent. onCreate builds the screen in order: it
 * loads the tracks data, styles the title from the matching track, maps the raw JSON into an
 * AgendaItem, fills the room, date, text and image or web page views, then fills the speaker and
 * document slots. The same JSON object, config and AgendaItem are later read by the options menu,
 * which offers adding the event to the device calendar and opening a linked ask-the-expert entry.
 * Rooms, tracks, contacts and ask-the-expert entries are all looked up in their own cached
 * features by article number.
 */
package de.rennemex.mlfbase.features.agenda;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.agenda.bl.AgendaDetailUtils;
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDetailActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.LayoutUtils;
import de.rennemex.mlfbase.utility.LoadImageUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.TextViewLinkHandler;
import de.rennemex.mlfbase.utility.config.AgendaConfig;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.config.RoomsConfig;
import de.rennemex.mlfbase.utility.config.TracksConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.Arrays;
import java.util.Date;
import java.util.regex.Pattern;

public class AgendaPresentationDetailActivity extends BaseAppCompatActivity {

    /**
     * Agenda feature name from the "CALLER_FEATURENAME" extra; it keys the config, the cache
     * lookup, analytics and the Intents this screen starts.
     */
    private String featureName;
    private AgendaConfig config;
    /**
     * Raw JSON of the shown agenda entry; every field read on this screen comes from here, with
     * field names taken from the config.
     */
    private JsonObject item;

    /**
     * App-wide detail colours, read once in onCreate and reused for text, icon tints and the
     * speaker and document slots.
     */
    private int backColor;
    private int fontColor;

    private TextView textTitle;
    private ImageView mainImageView;
    private ImageView roomImage;
    private ImageView trackImage;
    private ImageView calendarImage;
    private ImageView clockImage;
    private ImageView arrowImage;
    private TextView textContent;
    private TextView textDate;
    private TextView textDateTime;
    private TextView textRoom;
    private TextView textTrack;

    private AdvancedWebView webView;

    private LoadImageUtil loadImageUtil;
    private ProgressBarHandler progressDialog;

    private RoomsConfig roomsConfig;
    /**
     * Cached room entries; only loaded when both a rooms feature and a room field are configured.
     */
    private JsonArray roomItems;
    private JsonObject roomItem;

    private TracksConfig tracksConfig;
    /**
     * Cached track entries; stays null when no tracks feature is configured, which makes
     * setTitleStyles and getTrackName do nothing.
     */
    private JsonArray tracksItems;

    /**
     * Assigned only in setSpeakers and only when a speaker feature and field are configured; null
     * means no speaker slot is shown.
     */
    private JsonArray contactsItems;

    /**
     * Typed form of item, built in onCreate; the options menu reads its times and ask-the-expert
     * id, so menu code relies on onCreate having run first.
     */
    private AgendaItem agendaItem;

    /**
     * Rows that start hidden and are only made visible once a matching room or a track name is
     * found.
     */
    private View roomContainer;
    private View trackContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_agenda_presentation_detail);

        this.featureName = this.getIntent().getStringExtra("CALLER_FEATURENAME");
        this.loadImageUtil = new LoadImageUtil();
        setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

        this.textTitle = (TextView) findViewById(R.id.textMaintitle);
        this.mainImageView = (ImageView) findViewById(R.id.imageView);
        this.textContent = (TextView) findViewById(R.id.textView);
        this.textDate = (TextView) findViewById(R.id.textViewDate);
        this.textDateTime = (TextView) findViewById(R.id.textViewDateTime);
        this.textRoom = (TextView) findViewById(R.id.textView2);
        this.textTrack = (TextView) findViewById(R.id.textViewTrack);
        this.arrowImage = (ImageView) findViewById(R.id.image1);
        this.roomContainer = findViewById(R.id.room_container);
        this.trackContainer = findViewById(R.id.track_container);
        this.roomImage = (ImageView) findViewById(R.id.thumbnail_room);
        this.clockImage = (ImageView) findViewById(R.id.thumbnail_clock);
        this.calendarImage = (ImageView) findViewById(R.id.calendar);
        this.trackImage = (ImageView) findViewById(R.id.thumbnail_track);

        this.webView = (AdvancedWebView) findViewById(R.id.webView);

        AppConfig appConfig = new AppConfig();
        this.fontColor = appConfig.getDetailsFontColor();
        this.backColor = appConfig.getBackgroundColor();

        this.textContent.setTextColor(fontColor);
        this.textDate.setTextColor(fontColor);
        this.textDateTime.setTextColor(fontColor);
        this.textRoom.setTextColor(fontColor);
        this.textTrack.setTextColor(fontColor);
        this.trackImage.setColorFilter(fontColor);
        this.clockImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        this.calendarImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        this.roomImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        this.arrowImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        this.findViewById(R.id.scrollView).setBackgroundColor(backColor);

        this.config = new AgendaConfig(this.featureName);
        JsonArray fullData = CacheUtil.getFeatureOrNull(Feature.Agenda, featureName);
        // Looks up the entry by GUID; the rest of onCreate reads this object, so it must be set
        // before any field is displayed or tracked.
        this.item = JsonUtils.findItemByArticleGuid(fullData, this.getIntent().getStringExtra("ARTICLEGUID"));

        this.textTitle.setText(JsonUtils.getString(this.item, this.config.getDetailsTitleField()));
        // Records the screen view for analytics; onRestart repeats it each time the user comes
        // back to this screen.
        trackViewGA();

        // Tracks data has to be loaded here, before setTitleStyles below, because that method and
        // getTrackName both read tracksItems.
        if (!TextUtils.isEmpty(this.config.getTracksFeature())) {
            this.tracksConfig = new TracksConfig(this.config.getTracksFeature());
            this.tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks, this.config.getTracksFeature());
        }

        this.textTitle.setTextColor(appConfig.getNavBarFontColor());
        this.textTitle.setBackgroundColor(appConfig.getNavBarBackColor());
        // Runs after the nav bar colours are applied so that a matching track's own colours
        // replace them.
        this.setTitleStyles(this.textTitle);

        this.trackContainer.setVisibility(View.GONE);
        // The track row needs both a tracks feature and a track field in the config; it is then
        // shown when the config always shows it or when the entry's own visibility field holds one
        // of AgendaItem.TRUE_VALUES, compared in lower case, and only if a track name is found.
        if (!TextUtils.isEmpty(this.config.getTracksFeature()) && !TextUtils.isEmpty(this.config.getTrackField())) {
            boolean showTrack = this.config.isDetailsTrackVisible();
            if (!showTrack) {
                String tmpBool = JsonUtils.getString(item, this.config.getDetailsTrackVisibleField());
                if (!TextUtils.isEmpty(tmpBool) && AgendaItem.TRUE_VALUES.contains(tmpBool.toLowerCase())) {
                    showTrack = true;
                }
            }
            if (showTrack) {
                String trackName = this.getTrackName();
                if (!TextUtils.isEmpty(trackName)) {
                    this.trackContainer.setVisibility(View.VISIBLE);
                    this.textTrack.setText(trackName);
                }
            }
        }

        this.roomContainer.setVisibility(View.GONE);
        // Maps the JSON into an AgendaItem using the config's field mapping; the date and time
        // texts, the image choice and the menu all read this object.
        this.agendaItem = AgendaUtils.mapJsonToItem(this.item, config);
        this.textDate.setText(AgendaUtils.getDetailsFormattedDate(this.agendaItem));
        // The config flag decides whether the end date and time are included in the time text.
        this.textDateTime.setText(AgendaUtils.getDetailsFormattedTime(this.agendaItem, this.config.isDetailsEndDateTimeVisible()));

        if (
                !TextUtils.isEmpty(this.config.getRoomsFeature()) &&
                        !TextUtils.isEmpty(this.config.getRoomField())
                ) {
            this.roomsConfig = new RoomsConfig(this.config.getRoomsFeature());
            this.roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms, this.config.getRoomsFeature());

            // The room row also needs the room data in the cache and the rooms config enabled; the
            // entry's room field holds the room's article number.
            if (this.roomItems != null && this.roomsConfig.isEnabled()) {
                String roomId = JsonUtils.getString(this.item, this.config.getRoomField());
                this.roomItem = JsonUtils.findItemByArticleNumber(this.roomItems, roomId);

                if (this.roomItem != null) {
                    this.roomContainer.setVisibility(View.VISIBLE);
                    this.textRoom.setText(JsonUtils.getString(this.roomItem, this.roomsConfig.getListTextField()));

                    // A room counts as having no details when its detail image field is empty and
                    // every field in the comma-separated detail text field list is empty; then
                    // there is nothing to open, so the arrow is hidden with INVISIBLE, which keeps
                    // its space in the row.
                    boolean allDetailsEmpty = TextUtils.isEmpty(JsonUtils.getString(this.roomItem, this.roomsConfig.getDetailsImageField())) &&
                            Arrays.stream(StringUtils.defaultString(this.roomsConfig.getDetailsTextFields()).split(",")).allMatch(f ->
                                TextUtils.isEmpty(JsonUtils.getString(this.roomItem, f))
                            );

                    if (allDetailsEmpty) {
                        this.arrowImage.setVisibility(View.INVISIBLE);
                    }else {
                        // The click handler is only attached when the room has details, so an
                        // empty room row does nothing when tapped.
                        this.roomContainer.setOnClickListener(view -> {
                            Intent nextIntent = new Intent(getApplicationContext(), AgendaRoomDetailActivity.class);
                            // NEW_TASK is set because the activity is started through the
                            // application context.
                            nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            nextIntent.putExtra("CALLER_FEATURENAME", this.config.getRoomsFeature());
                            nextIntent.putExtra("ARTICLEGUID", JsonUtils.getString(roomItem, "ArticleGuid"));
                            startActivity(nextIntent);
                        });
                    }
                }
            }
        }

        // Text body is built from the module's DetailsTextFields as HTML; an empty result hides
        // the text view entirely.
        String sText = this.processDetailText(featureName, this.item);
        if (TextUtils.isEmpty(sText)) {
            this.textContent.setVisibility(View.GONE);

        } else {
            // Link taps in the body open the URL inside the app's web view activity under this
            // agenda's feature name and title, instead of a browser; empty URLs are ignored.
            this.textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (!TextUtils.isEmpty(url)){
                        Intent nextIntent = new Intent(App.getInstance(), WebAppActivity.class);
                        nextIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        nextIntent.putExtra("CALLER_FEATURENAME", featureName);
                        nextIntent.putExtra("TITLE", config.getTitle());
                        nextIntent.putExtra("URL", url);
                        App.getInstance().startActivity(nextIntent);
                    }
                }
            });
            this.textContent.setText(HtmlUtil.fromHtml(sText));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(this.textContent, pattern, "http://");
        }

        // A details value starting with "http" in any case is treated as a web page shown in the
        // web view; anything else is treated as an image reference and resolved through the image
        // URL generator.
        if (this.agendaItem.getDetailsImageOrUrl().toLowerCase().startsWith("http")) {
            this.mainImageView.setVisibility(View.GONE);
            this.webView.getLayoutParams().width = App.getInstance().DisplayWidth;
            // The web view is sized to the full display width at about a 3:2 ratio, e.g. a 1080 px
            // wide display gives 1080 * 0.666 = 719.28, cast down to 719 px high.
            this.webView.getLayoutParams().height = (int) (App.getInstance().DisplayWidth * 0.666);
            runWebView(this.agendaItem.getDetailsImageOrUrl());
        }else {
            this.webView.setVisibility(View.GONE);
            String imageUrl = PEImageUrlGenerator.
                    getImageUrlForModelWithArticleGuid(Feature.Agenda, this.featureName, this.item, this.getIntent().getStringExtra("ARTICLEGUID"));
            this.loadImageUtil.loadImage(imageUrl, this.mainImageView);
        }

        setSpeakers();
        setDocuments();
    }

    /**
     * Fills up to eight speaker slots from the entry's comma-separated speaker field, where each
     * value is a contact article number. Slot i is used for the i-th listed number, so a number
     * without a matching contact leaves its slot hidden: with "12,99,7" and no contact 99, slots 1
     * and 3 are filled and slot 2 stays hidden. Numbers after the eighth are ignored.
     */
    private void setSpeakers() {
        if (
            !TextUtils.isEmpty(this.config.getSpeakerFeature()) &&
            !TextUtils.isEmpty(this.config.getSpeakerField())
        ) {
            contactsItems = CacheUtil.getFeatureOrNull(Feature.Contacts, config.getSpeakerFeature());
        }

        int[] speakerIds = new int[]{R.id.speaker1, R.id.speaker2, R.id.speaker3, R.id.speaker4, R.id.speaker5, R.id.speaker6, R.id.speaker7, R.id.speaker8};
        // Every slot and the heading are hidden first, so only slots that receive a contact below
        // become visible.
        this.findViewById(R.id.speaker_title).setVisibility(View.GONE);
        for (int id : speakerIds) {
            this.findViewById(id).setVisibility(View.GONE);
        }

        if (contactsItems == null) {
            return;
        }

        String speaker = JsonUtils.getString(this.item, this.config.getSpeakerField());
        if (TextUtils.isEmpty(speaker)) {
            return;
        }

        String[] speakers = speaker.split(",");
        boolean validSpeaker = false;
        for (int i = 0; i < speakers.length && i < speakerIds.length; i++) {
            JsonObject contact = JsonUtils.findItemByArticleNumber(contactsItems, speakers[i]);
            validSpeaker |= contact != null;
            if (contact != null) {
                AgendaDetailUtils.setSpeaker(this.config.getSpeakerFeature(), this.findViewById(speakerIds[i]), contact, this.fontColor);
            }
        }

        // Speaker heading comes from the entry's own field and falls back to the configured text;
        // it is shown only when at least one contact matched.
        String speakerTitle = JsonUtils.getString(this.item, this.config.getDetailsSpeakerTitleField());
        if (TextUtils.isEmpty(speakerTitle)) {
            speakerTitle = this.config.getDetailsSpeakerTitle();
        }
        if (validSpeaker && !TextUtils.isEmpty(speakerTitle)) {
            TextView title = (TextView) this.findViewById(R.id.speaker_title);
            title.setVisibility(View.VISIBLE);
            title.setText(speakerTitle);
            title.setTextColor(this.fontColor);
        }
    }

    /**
     * Fills up to eight document slots from parallel comma-separated config lists: label fields
     * and URL fields must have the same count, or no document is shown. Header and body parameter
     * field lists are optional and matched by position, so a shorter list gives null parameters
     * for later slots, e.g. two links with one header field leave the second link's header params
     * null.
     */
    private void setDocuments() {
        int[] documentIds = new int[]{R.id.document1, R.id.document2, R.id.document3, R.id.document4, R.id.document5, R.id.document6, R.id.document7, R.id.document8};
        this.findViewById(R.id.documents_title).setVisibility(View.GONE);
        for (int id : documentIds) {
            this.findViewById(id).setVisibility(View.GONE);
        }

        // Both the label list and the URL list are required; without either, all slots stay
        // hidden.
        if (TextUtils.isEmpty(this.config.getDetailsLinksTextFields()) || TextUtils.isEmpty(this.config.getDetailsLinksUrlFields())) {
            return;
        }

        String[] links = this.config.getDetailsLinksTextFields().split(",");
        String[] urls = this.config.getDetailsLinksUrlFields().split(",");
        String[] headerParamsFields = !TextUtils.isEmpty(this.config.getDetailsLinksHeaderParamsFields()) ? this.config.getDetailsLinksHeaderParamsFields().split(",") : new String[0];
        String[] bodyParamsFields = !TextUtils.isEmpty(this.config.getDetailsLinksBodyParamsFields()) ? this.config.getDetailsLinksBodyParamsFields().split(",") : new String[0];

        // Mismatched counts, e.g. label fields "A,B" with URL fields "U1", mean the pairs cannot
        // be matched, so the method stops with everything hidden.
        if (links.length != urls.length) {
            return;
        }

        boolean validDocument = false;
        for (int i = 0; i < links.length && i < documentIds.length; i++) {
            String label = JsonUtils.getString(this.item, links[i]);
            String url = JsonUtils.getString(this.item, urls[i]);
            // The heading is shown when at least one slot has both a label and a URL; setDocument
            // is called for every slot regardless and decides itself how to show it.
            validDocument |= label != null && url != null;

            String headerParams = headerParamsFields.length > i ? JsonUtils.getString(this.item, headerParamsFields[i]) : null;
            String bodyParams = bodyParamsFields.length > i ? JsonUtils.getString(this.item, bodyParamsFields[i]) : null;

            AgendaDetailUtils.setDocument(this.featureName, this.findViewById(documentIds[i]), this.fontColor, label, url, headerParams, bodyParams);
        }

        String documentTitle = JsonUtils.getString(this.item, this.config.getDetailsLinksTitleField());
        if (TextUtils.isEmpty(documentTitle)) {
            documentTitle = this.config.getDetailsLinksTitle();
        }
        if (validDocument && !TextUtils.isEmpty(documentTitle)) {
            TextView title = (TextView) this.findViewById(R.id.documents_title);
            title.setVisibility(View.VISIBLE);
            title.setText(documentTitle);
            title.setTextColor(this.fontColor);
        }
    }

    /**
     * Gives the title the colours of the entry's track, found by the track field's article number,
     * and removes its top margin. Colour strings are parsed with Color.parseColor; a value it
     * cannot parse throws, is caught and printed, and any colour not yet applied keeps the nav bar
     * colour. Since the font colour is applied first, a valid font colour still takes effect when
     * the background value is bad.
     */
    private void setTitleStyles(TextView textView) {
        if (this.tracksItems != null) {
            String trackNumber = JsonUtils.getString(this.item, this.config.getTrackField());

            if (!TextUtils.isEmpty(trackNumber)) {
                JsonObject track = JsonUtils.findItemByArticleNumber(this.tracksItems, trackNumber);

                if (track != null) {
                    LayoutUtils.setTopMargin(textView, 0);
                    String backcolor = JsonUtils.getString(track, this.tracksConfig.getBackColorField());
                    String fontcolor = JsonUtils.getString(track, this.tracksConfig.getFontColorField());
                    try {
                        if (!TextUtils.isEmpty(fontcolor)) {
                            textView.setTextColor(Color.parseColor(fontcolor));
                        }
                        if (!TextUtils.isEmpty(backcolor)) {
                            textView.setBackgroundColor(Color.parseColor(backcolor));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns the list text of the track whose article number matches the entry's track field, or
     * null when no tracks are loaded, the field is empty or no track matches.
     */
    private String getTrackName() {
        if (this.tracksItems != null) {
            String trackNumber = JsonUtils.getString(this.item, this.config.getTrackField());

            if (!TextUtils.isEmpty(trackNumber)) {
                JsonObject track = JsonUtils.findItemByArticleNumber(this.tracksItems, trackNumber);

                if (track != null) {
                    return JsonUtils.getString(track, this.tracksConfig.getListTextField());
                }
            }
        }
        return null;
    }

    /**
     * Loads a details page into the web view while a progress indicator is shown and the view is
     * kept INVISIBLE until loading ends.
     */
    private void runWebView(String url) {
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets the web view load followed links itself instead of handing
                // them to another app.
                return false;
            }
        });

        this.progressDialog = new ProgressBarHandler(this);
        this.progressDialog.show();
        this.webView.setVisibility(View.INVISIBLE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setSupportZoom(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        this.webView.loadUrl(url);
        // This second client replaces the first one set above; it only handles page completion,
        // making the view visible and hiding the progress indicator.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(() -> {
                    webView.setVisibility(View.VISIBLE);
                    progressDialog.hide();
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.agenda_presentation_detail_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A null item is reported as handled so nothing else processes it.
        if (item == null) {
            return true;
        } else {
            int itemId = item.getItemId();
            if (itemId == R.id.action_calendar) {
                String strTitle = JsonUtils.getString(this.item, this.config.getDetailsTitleField());
                ConfigModuleWrapper wrapper = new ConfigModuleWrapper(featureName);
                // Opening the calendar action is tracked, and accepting the dialog below is
                // tracked again with the create suffix.
                GA.trackEvent(wrapper.getTitleAnalytics(), MLFGaIntStrings.EventsScreenDetailEventsCalendarAction, strTitle);
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // -1 is DialogInterface.BUTTON_POSITIVE, the yes button; the cancel button
                        // closes the dialog without action.
                        if (button == -1) {
                            GA.trackEvent(wrapper.getTitleAnalytics(), MLFGaIntStrings.EventsScreenDetailEventsCalendarActionCreateSuffix, strTitle);
                            Date startTime = agendaItem.getStartTime();
                            Date endTime = agendaItem.getEndTime();
                            Intent intent = new Intent(Intent.ACTION_EDIT);
                            intent.setData(CalendarContract.Events.CONTENT_URI);
                            // Missing times fall back to 0, though onPrepareOptionsMenu hides this
                            // action unless both times are set.
                            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime != null ? startTime.getTime() : 0L);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime != null ? endTime.getTime() : 0L);
                            intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                            intent.putExtra(CalendarContract.Events.TITLE, strTitle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Opens the calendar's new-event editor prefilled with title and
                            // times; NEW_TASK is needed because the start goes through the
                            // application context.
                            getApplicationContext().startActivity(intent);
                        }
                    }
                };
                final AppConfig appConfig = new AppConfig();
                AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setMessage(this.config.getAddToCalText())
                        .setPositiveButton(appConfig.getYesButtonText(), dialogClickListener)
                        .setNegativeButton(appConfig.getCancelButtonText(), dialogClickListener)
                        .setTitle(this.config.getDetailsAddToCalButtonText()).show();

                return true;
            } else if (itemId == R.id.action_ask_the_expert) {
                Intent askIntent = new Intent(App.getInstance(), AskTheExpertDetailActivity.class);
                askIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                JsonArray allData = CacheUtil.getFeatureOrNull(Feature.AskTheExpert, this.config.getAskTheExpertFeature());
                JsonObject askItem = JsonUtils.findItemByArticleNumber(allData, this.agendaItem.getAskTheExpert());
                if (askItem != null) {
                    askIntent.putExtra("ARTICLEGUID", JsonUtils.getString(askItem, "ArticleGuid"));
                    askIntent.putExtra("CALLER_FEATURENAME", this.config.getAskTheExpertFeature());
                    App.getInstance().startActivity(askIntent);
                }
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Decides menu visibility on each preparation: the calendar action needs add-to-calendar
     * enabled and both start and end times, and the ask-the-expert action needs its feature and
     * field configured, an id on the entry and a matching cached entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem calendarItem = menu.findItem(R.id.action_calendar);
        MenuItem askItem = menu.findItem(R.id.action_ask_the_expert);
        if (this.config.isAddToCalEnabled()) {
            calendarItem.setTitle(this.config.getDetailsAddToCalButtonText());
            DrawableUtil.setMenuItemColor(calendarItem, PorterDuff.Mode.SRC_IN);
        } else {
            calendarItem.setVisible(false);
        }

        // Hidden by default so it only appears after the lookup below succeeds.
        askItem.setVisible(false);
        if (
                !TextUtils.isEmpty(this.config.getAskTheExpertFeature()) &&
                        !TextUtils.isEmpty(this.config.getAskTheExpertField())
        ) {
            String askId = this.agendaItem.getAskTheExpert();

            if (!TextUtils.isEmpty(askId)) {
                JsonArray allData = CacheUtil.getFeatureOrNull(Feature.AskTheExpert, this.config.getAskTheExpertFeature());
                // A null cache result is guarded here so the lookup is skipped and the action
                // stays hidden.
                JsonObject askItemObject = allData == null ? null : JsonUtils.findItemByArticleNumber(allData, askId);

                if (askItemObject != null) {
                    askItem.setTitle(this.config.getDetailsAskTheExpertButtonText());
                    DrawableUtil.setMenuItemColor(askItem, PorterDuff.Mode.SRC_IN);
                    askItem.setVisible(true);
                }
            }
        }

        // Checked last so it hides the calendar action even when the config enables it.
        if (agendaItem.getStartTime() == null || agendaItem.getEndTime() == null) {
            calendarItem.setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    private void trackViewGA() {
        ConfigModuleWrapper wrapper = new ConfigModuleWrapper(this.featureName);
        String strTitle = JsonUtils.getString(this.item, this.config.getDetailsTitleField());
        // Screen name is the module's analytics title plus the details suffix, with the entry
        // title as extra value.
        GA.trackView(wrapper.getTitleAnalytics(), wrapper.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, strTitle);
    }

    // Concatenates the values of the configured detail text fields
    private String processDetailText(String activityName, JsonObject jsonObject) {
        // Field list comes from the module config read by name, not from AgendaConfig;
        // String.split drops trailing empty strings, so a list made only of commas gives zero
        // names and an empty result.
        String moduleName = activityName;
        String fieldName = PEConfigReader.getModuleByString(moduleName).getString("DetailsTextFields");
        String sResult = "";
        String[] fieldNames = fieldName.split(",");
        if (fieldNames.length == 0) {
            return "";
        } else if (fieldNames.length == 1) {
            // With one field the three-argument getString is used, which takes "" as the default
            // value.
            return JsonUtils.getString(jsonObject, fieldNames[0], "");
        } else {
            if (fieldNames.length > 1) {
                // A missing first value becomes "", so the result can start with "<br>" when only
                // later fields have values, e.g. "Abstract,Notes" with only Notes set gives "<br>"
                // plus the notes.
                sResult = JsonUtils.getString(jsonObject, fieldNames[0]);
                if (sResult == null) {
                    sResult = "";
                }
                // Later fields are appended on a new line, as in the event and room details.
                for (int i = 1; i < fieldNames.length; i++) {
                    // Later fields are read directly from the JSON and skipped when absent or JSON
                    // null.
                    if (fieldNames[i] != null && jsonObject.has(fieldNames[i]) && !jsonObject.get(fieldNames[i]).isJsonNull()) {
                        sResult += "<br>" + jsonObject.get(fieldNames[i]).getAsString();
                    }
                }
            }
            return sResult;
        }
    }
}
