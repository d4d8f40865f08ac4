package de.rennemex.mlfbase.utility.scango;

/**
 * What a scanned ScanGo code is.
 */
public enum ScanResultType {
    Error,
    Gtin,
    Pluk,
    StartCode
}
