/*
 * Adds web-view settings to the list-feature settings: the names of the header and body parameter
 * fields, switches for opening in the browser and for sharing, and a string read under
 * TwtvHashBuilder. Each value is read unchanged from the feature's module.
 */
package de.rennemex.mlfbase.utility.config;

public class GroupTableWebConfig extends ListFeatureConfig{
    public GroupTableWebConfig(String fName) {
        super(fName);
    }

    public String getHeaderParamsField(){
        return this.module.getString("HeaderParamsField");
    }

    public String getBodyParamsField(){
        return this.module.getString("BodyParamsField");
    }

    public boolean shouldBeOpenedInBrowser(){
        return this.module.getBool("OpenInBrowser");
    }

    public boolean isSharingEnabled(){
        return this.module.getBool("SharingEnabled");
    }

    public String getTwtvHashBuilder(){
        return module.getString("TwtvHashBuilder");
    }
}
