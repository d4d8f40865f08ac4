package de.rennemex.mlfbase.utility.ask_the_expert.enums;

/**
 * The tag of a question in the experts' inbox.
 */
public enum Tag {
    None,
    Marked,
    Archived;

    /** The tag of that name, ignoring case; None for an empty or unknown name. */
    public static Tag fromString(String tag) {
        if (tag != null) {
            for (Tag t : values()) {
                if (t.name().equalsIgnoreCase(tag.trim())) {
                    return t;
                }
            }
        }
        return None;
    }
}
