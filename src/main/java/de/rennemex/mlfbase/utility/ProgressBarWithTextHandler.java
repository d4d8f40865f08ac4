/*
 * Builds an indeterminate ProgressDialog with the given message. show logs and swallows a
 * RuntimeException thrown while showing, and hide dismisses only a dialog that is showing.
 */
package de.rennemex.mlfbase.utility;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message, for work the user has to wait for.
 */
public class ProgressBarWithTextHandler {
    private final ProgressDialog dialog;

    public ProgressBarWithTextHandler(Context context, String message) {
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        // Not cancelable, so back or an outside touch leaves it open and only hide closes it.
        dialog.setCancelable(false);
    }

    public void show() {
        try {
            dialog.show();
        } catch (RuntimeException e) {
            Logger.LogWarning("ProgressBarWithTextHandler: " + e.getMessage());
        }
    }

    public void hide() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
