/*
 * Shows the detail screen for one branch record taken from cached feature JSON. The record is
 * found by ARTICLEGUID, then by ARTICLENUMBER, then as the first cached item. The record's JSON
 * property names come from the module config through getModule().getString(...) rather than being
 * fixed in code. onCreate binds views, fills text sections and starts two asynchronous jobs: an
 * image load and a map setup. Each job can change a two-child ViewSwitcher, with the photo at
 * child 0 and the map at child 1, and its toggle buttons. The options menu then offers navigation,
 * phone, email and homepage actions, shown only when both the record field and its configured
 * title are non-empty.
 */
package de.rennemex.mlfbase.features.branches;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.features.BaseAppCompatActivity;
import de.rennemex.mlfbase.features.webapp.WebAppActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.FailReason;
import de.rennemex.mlfbase.utility.HtmlUtil;
import de.rennemex.mlfbase.utility.ImageLoadingListener;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.UrlUtils;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ConfigModuleWrapper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class BranchesDetailActivity extends BaseAppCompatActivity
{
	/**
	 * The resolved branch record; every text field, coordinate and menu action reads from it
	 * through config-mapped keys.
	 */
	private JsonObject item;
	private ImageView mainImageView;
	private GoogleMap mMap;
	/**
	 * True when the record has both configured coordinate keys; set once in onCreate.
	 */
	private boolean hasMap;
	/**
	 * Becomes true only when the image loader returns a non-null bitmap; showImage checks it so
	 * the switcher cannot go back to a photo that never loaded.
	 */
	private boolean hasImg = false;
	/**
	 * Module name from the CALLER_FEATURENAME extra; it selects the config module, the cache entry
	 * and the colors, and it is passed on to WebAppActivity.
	 */
	private String featureName;
	private RelativeLayout addressSection;
	private RelativeLayout administrationSection;
	private RelativeLayout specialSection;
	private RelativeLayout workoursSection;
	private TextView texWorktime;
	private TextView textSpecial;
	private TextView textMarketAdministration;
	private TextView textAddress;
	private TextView textName;
	private TextView textMarketAdministrationLabel;
	private TextView textWorktimeLabel;
	private TextView textSpecialLabel;
	private ViewSwitcher viewSwitcher;
	/**
	 * The "1" toggle buttons belong to child 0 (photo shown, map button offered) and the "2"
	 * buttons to child 1 (map shown, photo button offered); setSwitchViewButtonsVisibility
	 * switches between them.
	 */
	private ImageView showMap1;
	private ImageView showMapOwerlay1;
	private ImageView showMap2;
	private ImageView showMapOwerlay2;
	private ImageView showPhoto1;
	private ImageView showPhotoOverlay1;
	private ImageView showPhoto2;
	private ImageView showPhotoOverlay2;
	private ConfigModuleWrapper configWrapper;
	/**
	 * The record's name; it is used for the title, analytics labels and the web view title, and it
	 * defaults to an empty string when the record has no name.
	 */
	protected String viewName;

	private static final int HONESTLY_FORM_REQUEST = 0;

	/**
	 * Looks the module up on every call instead of caching it, so each caller sees the current
	 * config for featureName.
	 */
	private ConfigModule getModule()
	{
		return PEConfigReader.getModuleByString(this.featureName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_branches_detail);
		this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

		// A Branch module is cached under its own type and opened with an ARTICLENUMBER.
		final Feature feature = PEConfigReader.getFeature(this.featureName) == Feature.Branch ? Feature.Branch : Feature.Branches;
		final JsonArray featureArray = CacheUtil.getFeatureOrNull(feature, this.featureName);
		String guidArticle = getIntent().getStringExtra("ARTICLEGUID");
		// An explicit ARTICLEGUID wins; otherwise the ARTICLENUMBER match is used, and when that
		// finds nothing the first cached item is used. With no cache (featureArray null or empty),
		// guidArticle stays whatever the extra held.
		if (guidArticle == null && featureArray != null && featureArray.size() > 0) {
			JsonObject numbered = JsonUtils.findItemByArticleNumber(featureArray, getIntent().getStringExtra("ARTICLENUMBER"));
			guidArticle = (numbered != null ? numbered : featureArray.get(0).getAsJsonObject()).get("ArticleGuid").getAsString();
		}
		this.item = JsonUtils.findItemByArticleGuid(featureArray, guidArticle);

		this.viewName = JsonUtils.getString(this.item, getModule().getString("Name"), "");
		setTitle(viewName);

		this.configWrapper = new ConfigModuleWrapper(featureName);
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix, configWrapper.getTitleDetails() + " - " + viewName);
		findViewById(R.id.imageWrapper).setBackgroundColor(Color.WHITE);

		showMap1 = (ImageView) this.findViewById(R.id.showMap1);
		showMapOwerlay1 = (ImageView) this.findViewById(R.id.showMapOwerlay1);
		showPhoto1 = (ImageView) this.findViewById(R.id.showPhoto1);
		showPhotoOverlay1 = (ImageView) this.findViewById(R.id.showPhotoOverlay1);
		showMap2 = (ImageView) this.findViewById(R.id.showMap2);
		showMapOwerlay2 = (ImageView) this.findViewById(R.id.showMapOwerlay2);
		showPhoto2 = (ImageView) this.findViewById(R.id.showPhoto2);
		showPhotoOverlay2 = (ImageView) this.findViewById(R.id.showPhotoOverlay2);

		// View binding must run before setColors and setSwitchViewButtonsVisibility, because both
		// dereference the fields it assigns; item is already resolved above, which getCoordinate
		// needs.
		assignPropertiesToLayoutElements();
		setColors();
		setSwitchViewButtonsVisibility();

		fillTextElements();

		mainImageView = (ImageView) this.findViewById(R.id.imageView);
		// The map is set up asynchronously; setUpMap runs later from the callback and may remove
		// the map child from the switcher.
		setUpMapIfNeeded();
		String imgUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Branches, this.featureName, item, guidArticle);
		// Only the presence of the keys is checked here; getCoordinate and setUpMap handle the
		// values themselves.
		hasMap = item.has(getModule().getString("Latitude"))
				&&
				item.has(getModule().getString("Longitude"));

		LinearLayout imageWrapper = (LinearLayout) findViewById(R.id.imageWrapper);
		imageWrapper.setVisibility(View.VISIBLE);

		hasImg = false;
		// Every outcome except a successful bitmap falls back to showSingleMapTab, which drops the
		// photo child and sizes the map to 4:3.
		PEImageLoader.getInstance().displayImage(imgUrl, mainImageView, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,	FailReason reason) {
				showSingleMapTab();
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage == null) {
					showSingleMapTab();
				} else {
					hasImg = true;

					// Without a map fragment there is nothing to resize, but hasImg has already
					// been set, so switching back to the photo stays allowed.
					if (getFragmentManager().findFragmentById(R.id.map) == null) return;

					View v = getFragmentManager().findFragmentById(R.id.map).getView();
					if (v != null) {
						ViewGroup.LayoutParams lp;
						lp = getFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams();
						lp.width = (int) App.getInstance().DisplayWidth;
						// Scales the map to the bitmap's aspect ratio at full display width.
						// Example: width 1080 with an 800x600 bitmap gives 1080*600/800 = 810. The
						// cast to double keeps the ratio from being truncated by integer division.
						lp.height = (int) ((double) lp.width * loadedImage.getHeight() / loadedImage.getWidth());
						v.setLayoutParams(lp);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				showSingleMapTab();
			}
		});
	}

	/**
	 * Shows only the map view when no image is available
	 */
	private void showSingleMapTab() {
		// Returns before touching the switcher when the layout has no map fragment, so the photo
		// child then stays in place.
		if (getFragmentManager().findFragmentById(R.id.map) == null) return;

		mainImageView.setVisibility(View.GONE);
		
		View v = getFragmentManager().findFragmentById(R.id.map).getView();
		if (v != null) {
			ViewGroup.LayoutParams lp = (ViewGroup.LayoutParams) getFragmentManager().findFragmentById(R.id.map).getView().getLayoutParams();
			lp.width = (int) App.getInstance().DisplayWidth;
			// Gives the map a 4:3 box, for example width 1080 and height 810.
			lp.height = (int) (App.getInstance().DisplayWidth * 0.75);
			v.setLayoutParams(lp);
		}
		
		// Removing child 0 (the photo) makes the map the only child, at index 0; the "2" buttons
		// are hidden because there is nothing to switch back to.
		viewSwitcher.removeViewAt(0);
		showPhoto2.setVisibility(View.GONE);
		showPhotoOverlay2.setVisibility(View.GONE);
		showMap2.setVisibility(View.GONE);
		showMapOwerlay2.setVisibility(View.GONE);
	}

	/**
	 * Requests the map only once; the fragment is cast to MapFragment, so the layout's map
	 * fragment must be of that type.
	 */
	private void setUpMapIfNeeded()
	{
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null)
		{
			((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback()
			{
				@Override
				public void onMapReady(GoogleMap googleMap)
				{
					// Keeps the map for setUpMap, which uses it for the marker, UI settings and
					// camera.
					mMap = googleMap;

					// Check if we were successful in obtaining the map.
					if (mMap != null)
						setUpMap();
				}
			});
		}
	}

	/**
	 * Adds a marker at the branch location and moves the camera there.
	 * Removes the map view if the branch has no coordinates.
	 * Should only be called when {@link #mMap} is not null.
	 */
	private void setUpMap()
	{
		String latitude = getCoordinate(getModule().getString("Latitude"));
		String longitude = getCoordinate(getModule().getString("Longitude"));

		try
		{
			// A branch without both coordinates loses switcher child 1 (the map), so only the
			// photo can be shown.
			if (latitude == null || longitude == null)
			{
				this.viewSwitcher.removeViewAt(1);
				return;
			}
			// marker at the branch location
			LatLng firstMarker = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
			// The marker title is read directly from the Name property, and its info window is
			// opened at once so the name is visible without a tap.
			Marker firstMaker = mMap.addMarker(new MarkerOptions().position(firstMarker).title(this.item.get(getModule().getString("Name")).getAsString()));
			firstMaker.showInfoWindow();

			// disable map toolbar, compass and rotation
			mMap.getUiSettings().setMapToolbarEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setRotateGesturesEnabled(false);

			// Zoom 15 with bearing 0 centers the branch with north up; rotation gestures are
			// disabled above, so the bearing stays fixed.
			CameraPosition cameraPosition = new CameraPosition.Builder().target(firstMarker).zoom(15).bearing(0).build();
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

		} catch (Exception eg)
		{
			eg.printStackTrace();

		}
	}

	/**
	 * Returns the raw coordinate string for a config-mapped key, or null when the record lacks the
	 * key. When the value has more than one period, only the last one is removed: "51.234.567" has
	 * its first period at 2 and its last at 6, so index 6 is dropped, giving "51.234567".
	 */
	private String getCoordinate(String coordinate)
	{
		String c = null;
		if (this.item.has(coordinate))
			c = this.item.get(coordinate).getAsString();

		if (c != null)
		{
			// remove the last period if there is more than one
			int lastIndexOfPeriod = c.lastIndexOf(".");
			if (c.indexOf(".") != lastIndexOfPeriod)
			{
				c = new StringBuilder(c).replace(lastIndexOfPeriod, lastIndexOfPeriod + 1, "").toString();
			}
		}

		return c;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		this.configWrapper = new ConfigModuleWrapper(featureName);
		// Tracks the detail view again whenever the activity returns to the foreground. This reuses
		// the name read in onCreate.
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix, configWrapper.getTitleDetails() + " - " + viewName);
	}

	/**
	 * set Values for textelements in the view
	 */
	private void fillTextElements()
	{
		// Each section is filled from HTML in the record and hidden entirely when its value is
		// empty, so a record with no opening hours shows no hours label either.
		textName.setText(JsonUtils.getString(item, getModule().getString("Name")));

		String address = JsonUtils.getString(item, getModule().getString("Adresse"));
		if (!TextUtils.isEmpty(address))
		{
            /*
			* (?i) means case insensitive.
            * [^>]+ means any characters except >
            * (.+?) matches the link text
             */
			final Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			textAddress.setMovementMethod(LinkMovementMethod.getInstance());
			textAddress.setText(HtmlUtil.fromHtml(address));
			Linkify.addLinks(textAddress, pattern, "http://");
		} else
		{
			addressSection.setVisibility(View.GONE);
		}

		String worktime = JsonUtils.getString(item, getModule().getString("Oeffnungszeiten"));
		if (!TextUtils.isEmpty(worktime))
		{
			// Section labels come from the module config rather than the layout, so the config
			// controls their wording.
			textWorktimeLabel.setText(getModule().getString("OpeningHoursTitle"));
			texWorktime.setText(HtmlUtil.fromHtml(worktime));
		} else
		{
			workoursSection.setVisibility(View.GONE);
		}

		String administration = JsonUtils.getString(item, getModule().getString("Marktleiter"));
		if (!TextUtils.isEmpty(administration))
		{
			textMarketAdministrationLabel.setText(getModule().getString("ContactTitle"));
            /*
			* (?i) means case insensitive.
            * [^>]+ means any characters except >
            * (.+?) matches the link text
             */
			final Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			textMarketAdministration.setMovementMethod(LinkMovementMethod.getInstance());
			textMarketAdministration.setText(HtmlUtil.fromHtml(administration));
			Linkify.addLinks(textMarketAdministration, pattern, "http://");
		} else
		{
			administrationSection.setVisibility(View.GONE);
		}

		String special = JsonUtils.getString(item, getModule().getString("SpecialFeatures"));
		if (!TextUtils.isEmpty(special))
		{
			textSpecialLabel.setText(getModule().getString("SpecialFeaturesTitle"));
            /*
			* (?i) means case insensitive.
            * [^>]+ means any characters except >
            * (.+?) matches the link text
             */
			final Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
			textSpecial.setMovementMethod(LinkMovementMethod.getInstance());
			textSpecial.setText(HtmlUtil.fromHtml(special));
			Linkify.addLinks(textSpecial, pattern, "http://");
		} else
		{
			specialSection.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the section containers and text views by id; it must run before any method that sets
	 * their text, colors or visibility.
	 */
	void assignPropertiesToLayoutElements()
	{
		addressSection = (RelativeLayout) findViewById(R.id.sectionAddress);
		workoursSection = (RelativeLayout) findViewById(R.id.sectionWorktime);
		administrationSection = (RelativeLayout) findViewById(R.id.sectionAdministration);
		specialSection = (RelativeLayout) findViewById(R.id.sectionSpecial);

		viewSwitcher = (ViewSwitcher) findViewById(R.id.imageSwitcher);
		mainImageView = (ImageView) findViewById(R.id.imageView);
		textName = (TextView) findViewById(R.id.textName);
		textAddress = (TextView) findViewById(R.id.textAdresse);
		texWorktime = (TextView) findViewById(R.id.textOeffnungszeiten);
		textWorktimeLabel = (TextView) findViewById(R.id.txtWorktimeLabel);
		textMarketAdministration = (TextView) findViewById(R.id.textMarktAdministration);
		textMarketAdministrationLabel = (TextView) findViewById(R.id.txtAdministrationLabel);
		textSpecial = (TextView) findViewById(R.id.textBesonterheiten);
		textSpecialLabel = (TextView) findViewById(R.id.txtSpecialsLabel);
	}

	/**
	 * Background and font colors come from the app config; the toggle button backgrounds and icons
	 * are tinted with the module's ChangeView colors.
	 */
	private void setColors()
	{
		AppConfig config = new AppConfig();
		int backGroundColor = config.getBackgroundColor();
		findViewById(R.id.imageView1).setBackgroundColor(backGroundColor);
		findViewById(R.id.scrollView).setBackgroundColor(backGroundColor);

		int fontColor = config.getFontColor();
		textName.setTextColor(fontColor);
		textAddress.setTextColor(fontColor);
		textWorktimeLabel.setTextColor(fontColor);
		texWorktime.setTextColor(fontColor);
		textMarketAdministrationLabel.setTextColor(fontColor);
		textMarketAdministration.setTextColor(fontColor);
		textSpecial.setTextColor(fontColor);
		textSpecialLabel.setTextColor(fontColor);

		applyBackColor(showMap1);
		applyBackColor(showPhoto1);
		applyBackColor(showMap2);
		applyBackColor(showPhoto2);
		applyIconColor(showMapOwerlay1);
		applyIconColor(showPhotoOverlay1);
		applyIconColor(showMapOwerlay2);
		applyIconColor(showPhotoOverlay2);
	}

	/**
	 * Tints the button drawable by multiplying it with the configured color, so white areas take
	 * the configured color exactly; the ImageView must already have a drawable, or getDrawable
	 * returns null.
	 */
	private void applyBackColor(ImageView v)
	{
		Drawable d = v.getDrawable();
		d.setColorFilter(PEConfigReader.getModuleByString(this.featureName).getColorAsInt("ChangeViewBackColor"), PorterDuff.Mode.MULTIPLY);
		v.setImageDrawable(d);

	}

	private void applyIconColor(ImageView v)
	{
		Drawable d = v.getDrawable();
		d.setColorFilter(PEConfigReader.getModuleByString(this.featureName).getColorAsInt("ChangeViewIconColor"), PorterDuff.Mode.MULTIPLY);
		v.setImageDrawable(d);
	}

	/**
	 * Moves only forward from the photo (child 0) to the map; a call while the map is already
	 * shown does nothing and tracks nothing.
	 */
	@SuppressWarnings("unused")
	public void showMap(View view)
	{
		if (this.viewSwitcher.getDisplayedChild() == 0) {
			GA.trackEvent(MLFGaIntStrings.Branches_Events_Map_Category, MLFGaIntStrings.Branches_Events_Map_Action, getModule().getString("ShowMapTitle"));
			this.viewSwitcher.showNext();
			this.setSwitchViewButtonsVisibility();
		}
	}

	/**
	 * Goes back to the photo only from child 1 and only after an image actually loaded.
	 */
	public void showImage(View view)
	{
		if (this.viewSwitcher.getDisplayedChild() == 1 && hasImg) {
			GA.trackEvent(MLFGaIntStrings.Branches_Events_Photo_Map_Category, MLFGaIntStrings.Branches_Events_Photo_Map_Action, getModule().getString("ShowMapTitle"));
			this.viewSwitcher.showPrevious();
			this.setSwitchViewButtonsVisibility();
		}
	}

	/**
	 * Updates only the button set that belongs to the displayed child and leaves the other set as
	 * it was. Afterwards the map button is hidden again when either coordinate is missing, even on
	 * child 0.
	 */
	public void setSwitchViewButtonsVisibility()
	{
		if (this.viewSwitcher.getDisplayedChild() == 0)
		{
			showMap1.setVisibility(View.VISIBLE);
			showMapOwerlay1.setVisibility(View.VISIBLE);
			showPhoto1.setVisibility(View.GONE);
			showPhotoOverlay1.setVisibility(View.GONE);
		} else
		{
			showMap2.setVisibility(View.GONE);
			showMapOwerlay2.setVisibility(View.GONE);
			showPhoto2.setVisibility(View.VISIBLE);
			showPhotoOverlay2.setVisibility(View.VISIBLE);
		}

		if (showMap1.getVisibility() == View.VISIBLE)
		{
			String latitude = getCoordinate(getModule().getString("Latitude"));
			String longitude = getCoordinate(getModule().getString("Longitude"));
			if (latitude == null || longitude == null)
			{
				showMap1.setVisibility(View.GONE);
				showMapOwerlay1.setVisibility(View.GONE);
			}

		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Runs every time the menu is prepared, so this event can be sent more than once per
		// visit.
		GA.trackEvent(MLFGaIntStrings.Branches_Events_Menu_Category, MLFGaIntStrings.Branches_Events_Menu_Action, MLFGaIntStrings.Branches_Events_Menu_Label);

		// Navigation needs both street and city; a missing config title also hides the item,
		// because it would have no label.
		boolean canNavigate = !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("AddressStreet")))
				&&
				!TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("AddressCity")))
				&&
				!TextUtils.isEmpty(getModule().getString("StartNavigationTitle"));
		MenuItem navigateItem = menu.findItem(R.id.action_navigation);
		navigateItem.setVisible(canNavigate);
		navigateItem.setTitle(getModule().getString("StartNavigationTitle"));

		boolean canCall = !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("Telefon")))
				&&
				!TextUtils.isEmpty(getModule().getString("PhoneTitle"));
		MenuItem callItem = menu.findItem(R.id.action_phone);
		callItem.setVisible(canCall);
		callItem.setTitle(getModule().getString("PhoneTitle"));

		boolean canEmail = !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("EmailAddress")))
				&&
				!TextUtils.isEmpty(getModule().getString("EmailTitle"));
		MenuItem emailItem = menu.findItem(R.id.action_email);
		emailItem.setVisible(canEmail);
		emailItem.setTitle(getModule().getString("EmailTitle"));

		boolean canWebsite = !TextUtils.isEmpty(JsonUtils.getString(item, getModule().getString("Homepage")))
				&&
				!TextUtils.isEmpty(getModule().getString("OpenHomepageTitle"));
		MenuItem homepageItem = menu.findItem(R.id.action_website);
		homepageItem.setVisible(canWebsite);
		homepageItem.setTitle(getModule().getString("OpenHomepageTitle"));

		DrawableUtil.setMenuItemsColor(menu);

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.branches, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		if (item.getItemId() == R.id.action_navigation)
		{
			handleActionNavigation();
		} else if (item.getItemId() == R.id.action_phone)
		{
			handleActionPhone();
		} else if (item.getItemId() == R.id.action_email)
		{
			handleActionMail();
		} else if (item.getItemId() == R.id.action_website)
		{
			handleActionWebsite();
		}
		// Every selection still reaches super, which handles items this screen does not know, such
		// as Up navigation.
		return super.onOptionsItemSelected(item);
	}

	private void handleActionNavigation()
	{
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Directions_ScreenSuffix , getModule().getString("StartNavigationTitle") + " - " + viewName);
		// After the sub-screen view is tracked, the shared GA screen name and title are set back
		// to this detail screen's values.
		GA.screenName = configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix;
		GA.screenTitle = configWrapper.getTitleDetails() + " - " + viewName;

		// Read directly without null checks; the menu item is only visible when both fields are
		// non-empty, which onPrepareOptionsMenu checks.
		String street = this.item.get(getModule().getString("AddressStreet")).getAsString();
		String city = this.item.get(getModule().getString("AddressCity")).getAsString();

		// "q=streetName,city" places a marker at the searched location on the available maps
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(street) + "," + Uri.encode(city))));
	}

	private void handleActionMail() {
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Email_ScreenSuffix, getModule().getString("EmailTitle") + " - " + viewName);
		GA.screenName = configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix;
		GA.screenTitle = configWrapper.getTitleDetails() + " - " + viewName;


		// The template placeholders use the configured property names, written as {{name}}. For
		// example, if Name maps to "Title", the template must contain {{Title}}.
		String recipient = JsonUtils.getString(item, getModule().getString("EmailAddress"));
		String[] recipients = new String[]{recipient};

		String subject = getModule().getString("EmailSubject");
		String nameKey = getModule().getString("Name");
		String nameValue = JsonUtils.getString(item, nameKey, "");
		subject = subject.replace("{{" + nameKey + "}}", nameValue);

		String body = getModule().getString("EmailBody");
		String marktLeiterKey = getModule().getString("Marktleiter");
		String marktLeiterValue = JsonUtils.getString(item, marktLeiterKey, "");
		body = body.replace("{{" + marktLeiterKey + "}}", marktLeiterValue);

		nameKey = getModule().getString("Name");
		nameValue = JsonUtils.getString(item, nameKey, "");
		body = body.replace("{{" + nameKey + "}}", nameValue);

		String adresseKey = getModule().getString("Adresse");
		String adresseValue = JsonUtils.getString(item, adresseKey, "");
		body = body.replace("{{" + adresseKey + "}}", adresseValue);

		// remove placeholders that were not replaced
		body = body.replaceAll("\\{\\{.*?\\}\\}", "");

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, recipients);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, HtmlUtil.fromHtml(body));

		// The message/rfc822 type limits the chooser to email-capable apps; its title comes from
		// the App module config.
		intent.setType("message/rfc822");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.startActivity(Intent.createChooser(intent, PEConfigReader.getModule(Feature.App).getString("EmailChooseClientTitle")));
	}

	private void handleActionPhone()
	{
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_CallPhone_ScreenSuffix, getModule().getString("CallBranchTitle") + " - " + viewName);
		GA.screenName = configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix;
		GA.screenTitle = configWrapper.getTitleDetails() + " - " + viewName;

		String phone = JsonUtils.getString(this.item, getModule().getString("Telefon"));
		// With no app that handles ACTION_DIAL, the exception is swallowed and the tap has no
		// effect.
		try {
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + phone));
			startActivity(dialIntent);
		}
		catch (ActivityNotFoundException e) {}
		return;
	}

	private void handleActionWebsite()
	{
		GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Homepage_ScreenSuffix, getModule().getString("OpenHomepageTitle") + " - " + viewName);
		GA.screenName = configWrapper.getTitleAnalytics() + MLFGaIntStrings.Branches_Details_ScreenSuffix;
		GA.screenTitle = configWrapper.getTitleDetails() + " - " + viewName;

		String homepage = JsonUtils.getString(this.item, getModule().getString("Homepage"));
		// UrlUtils.addHttpProtocol handles URLs written without a scheme; when its result is
		// empty, no web view is opened.
		String url = UrlUtils.addHttpProtocol(homepage);
		if (!TextUtils.isEmpty(url)) {
			// The activity is started from the application context, and Android requires
			// FLAG_ACTIVITY_NEW_TASK for that.
			Intent intent = new Intent(App.getInstance(), WebAppActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("CALLER_FEATURENAME", featureName);
			intent.putExtra("URL", url);
			intent.putExtra("TITLE", viewName);
			App.getInstance().startActivity(intent);
		}
	}

	/**
	 * Only delegates to the base class; no request code is handled on this screen.
	 */
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
