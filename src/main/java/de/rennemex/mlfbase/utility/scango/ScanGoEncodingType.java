package de.rennemex.mlfbase.utility.scango;

/**
 * What the value of an in-store GTIN is: a price in cents or a discount in 1/100 %.
 */
public enum ScanGoEncodingType {
    None,
    Price,
    Discount
}
