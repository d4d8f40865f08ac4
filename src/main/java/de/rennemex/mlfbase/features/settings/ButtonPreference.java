/*
 * A preference row whose whole layout is one button. Text and enabled state set before binding are
 * kept and applied in onBindViewHolder once the button exists, later calls update the bound button
 * directly, and clicks on the button are passed to the preference's click listener.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Context;

import androidx.appcompat.widget.AppCompatButton;
import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import de.rennemex.mlfbase.R;

public class ButtonPreference extends Preference {

    /**
     * Null until the first bind, so the setters only store their values until then.
     */
    private AppCompatButton btn;
    private String text;

    public ButtonPreference(Context context) {
        super(context);
        setLayoutResource(R.layout.template_settings_button_preference);
    }

    public AppCompatButton getButton() {
        return btn;
    }

    public void setText(String text) {
        this.text = text;
        if (btn != null) {
            btn.setText(text);
        }
    }
    @Override public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        if (btn != null)
            btn.setEnabled(isEnabled);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The layout's root view is cast directly, so the layout resource must have an
        // AppCompatButton as its root.
        btn = (AppCompatButton) holder.itemView;
        if (btn != null) {
            btn.setText(text);
            btn.setEnabled(isEnabled());
            btn.setOnClickListener(v -> super.getOnPreferenceClickListener().onPreferenceClick(this));
        }
    }
}
