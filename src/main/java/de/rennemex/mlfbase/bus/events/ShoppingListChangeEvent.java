package de.rennemex.mlfbase.bus.events;

/**
 * Posted when entries of the shopping list have changed
 */
public class ShoppingListChangeEvent {
}
