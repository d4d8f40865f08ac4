package de.rennemex.mlfbase.utility.scango;

/**
 * Where the quantity screen was opened from.
 */
public enum SelectQuantity {
    Default,
    Scanner,
    SelectArticle,
    Basket
}
