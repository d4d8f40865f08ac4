package de.rennemex.mlfbase.base;

/**
 * Thrown when a module has no cached data to show.
 */
public class NoDataException extends Exception {

    public NoDataException() {
        super("No data");
    }
}
