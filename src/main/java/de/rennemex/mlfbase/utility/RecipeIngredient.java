package de.rennemex.mlfbase.utility;

/**
 * An article put on a shopping list: its guid, how many and its title.
 */
public class RecipeIngredient {
    public String articleGuid;
    public int quantity;
    public String title;
}
