package de.rennemex.mlfbase.utility;

/**
 * Told when the soft keyboard is shown or hidden.
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
