package de.rennemex.mlfbase.utility.retrofit;

/**
 * A service call that failed or answered with something the app can't use.
 */
public class ServiceException extends Exception {

    public ServiceException(String message) {
        super(message);
    }

    public ServiceException(Throwable cause) {
        super(cause);
    }

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
