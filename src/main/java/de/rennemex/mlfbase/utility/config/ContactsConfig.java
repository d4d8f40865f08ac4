package de.rennemex.mlfbase.utility.config;

import java.util.List;

/**
 * Config of a Contacts module: which fields the list shows and searches, and the chat fields.
 */
public class ContactsConfig extends ListFeatureConfig {

    public ContactsConfig(String featureName) {
        super(featureName);
    }

    public String getListText2Field() {
        return module.getString("ListText2Field");
    }

    public List<String> getListSearchFields() {
        return module.getStringListOrNew("ListSearchFields");
    }

    /** The contact's field that tells whether the contact can chat ("true", "ja" or "1"). */
    public String getChatEnabledField() {
        return module.getString("ChatEnabledField");
    }

    public boolean isListImageEnabled() {
        return module.getBoolOrDefault("ListImageEnabled");
    }

    public boolean isListIndexAndGroupingEnabled() {
        return module.getBoolOrDefault("ListIndexAndGroupingEnabled");
    }

    public boolean isListSearchEnabled() {
        return module.getBoolOrDefault("ListSearchEnabled");
    }

    public boolean isListText2Enabled() {
        return module.getBoolOrDefault("ListText2Enabled");
    }

    /** Whether the list marks the contacts that can chat. */
    public boolean showChatLoginState() {
        return module.getBoolOrDefault("ShowChatLoginState");
    }
}
