package de.rennemex.mlfbase.utility.ask_the_expert.interfaces;

/**
 * Told of the swipe gestures on a list row.
 */
public interface SwipeInterface {
    void onSwipeRight();

    void onSwipeLeft();

    void onSwipeLongPress();
}
