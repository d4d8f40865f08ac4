/*
 * Supplies the logout and kiosk-mode message texts of one settings module, each read from the
 * inherited module on every call and returned as stored, possibly null as the annotations mark.
 */
package de.rennemex.mlfbase.utility.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SettingsConfig extends BaseConfig {
    public SettingsConfig(@NonNull String parameter) {
        super(parameter);
    }

    @Nullable
    public String getLogOutBeforeChangingToKioskModeMessage() {
        // A null result is passed on unchanged; callers showing these texts must handle it.
        return module.getString("LogOutBeforeChangingToKioskModeMessage");
    }


    @Nullable
    public String getLogoutErrorBody() {
        return module.getString("LogoutErrorBody");
    }

    @Nullable
    public String getLoggingOutMessage() {
        return module.getString("LoggingOutMessage");
    }

    @Nullable
    public String getLogoutSuccessBody() {
        return module.getString("LogoutSuccessBody");
    }

    @Nullable
    public String getLogoutBody() {
        return module.getString("LogoutBody");
    }

    @Nullable
    public String getLogoutTitle() {
        return module.getString("LogoutTitle");
    }

    @Nullable
    public String getLogoutButtonText() {
        return module.getString("LogoutButtonText");
    }
}
