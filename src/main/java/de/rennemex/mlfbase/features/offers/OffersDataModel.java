/*
 * Holds one offer as a serializable record of public fields: id, prices, validity dates, image
 * references, the discount, the section and sort keys used for grouping, five text items and a
 * showSection flag that starts out false. The two getters expose the section keys.
 */
package de.rennemex.mlfbase.features.offers;

import java.io.Serializable;

public class OffersDataModel implements Serializable {
	public long id;
	public String detailText;
    public String price;
	public String price2;
    public String validUntil;
    public String validFrom;

	public String articleGuid;
	public String imgGuid;
	public String imageUrl;

    public String discount;

    // sorting fields
    public String sectionOne;
    public String sectionTwo;
    public String itemSort;
    public String sortLvl1;
    public String sortLvl2;

    // sorting flag
    public boolean showSection = false;

    // textItems
    public String textItem1;
    public String textItem2;
    public String textItem3;
    public String textItem4;
    public String textItem5;

    public int descriptionTextItem;

    public String getSectionOne() {
        return sectionOne;
    }

    public String getSectionTwo() {
        return sectionTwo;
    }
}
