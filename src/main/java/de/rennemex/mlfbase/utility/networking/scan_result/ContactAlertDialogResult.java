package de.rennemex.mlfbase.utility.networking.scan_result;

/**
 * An enumeration to identify which operation the used selected
 * in the confirm dialog for handling the QR-Scan for a contact.
 */
public enum ContactAlertDialogResult {
    // identifies that the contact should be updated or added
    UPDATE,

    // identifies that the contact should be deleted
    DELETE,

    // identifies that the user has canceled the operation
    CANCEL
}
