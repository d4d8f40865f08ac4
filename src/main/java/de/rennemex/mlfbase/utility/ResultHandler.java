package de.rennemex.mlfbase.utility;

/**
 * Receives the result of an asynchronous call: the result, or the error that stopped it.
 */
public interface ResultHandler<T> {
    void onComplete(T result, Exception error);
}
