/*
 * Shows the detail screen for one agenda entry taken from the feature cache: title, body text,
 * date and time, an optional track label, an optional room row, and either an image or an embedded
 * web page. onCreate does all the work in a fixed order. It reads the feature name and article
 * guid from the launching intent and applies the app's font and background colors. It then looks
 * up the cached item and fills each section, resolving track and room references by article number
 * against their own cached feature lists. Tapping the room row opens AgendaRoomDetailActivity,
 * links in the body open WebAppActivity, and a screen-view analytics event is sent on creation and
 * on each restart.
 */
package de.rennemex.mlfbase.features.agenda;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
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
import de.rennemex.mlfbase.features.agenda.bl.AgendaItem;
import de.rennemex.mlfbase.features.agenda.bl.AgendaUtils;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AdvancedWebView;
import de.rennemex.mlfbase.utility.CacheUtil;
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
import java.util.regex.Pattern;

public class AgendaEventDetailActivity extends BaseAppCompatActivity {

    /**
     * Module name from the CALLER_FEATURENAME extra; it keys the agenda config, the cache lookup,
     * the screen title and the analytics calls.
     */
    private String featureName;
    private AdvancedWebView webView;
    private ProgressBarHandler progressDialog;
    private AgendaConfig config;
    private RoomsConfig roomsConfig;
    private TracksConfig tracksConfig;
    /**
     * Room entry matched to this item; the room row's click listener reads it when tapped, not
     * when the listener is created.
     */
    private JsonObject roomItem;
    private JsonArray roomItems;
    private JsonArray tracksItems;
    private JsonObject item;
    private LoadImageUtil loadImageUtil;
    private TextView textTitle, textContent, textRoom, textTrack;
    private TextView textDate, textDateTime;
    private ImageView roomImage, trackImage, arrowImage, clockImage, calendarImage, mainImageView;
    private View roomContainer, trackContainer, dateContainer;

    /**
     * Typed view of item; it supplies the date and time texts and the value that decides between
     * web view and image.
     */
    private AgendaItem agendaItem;

