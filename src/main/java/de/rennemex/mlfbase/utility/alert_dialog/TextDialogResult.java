package de.rennemex.mlfbase.utility.alert_dialog;

/**
 * What a text dialog does after its input was checked: close, or show a new message and button
 * text and clear the input.
 */
public class TextDialogResult {
    public boolean close;
    public boolean refreshInput;
    public String message;
    public String yes;
}
