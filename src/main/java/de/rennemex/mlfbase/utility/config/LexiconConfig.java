/*
 * Reads the list and detail settings of a lexicon feature from its module. These cover the fields
 * for titles and item texts, switches for list images, a second line, indexing with grouping and
 * search, and the live-info service with its size and template. Each getter returns its key's
 * value unchanged.
 */
package de.rennemex.mlfbase.utility.config;

import java.util.List;

public class LexiconConfig extends BaseConfig {

    public LexiconConfig(String fName) {
        super(fName);
    }

    public String getDetailsTitleField() {
        return this.module.getString("DetailsTitleField");
    }

    public String getItemTextField() {
        return this.module.getString("ItemTextField");
    }

    public boolean isListImageEnabled() {
        return this.module.getBool("ListImageEnabled");
    }

    public String getListText2Field() {
        return this.module.getString("ListText2Field");
    }

    public boolean isListText2Enabled() {
        return this.module.getBool("ListText2Enabled");
    }

    public boolean isListIndexAndGroupingEnabled() {
        return this.module.getBool("ListIndexAndGroupingEnabled");
    }

    public boolean isListSearchEnabled() {
        return this.module.getBool("ListSearchEnabled");
    }

    /**
     * Reads with getStringList, not the getStringListOrNew used by ChatConfig, so what a missing
     * key yields depends on getStringList.
     */
    public List<String> getListSearchFields() {
        return this.module.getStringList("ListSearchFields");
    }

    public boolean isDetailsUseLiveInfo() {
        return this.module.getBool("DetailsUseLiveInfo");
    }

    public String getLiveInfoService() {
        return this.module.getString("LiveInfoService");
    }

    /**
     * Width and height are returned as plain ints; this class applies no default or bounds.
     */
    public int getLiveInfoWidth() {
        return this.module.getInt("LiveInfoWidth");
    }

    public int getLiveInfoHeight() {
        return this.module.getInt("LiveInfoHeight");
    }

    public String getLiveInfoTemplate() {
        return this.module.getString("LiveInfoTemplate");
    }

}
