package de.rennemex.mlfbase.utility.shopping_list;

import java.io.Serializable;

/**
 * An article found for a scanned EAN: its name and the EAN.
 */
public class ShoppingListArticleDto implements Serializable {
    public String name;
    public String ean;

    public ShoppingListArticleDto(String name, String ean) {
        this.name = name;
        this.ean = ean;
    }
}
