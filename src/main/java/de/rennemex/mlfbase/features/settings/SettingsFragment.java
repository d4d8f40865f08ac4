/*
 * Builds the settings screen from the preferences XML and then appends more preferences in code.
 * The "advanced" argument picks one of two sets, and config values from the Settings module decide
 * which items appear. The normal set has an analytics switch, one logout button (OIDC or
 * chat/content group) and a separator. The advanced set has kiosk, test-device and cache switches,
 * cache buttons and separators. Switch listeners store the new value in App.preferences and report
 * the toggle through GA. Buttons call methods on SettingsActivity, so the fragment must be hosted
 * by that activity. onCreate must run before onViewCreated, because it sets the mode and
 * configWrapper.
 */
package de.rennemex.mlfbase.features.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.auth_oidc.PeAuthManager;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.BaseConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.SettingsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.utility.prefs.ContentGroup;

/**
 * This Fragment shows the settings.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
	/**
	 * Read from the arguments in onCreate; selects which of the two preference sets onViewCreated
	 * appends.
	 */
	private boolean inAdvancedMode;
	
	/**
	 * Supplies the analytics view titles and the kiosk logout message used inside the switch
	 * listeners.
	 */
	private SettingsConfig configWrapper;
	
	/**
	 * Inflated in onCreate; the separators on screen are built separately as Preference objects
	 * using the same layout.
	 */
	@SuppressWarnings("unused")
	private TextView sepetator;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An arguments bundle is expected here; if the "advanced" key is absent, Bundle.getBoolean
		// returns false and the normal screen is built.
		final Bundle args = getArguments();
		inAdvancedMode = args.getBoolean("advanced");
		
		// Inflated with a null parent, so the view gets no layout params from a container.
		sepetator = (TextView) this.getActivity().getLayoutInflater().inflate(R.layout.template_settingssep, null);
		// The config is keyed by the first feature name registered for the Settings feature.
		configWrapper = new SettingsConfig(PEConfigReader.getFirstFeatureName(Feature.Settings));
		
  }
	
	@Override
	public void onCreatePreferences(final Bundle bundle, final String root) {
		// The root key is passed through, so the XML can inflate either the whole hierarchy or the
		// sub-screen with that key.
		setPreferencesFromResource(R.xml.preferences, root);
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The normal screen gets the analytics, logout and separator items; the advanced screen
		// gets the kiosk, test-device and cache items.
		if (!inAdvancedMode) {
			// Start of Google Analytics step
			final boolean gaAvailable = PEConfigReader.getModule(Feature.GoogleAnalytics).getBool("Enabled");
			// The default can be true only if the analytics module is enabled. For example,
			// Enabled=false with AnalyticsDefaultValue=true gives false.
			final boolean gaEnabledDefault = gaAvailable && PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsDefaultValue");
			// A stored value takes precedence over the computed default.
			final boolean gaEnabledPreference = App.preferences.getBoolean(App.Setting_GoogleAnalyticsEnabledKey, gaEnabledDefault);
			// Writing the resolved value back with commit() stores it synchronously. After this,
			// the key exists even on the first visit, holding the default.
			App.preferences.edit().putBoolean(App.Setting_GoogleAnalyticsEnabledKey, gaEnabledPreference).commit();
			
			// Showing the switch to enable and disable Google Analytics based on the config.
			if (PEConfigReader.getModule(Feature.Settings).getBool("AnalyticsVisible")) {
				@SuppressWarnings("deprecation")
				final SwitchPreferenceCompat kioskPref = new SwitchPreferenceCompat(getPreferenceManager().getContext());
				kioskPref.setIconSpaceReserved(false);
				kioskPref.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AnalyticsTitle"));
				// No key is set on this switch, so its initial checked state comes only from the
				// value resolved above.
				kioskPref.setDefaultValue(gaEnabledPreference);
				// When the analytics module is off, the switch is still shown if AnalyticsVisible
				// is true, but it cannot be toggled.
				kioskPref.setEnabled(gaAvailable);
				kioskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						// Inside onPreferenceChange, isChecked() still holds the state before the
						// change, so "not checked" means the user is turning analytics on. The
						// newValue argument is not read.
						if (!((SwitchPreferenceCompat) preference).isChecked()) {
							// Google Analytics is inactive
							App.preferences.edit().putBoolean(App.Setting_GoogleAnalyticsEnabledKey, true).commit();
							// The enabled flag is stored before GA is initialized and the "on"
							// view and event are tracked.
							GA.initialize();
							GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics(), configWrapper.getTitle());
							GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory, MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, MLFGaIntStrings.Settings_GoogleAnalyticsOnLabel);
						}
						else {
							// In the off branch, the view and the "off" event are tracked first,
							// and only then is the flag cleared and GA reset.
							GA.initialize();
							GA.trackView(configWrapper.getTitleAnalytics(), configWrapper.getTitleAnalytics(), configWrapper.getTitle());
							GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory, MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, MLFGaIntStrings.Settings_GoogleAnalyticsOffLabel);
							App.preferences.edit().putBoolean(App.Setting_GoogleAnalyticsEnabledKey, false).commit();
							GA.resetGa();
						}
						// Returning true accepts the change, so the switch flips its checked
						// state.
						return true;
					}
				});
				getPreferenceScreen().addPreference(kioskPref);
			}
			// End of Google Analytics step
			
			final SettingsConfig sc = BaseConfig.createSettingsConfig();
			// OIDC login takes precedence; the chat/content-group logout button is built only when
			// the auth provider is not OIDC.
			if (PeAuthManager.getInstance().isAuthProviderOidc()) {
				// Logout Step for Oidc
				final ButtonPreference logoutButton = new ButtonPreference(getActivity());
				logoutButton.setKey("LOGOUT_BUTTON_KEY");
				// The button can be pressed only while an OIDC session is logged in.
				logoutButton.setEnabled(PeAuthManager.getInstance().isLoggedIn());
				logoutButton.setText(sc.getLogoutButtonText());
				// The cast requires the host activity to be a SettingsActivity. Returning false
				// leaves the click unmarked as handled.
				logoutButton.setOnPreferenceClickListener(preference -> {
					((SettingsActivity) getActivity()).logoutAuthOidc();
					return false;
				});
				getPreferenceScreen().addPreference(logoutButton);
			}
			else {
				// Logout Step for Chat
				final AppConfig appConfig = new AppConfig();
				final ChatConfig chatConfig = ChatUtil.getChatConfig();
				// The button appears when chat is enabled or at least one content group is
				// configured.
				if (chatConfig.isEnabled() || !appConfig.getContentGroups().isEmpty()) {
					final ButtonPreference logoutButton = new ButtonPreference(getActivity());
					logoutButton.setKey("LOGOUT_BUTTON_KEY");
					// Because && binds tighter than ||, this reads as (chat login and chat
					// enabled) or the ContentGroup.hasGroup result.
					logoutButton.setEnabled(ChatPrefs.getInstance().isLogged() && chatConfig.isEnabled() || ContentGroup.getInstance().hasGroup(""));
					// The chat config supplies the button label when chat is on; otherwise the
					// label comes from a string resource.
					if (chatConfig.isEnabled()) {
						logoutButton.setText(chatConfig.getDismissButton());
					}
					else {
						logoutButton.setText(getContext().getResources().getString(R.string.chat_logout));
					}
					logoutButton.setOnPreferenceClickListener(preference -> {
						((SettingsActivity) getActivity()).logoutChat();
						return false;
					});
					getPreferenceScreen().addPreference(logoutButton);
				}
			}

			// Separators are plain Preferences whose whole appearance comes from the separator
			// layout.
			final Preference seperator = new Preference(getActivity());
			seperator.setLayoutResource(R.layout.template_settingssep);
			getPreferenceScreen().addPreference(seperator);
		}
		else {
			// The "common" category header is added only when at least one of the kiosk or
			// test-device switches below will be shown.
			if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible") || PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
				final PreferenceCategory kioskCategory = new PreferenceCategory(this.getActivity());
				kioskCategory.setTitle(R.string.common);
				getPreferenceScreen().addPreference(kioskCategory);
			}
				
			if (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
				// Start of Kiosk step
				final boolean featureDefault = PEConfigReader.getModule(Feature.Settings).getBool("KioskModeDefaultValue");
				// Same pattern as analytics: a stored value beats the configured default. No
				// write-back happens here.
				final boolean featureEnabledPref = App.preferences.getBoolean(App.KioskEnabledKey, featureDefault);
				
				@SuppressWarnings("deprecation") final SwitchPreferenceCompat kioskPref = new SwitchPreferenceCompat(getPreferenceManager().getContext());
				kioskPref.setIconSpaceReserved(false);
				kioskPref.setTitle(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"));
				kioskPref.setDefaultValue(featureEnabledPref);
				kioskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						// Clears the shared PEConfigReader instance before the listener reads
						// config values again.
						PEConfigReader.instance = null;
						
						// The new state is the inverse of the current checked state, because
						// isChecked() is read before the change is applied.
						final boolean newKioskMode = !((SwitchPreferenceCompat) preference).isChecked();
						if (newKioskMode) {
							final AppConfig appConfig = new AppConfig();
							
							// Counts as logged in if there is a chat login, or if
							// ContentGroup.hasGroup holds and the app config lists content groups.
							boolean isFeatureLoggedIn = ChatPrefs.getInstance().isLogged() || (ContentGroup.getInstance().hasGroup("") && !appConfig.getContentGroups().isEmpty());
							if (PeAuthManager.getInstance().isAuthProviderOidc()) {
								// With an OIDC provider, an OIDC login forces true; otherwise the
								// chat/content-group result stands.
								isFeatureLoggedIn = PeAuthManager.getInstance().isLoggedIn() ? true : isFeatureLoggedIn;
							}
							if (isFeatureLoggedIn) {
								// While logged in, kiosk mode cannot be switched on. The dialog
								// shows the configured message.
								AlertDialogHelper.showDialog(SettingsFragment.this.getActivity(), false, null, null, configWrapper.getLogOutBeforeChangingToKioskModeMessage(), "OK", null);
								// Returning false rejects the change, so the switch stays off and
								// the new value is not stored.
								return false;
							}
							
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
							// The "changed" dialog appears only when the new value differs from
							// App.kioskModeActive, the state the app is currently running in. For
							// example, if the app runs in kiosk mode and the user turns it off and
							// then on again, turning it on shows no dialog.
							if (!App.getInstance().kioskModeActive) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
									}
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
								builder.create().show();
							}
						}
						else {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("KioskModeTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
							if (App.getInstance().kioskModeActive) {
								// Leaving an active kiosk mode also reports the generic
								// analytics-off event before the dialog.
								GA.trackEvent(MLFGaIntStrings.Settings_GoogleAnalyticsOnOffCategory, MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, MLFGaIntStrings.Settings_GoogleAnalyticsOffLabel);
								final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
									}
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("KioskModeChangedMessage"));
								builder.create().show();
							}
						}

						// Reached only when the change is accepted. The early return above skips
						// this write.
						final SharedPreferences.Editor editor = App.preferences.edit();
						editor.putBoolean(App.KioskEnabledKey, newKioskMode);
						// apply() and commit() on the same editor both store the same value;
						// commit() also waits for the disk write.
						editor.apply();
						editor.commit();
						return true;
					}
				});
				getPreferenceScreen().addPreference(kioskPref);
				// End of Kiosk step
			}

			if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible")) {
				// Works like the kiosk switch but has no login check.
				final SwitchPreferenceCompat kioskPref = new SwitchPreferenceCompat(getPreferenceManager().getContext());
				kioskPref.setIconSpaceReserved(false);
				kioskPref.setTitle(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"));
				final boolean featModeDefault = PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceDefaultValue");
				final boolean featModePref = App.preferences.getBoolean(App.TestDeviceEnabledKey, featModeDefault);
				kioskPref.setDefaultValue(featModePref);
				kioskPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						// Clears the shared PEConfigReader instance before the title and message
						// are read again.
						PEConfigReader.instance = null;
						
						// The new state is the inverse of the state before the change.
						final boolean newTestDevice = !((SwitchPreferenceCompat) preference).isChecked();
						if (newTestDevice) {
							// The kiosk on/off label constants are reused for the test-device
							// events.
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
							// As with kiosk, the message appears only when the new value differs
							// from the running App.testDeviceModeActive state.
							if (!App.getInstance().testDeviceModeActive) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
									}
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
								builder.create().show();
							}
						}
						else {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("TestDeviceTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
							if (App.getInstance().testDeviceModeActive) {
								final AlertDialog.Builder builder = new AlertDialog.Builder(SettingsFragment.this.getActivity());
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										dialog.dismiss();
									}
								});
								builder.setMessage(PEConfigReader.getModule(Feature.Settings).getString("TestDeviceChangedMessage"));
								builder.create().show();
							}
						}

						// Stored synchronously after the dialog decision. The change is always
						// accepted.
						App.preferences.edit().putBoolean(App.TestDeviceEnabledKey, newTestDevice).commit();

						return true;
					}
				});
				getPreferenceScreen().addPreference(kioskPref);
			}
			
			// Mirrors the header condition, so a separator closes the common section only when
			// that section exists.
			if (PEConfigReader.getModule(Feature.Settings).getBool("TestDeviceVisible") || PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible")) {
				final Preference seperator = new Preference(getActivity());
				seperator.setLayoutResource(R.layout.template_settingssep);
				getPreferenceScreen().addPreference(seperator);
			}

			if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible")) {
				final PreferenceCategory cacheCategory = new PreferenceCategory(this.getActivity());
				// The category title is a fixed literal, not taken from resources or config.
				cacheCategory.setTitle("Inhaltssteuerung");
				getPreferenceScreen().addPreference(cacheCategory);

				@SuppressWarnings("deprecation") final SwitchPreferenceCompat localCachePref = new SwitchPreferenceCompat(getPreferenceManager().getContext());
				localCachePref.setIconSpaceReserved(false);
				localCachePref.setTitle(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"));
				final boolean localCacheDefault = PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableDefaultValue");
				// A stored value takes precedence over the configured default.
				final boolean localCachePref2 = App.preferences.getBoolean(App.AzureCacheEnabledKey, localCacheDefault);
				localCachePref.setDefaultValue(localCachePref2);
				localCachePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(final Preference preference, final Object newValue) {
						// Clears the shared reader instance before the titles are read again.
						PEConfigReader.instance = null;
						
						final boolean newCacheEnabled = !((SwitchPreferenceCompat) preference).isChecked();
						if (newCacheEnabled) {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOn, PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOnLabel);
						}
						else {
							GA.trackEvent(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle"), MLFGaIntStrings.Settings_GoogleAnalyticsOnOffSetOff, PEConfigReader.getModule(Feature.Settings).getString("AzureCacheEnableTitle") + MLFGaIntStrings.Settings_KioskModeOffLabel);
						}

						// Committed synchronously, before the reader is requested again below.
						App.preferences.edit().putBoolean(App.AzureCacheEnabledKey, newCacheEnabled).commit();
						// The reader is fetched again only after the new cache flag is stored.
						PEConfigReader.getInstance(true);
						return true;
					}
				});
				getPreferenceScreen().addPreference(localCachePref);
			}

			if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")) {
				// No key is set; the button hands the click to the host activity's
				// resetAzureCache.
				final ButtonPreference logoutButton = new ButtonPreference(getActivity());
				logoutButton.setText(PEConfigReader.getModule(Feature.Settings).getString("AzureCacheUpdateTitle"));
				logoutButton.setOnPreferenceClickListener(preference -> {
					((SettingsActivity) getActivity()).resetAzureCache();
					return false;
				});
				getPreferenceScreen().addPreference(logoutButton);
			}

			if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearVisible")) {
				// No key is set; the button hands the click to the host activity's
				// clearLocalCache.
				final ButtonPreference logoutButton = new ButtonPreference(getActivity());
				logoutButton.setText(PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearTitle"));
				logoutButton.setOnPreferenceClickListener(preference -> {
					((SettingsActivity) getActivity()).clearLocalCache();
					return false;
				});
				getPreferenceScreen().addPreference(logoutButton);
			}

			// The advanced screen ends with a separator whatever the config flags are.
			final Preference seperator = new Preference(getActivity());
			seperator.setLayoutResource(R.layout.template_settingssep);
			getPreferenceScreen().addPreference(seperator);
		}
	}
	
}
