package de.rennemex.mlfbase.utility.config;

/**
 * The config of any module, by its name, with only what every module offers.
 */
public class ConfigModuleWrapper extends BaseConfig {

    public ConfigModuleWrapper(String featureName) {
        super(featureName);
    }
}
