/*
 * Reads two link field names for a grouped-table feature. The getter names differ from the keys
 * they read, which are AndroidAltUrlField and AndroidIntentUrlField.
 */
package de.rennemex.mlfbase.utility.config;

public class GroupedTableAppConfig extends BaseConfig {

    public GroupedTableAppConfig(String fName) {
        super(fName);
    }

    public String getAndroidWebUrlField() {
        return this.module.getString("AndroidAltUrlField");
    }

    public String getAndroidAppUrlField() {
        return this.module.getString("AndroidIntentUrlField");
    }

}
