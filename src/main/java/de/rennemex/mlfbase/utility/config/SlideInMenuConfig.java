package de.rennemex.mlfbase.utility.config;

/**
 * The slide-in menu's settings. No screen of this app shows a slide-in menu, so refresh() has
 * nothing to read.
 */
public class SlideInMenuConfig {

    public static void refresh() {
    }
}
