/*
 * An edit-text preference that stores its value under a caller-given key in caller-given
 * preferences, and shows a placeholder as its summary while the text is blank. The change listener
 * sends each edit through setNewValue and returns false, so the framework does not apply the
 * change itself.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;

import java.util.UUID;

public class EditTextPreference extends androidx.preference.EditTextPreference {
	SharedPreferences settings;
	String settingId;
	String placeholder;

	public EditTextPreference(Context context, AttributeSet attrs, String settingId, SharedPreferences settings,
							  String placeholder) {
		super(context, attrs);
		this.settingId = settingId;
		this.settings = settings;
		this.placeholder = placeholder;
		// A random key, new on each construction, never matches settingId, which is the key the
		// value is stored under.
		setKey(UUID.randomUUID().toString());
		setIconSpaceReserved(false);
		setOnPreferenceChangeListener((preference, newValue) -> {
			setNewValue(newValue == null ? null : newValue.toString());
			return false;
		});
	}

	private void setNewValue(String newValue) {
		setText(newValue);
		// Saves when the text is empty or the summary differs from the placeholder. With
		// placeholder "none": text "" stores "none", text "abc" stores "abc", and text "  " or
		// "none" stores nothing.
		if (TextUtils.isEmpty(getText()) || !placeholder.equals(getSummary())) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(settingId, (String) getSummary());
			editor.apply();
			editor.commit();
		}
		setDefaultValue(getSummary());
		setSummary(getSummary());
	}

	@Override
	public CharSequence getSummary() {
		if (getText() == null || getText().trim().equals("")) {
			return placeholder;
		} else {
			return getText();
		}
	}
}
