package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * The name and quantity a shopping-list entry was changed to, and the button that closed the
 * dialog.
 */
public class ShoppingListChangeItemDialogResult {
    public String name;
    public String quantity;
    public DialogResult result;

    public ShoppingListChangeItemDialogResult(String name, String quantity, DialogResult result) {
        this.name = name;
        this.quantity = quantity;
        this.result = result;
    }
}
