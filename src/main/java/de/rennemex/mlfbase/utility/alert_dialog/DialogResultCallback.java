package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Checks the text entered in a dialog and says whether the dialog closes.
 */
public interface DialogResultCallback {
    TextDialogResult result(String input);
}
