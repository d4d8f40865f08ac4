package de.rennemex.mlfbase.interfaces;

/**
 * An interface to publish Image loading
 *
 */
public interface ImageObservable {
    /**
     * A callback function which is invoked whenever the state of the observed image was changed.
     */
    void imagesLoaded();
}
