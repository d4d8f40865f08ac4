package de.rennemex.mlfbase.utility.config;

/**
 * Config of a Tracks module: the fields of a track that hold its colours.
 */
public class TracksConfig extends ListFeatureConfig {

    public TracksConfig(String featureName) {
        super(featureName);
    }

    public String getBackColorField() {
        return module.getString("BackColorField");
    }

    public String getFontColorField() {
        return module.getString("FontColorField");
    }
}
