package de.rennemex.mlfbase.utility;

/**
 * Why an image could not be loaded.
 */
public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    public Throwable getCause() {
        return cause;
    }
}
