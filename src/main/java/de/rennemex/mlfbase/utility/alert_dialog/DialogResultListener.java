package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * Told which button closed a dialog.
 */
public interface DialogResultListener {
    void dialogResult(DialogResult result);
}