    /**
     * App-wide colors from AppConfig; setTitleStyles may later override the title's colors with
     * its track's colors.
     */
    private int fontColor, backColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_event_detail);

        // The caller must supply CALLER_FEATURENAME, because the config on the next line and the
        // title lookup both depend on it.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        this.config = new AgendaConfig(this.featureName);
        loadImageUtil = new LoadImageUtil();

        setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

        textTitle = (TextView) findViewById(R.id.textMaintitle);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        textContent = (TextView) findViewById(R.id.textView);
        textDate = (TextView) findViewById(R.id.textViewDate);
        textDateTime = (TextView) findViewById(R.id.textViewDateTime);
        textRoom = (TextView) findViewById(R.id.textView2);
        textTrack = (TextView) findViewById(R.id.textViewTrack);
        arrowImage = (ImageView) findViewById(R.id.image1);

        roomContainer = findViewById(R.id.room_container);
        trackContainer = findViewById(R.id.track_container);
        roomImage = (ImageView) findViewById(R.id.thumbnail_room);
        clockImage = (ImageView) findViewById(R.id.thumbnail_clock);
        calendarImage = (ImageView) findViewById(R.id.calendar);
        trackImage = (ImageView) findViewById(R.id.thumbnail_track);
        webView = (AdvancedWebView) findViewById(R.id.webView);
        dateContainer = findViewById(R.id.date_container);

        AppConfig appConfig = new AppConfig();
        this.backColor = appConfig.getBackgroundColor();
        this.fontColor = appConfig.getFontColor();

        textTitle.setTextColor(fontColor);
        textContent.setTextColor(fontColor);
        textDate.setTextColor(fontColor);
        textDateTime.setTextColor(fontColor);
        textRoom.setTextColor(fontColor);
        textTrack.setTextColor(fontColor);

        // Unlike the other icons, which multiply their pixels by fontColor, this one uses the
        // default SRC_ATOP mode and so is painted fully in fontColor.
        trackImage.setColorFilter(fontColor);
        clockImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        calendarImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        roomImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);
        arrowImage.setColorFilter(fontColor, PorterDuff.Mode.MULTIPLY);

        findViewById(R.id.scrollView).setBackgroundColor(backColor);

        // Get the current Item from the Cache
        this.item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeatureOrNull(Feature.Agenda, featureName), getIntent().getStringExtra("ARTICLEGUID"));

        textTitle.setText(JsonUtils.getString(this.item, this.config.getDetailsTitleField()));
        // Called only after item and config are set, since the analytics label is read from the
        // item's title field.
        trackViewGA();

        // tracksItems must be loaded here, before setTitleStyles, which leaves the title unstyled
        // when it is null.
        if(!TextUtils.isEmpty(this.config.getTracksFeature())) {
            this.tracksConfig = new TracksConfig(this.config.getTracksFeature());
            this.tracksItems = CacheUtil.getFeatureOrNull(Feature.Tracks, this.config.getTracksFeature());
        }

        setTitleStyles(textTitle);

        // Tracks
        trackContainer.setVisibility(View.GONE);
        // The track row stays hidden unless both the tracks feature and the track field are
        // configured. Tracks must also be shown for all items, or this item's flag field must hold
        // one of AgendaItem.TRUE_VALUES.
        if(!TextUtils.isEmpty(this.config.getTracksFeature()) && !TextUtils.isEmpty(this.config.getTrackField())) {
            boolean showTracks = this.config.isDetailsTrackVisible();
            if(!showTracks) {
                // if we don't generally show the tracks, lets have a look if this item is tagged
                String showTrackField = JsonUtils.getString(this.item, this.config.getDetailsTrackVisibleField());
                // The flag is lowercased before the check, so a value such as "TRUE" is compared
                // as "true".
                if(!TextUtils.isEmpty(showTrackField) && AgendaItem.TRUE_VALUES.contains(showTrackField.toLowerCase())) {
                    showTracks = true;
                }
            }

            if(showTracks) {
                // A null or empty name keeps the container hidden even when tracks should be
                // shown.
                String trackName = this.getTrackName();
                if(!TextUtils.isEmpty(trackName)) {
                    trackContainer.setVisibility(View.VISIBLE);
                    textTrack.setText(trackName);
                }
            }
        }

        // Dates
        this.agendaItem = AgendaUtils.mapJsonToItem(this.item, this.config);
        textDate.setText(AgendaUtils.getDetailsFormattedDate(this.agendaItem));
        textDateTime.setText(AgendaUtils.getEventDetailsFormattedTime(this.agendaItem));
        // Date texts are filled either way; only their container is hidden when the config turns
        // them off.
        if(!this.config.isDetailsEventDateTimeVisible()) {
            this.dateContainer.setVisibility(View.GONE);
        }

        // Rooms
        roomContainer.setVisibility(View.GONE);
        // The room row needs the rooms feature and room field configured, the rooms list cached,
        // rooms enabled, and a room whose article number equals the item's room field value.
        if( (!TextUtils.isEmpty(this.config.getRoomsFeature())) && (!TextUtils.isEmpty(this.config.getRoomField())) ) {
            roomsConfig = new RoomsConfig(this.config.getRoomsFeature());
            roomItems = CacheUtil.getFeatureOrNull(Feature.Rooms, this.config.getRoomsFeature());
            if(roomItems != null && roomsConfig.isEnabled()) {
                String articleNo =  JsonUtils.getString(item, this.config.getRoomField());
                roomItem = JsonUtils.findItemByArticleNumber(roomItems, articleNo);

                if(roomItem != null) {
                    roomContainer.setVisibility(View.VISIBLE);
                    textRoom.setText(JsonUtils.getString(roomItem, roomsConfig.getListTextField()));

                    // Check if there is no detail
                    boolean templateRequestorEmpty =
                            TextUtils.isEmpty(JsonUtils.getString(roomItem, roomsConfig.getDetailsImageField())) && Arrays.stream(
                                    StringUtils.defaultString(roomsConfig.getDetailsTextFields()).split(","))
                                    .allMatch(detailField -> TextUtils.isEmpty(JsonUtils.getString(roomItem, detailField)));

                    // A room whose details image field and every configured details text field are
                    // empty has nothing to open. Its arrow is made INVISIBLE, keeping its layout
                    // space, and the row gets no click listener.
                    if (templateRequestorEmpty) {
                        arrowImage.setVisibility(View.INVISIBLE);
                    } else {
                        // Passes the rooms feature name and the room's ArticleGuid under the same
                        // extra keys this activity reads, so the room screen can find its entry in
                        // the cache.
                        roomContainer.setOnClickListener(v -> {
                            Intent intent = new Intent(getApplicationContext(), AgendaRoomDetailActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("CALLER_FEATURENAME", config.getRoomsFeature());
                            intent.putExtra("ARTICLEGUID", JsonUtils.getString(roomItem, "ArticleGuid"));
                            startActivity(intent);
                        });
                    }
                }
            }
        }

        // Set the texts
        String textContentText = processDetailText(this.featureName, this.item);

        // An empty body text hides the text view entirely instead of leaving a blank gap.
        if (!TextUtils.isEmpty(textContentText)) {

            // Links tapped in the body open WebAppActivity with this feature's name and title. It
            // is started from the App instance, which is why FLAG_ACTIVITY_NEW_TASK is set.
            textContent.setMovementMethod(new TextViewLinkHandler() {
                @Override
                public void onLinkClick(String url) {
                    if (!TextUtils.isEmpty(url)) {

                        Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        intent.putExtra("TITLE", config.getTitle());
                        intent.putExtra("URL", url);
                        App.getInstance().startActivity(intent);
                    }
                }
            });

            textContent.setText(HtmlUtil.fromHtml(textContentText));

            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");

            Linkify.addLinks(textContent, pattern, "http://");
        } else {
            textContent.setVisibility(View.GONE);
        }

        // Let's check if the image is actually a url to a web page
        if(this.agendaItem.getDetailsImageOrUrl().toLowerCase().startsWith("http")) { // URL

            // Show Webview
            mainImageView.setVisibility(View.GONE);

            // The web view gets the full display width and 0.666 of it as height. A 1080 px
            // display gives 1080 × 0.666 = 719.28, which the int cast truncates to 719.
            webView.getLayoutParams().width = App.getInstance().DisplayWidth;
            webView.getLayoutParams().height = (int)(App.getInstance().DisplayWidth * 0.666);

            runWebView(this.agendaItem.getDetailsImageOrUrl());

        } else { // IMAGE
            webView.setVisibility(View.GONE);

            // Retrieve & Set Image
            String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Agenda, this.featureName, this.item, getIntent().getStringExtra("ARTICLEGUID"));
            loadImageUtil.loadImage(imageUrl, mainImageView);
        }
    }

    /**
     * Colors the given view with its track's font and back color fields and removes its top
     * margin; nothing changes when no track list, track id or matching track exists.
     */
    private void setTitleStyles(TextView forWho) {
        if(this.tracksItems != null) {
            String trackId = JsonUtils.getString(this.item, config.getTrackField());
            if(!TextUtils.isEmpty(trackId)) {
                JsonObject trackItem = JsonUtils.findItemByArticleNumber(tracksItems, trackId);
                if(trackItem != null) {
                    LayoutUtils.setTopMargin(forWho, 0);
                    String backColor = JsonUtils.getString(trackItem, tracksConfig.getBackColorField());
                    String fontColor = JsonUtils.getString(trackItem, tracksConfig.getFontColorField());
                    // Color.parseColor throws IllegalArgumentException on an unknown color string.
                    // The font color is applied first, so a bad back color still leaves the font
                    // color in place.
                    try {
                        if(!TextUtils.isEmpty(fontColor)) {
                            forWho.setTextColor(Color.parseColor(fontColor));
                        }
                        if(!TextUtils.isEmpty(backColor)) {
                            forWho.setBackgroundColor(Color.parseColor(backColor));
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Uses the same lookup as setTitleStyles and returns the track's list text. It returns null
     * when tracks are not cached, the item has no track id, or no track matches.
     */
    private String getTrackName() {
        if(this.tracksItems != null) {
            String trackId = JsonUtils.getString(this.item, config.getTrackField());
            if(!TextUtils.isEmpty(trackId)) {
                JsonObject trackItem = JsonUtils.findItemByArticleNumber(tracksItems, trackId);
                if(trackItem != null) {
                    return JsonUtils.getString(trackItem, tracksConfig.getListTextField());
                }
            }
        }
        return null;
    }

    /**
     * Loads the given URL into the web view while a progress indicator is shown, and reveals the
     * view only once the page has finished loading.
     */
    private void runWebView(String url) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });

        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();

        // INVISIBLE keeps the size set in onCreate reserved, so the layout does not jump when the
        // page appears.
        webView.setVisibility(View.INVISIBLE); // Note visibility==INVISIBLE

        // JavaScript and automatic window opening are allowed for the embedded page. Overview mode
        // with a wide viewport scales the page to fit the view's width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);

        webView.loadUrl(url);

        // This client replaces any earlier one, since a WebView holds only one client. Its
        // onPageFinished shows the view and hides the progress indicator on the UI thread.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                runOnUiThread(() -> {
                    webView.setVisibility(View.VISIBLE);
                    progressDialog.hide();
                });
            }
        });
    }

    /**
     * Sends the screen view again when the user returns to this screen from another activity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        trackViewGA();
    }

    /**
     * Reports the module's analytics title as the screen, the same title plus DetailsSuffix as the
     * second value, and the item's title text as the label.
     */
    private void trackViewGA(){
        ConfigModuleWrapper configModuleWrapper = new ConfigModuleWrapper(featureName);
        GA.trackView(configModuleWrapper.getTitleAnalytics(), configModuleWrapper.getTitleAnalytics() + MLFGaIntStrings.DetailsSuffix, JsonUtils.getString(item, this.config.getDetailsTitleField()));
    }

    /**
     * Builds the body HTML from the comma-separated field names in the module's DetailsTextFields
     * setting. With "Intro,Body", Intro "A" and Body "B", it returns "A<br>B".
     */
    private String processDetailText(String featurename, JsonObject item){
        String detailstext;
        String t = PEConfigReader.getModuleByString(featurename).getString("DetailsTextFields");
        String[] textFields = t.split(",");
        // A setting made only of commas, such as ",", splits into zero fields, because split drops
        // trailing empty strings.
        if(textFields.length == 0){
            return  "";
        }else if (textFields.length == 1) {
            // A single field must exist and be a JSON primitive; otherwise the body is empty and
            // the text view gets hidden.
            if(item.has(textFields[0]) && item.get(textFields[0]).isJsonPrimitive()) {
                detailstext = item.get(textFields[0]).getAsString();
            }else{
                return "";
            }
        }else{
            // With several fields, a missing first value becomes "". The example above with no
            // Intro therefore yields "<br>B".
            detailstext  = JsonUtils.getString(item, textFields[0]);
            if (detailstext == null) detailstext = "";
            for(int i = 1; i < textFields.length;i++){
                // Later fields that are missing or not primitives are skipped without adding a
                // "<br>".
                if (textFields[i] != null && item.has(textFields[i]) && item.get(textFields[i]).isJsonPrimitive() && item.get(textFields[i]).getAsString()!= null){
                    detailstext = detailstext + "<br>";
                    detailstext = detailstext + item.get(textFields[i]).getAsString();
                }
            }
        }
        return detailstext;
    }
}
