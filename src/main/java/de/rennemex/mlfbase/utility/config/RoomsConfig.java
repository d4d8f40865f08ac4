/*
 * Reads three Details settings of one module through the inherited module object, each looked up
 * on every call and returned as stored; the title getter overrides the one in ListFeatureConfig.
 */
package de.rennemex.mlfbase.utility.config;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RoomsConfig extends ListFeatureConfig {

    public RoomsConfig(@NonNull String parameter) {
        super(parameter);
    }

    @Nullable
    @Override
    public String getDetailsTitleField() {
        return module.getString("DetailsTitleField");
    }

    @Nullable
    public String getDetailsImageField() {
        return module.getString("DetailsImageField");
    }

    @Nullable
    public String getDetailsTextFields() {
        return module.getString("DetailsTextFields");
    }
}
