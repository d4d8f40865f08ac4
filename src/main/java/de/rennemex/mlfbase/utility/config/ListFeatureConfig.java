/*
 * Base for list-style features. It returns the names of the fields used for list text, item text
 * and the details title, each read unchanged from the feature's module.
 */
package de.rennemex.mlfbase.utility.config;

public class ListFeatureConfig extends BaseConfig {

    public ListFeatureConfig(String fName) {
        super(fName);
    }

    public String getListTextField(){
        return this.module.getString("ListTextField");
    }

    public String getItemTextField() {
        return this.module.getString("ItemTextField");
    }

    public String getDetailsTitleField() {
        return this.module.getString("DetailsTitleField");
    }

}
