package de.rennemex.mlfbase.bus.events;

/**
 * Posted when the flyer should change to the image at the given index
 */
public class FlyerChangeImageEvent {
    /**
     * Index into the flyer's images; no range check happens here.
     */
    public int imageIndex;

    public FlyerChangeImageEvent(int imageIndex) {
        this.imageIndex = imageIndex;
    }
}
