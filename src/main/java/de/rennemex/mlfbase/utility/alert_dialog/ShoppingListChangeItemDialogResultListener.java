package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Told how the shopping-list entry dialog was closed.
 */
public interface ShoppingListChangeItemDialogResultListener {
    void dialogResult(ShoppingListChangeItemDialogResult result);
}
