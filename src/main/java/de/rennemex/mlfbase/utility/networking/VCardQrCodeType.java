package de.rennemex.mlfbase.utility.networking;

/**
 * The kinds of contact QR code: a vCard, an osag contact, or just the contact's id.
 */
public enum VCardQrCodeType {
    VCard,
    OsagContact,
    ID
}
