package de.rennemex.mlfbase.utility.config;

import java.util.ArrayList;
import java.util.List;

import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The slide-in menu's modules, read again from the configuration by refresh().
 */
public class SlideInMenuConfig {

    private static List<String> features = new ArrayList<>();

    public static void refresh() {
        ConfigModule module = PEConfigReader.getModule(Feature.SlideInMenu);
        features = module == null ? new ArrayList<>() : module.getStringListOrNew("Subfeatures");
    }

    public static List<String> getFeatures() {
        return features;
    }
}
