package de.rennemex.mlfbase.utility.ask_the_expert.enums;

/**
 * What a question push asks the experts' inbox to do.
 */
public enum Action {
    None,
    New,
    Update,
    Delete;

    /** The action named by the push, ignoring case; None for an empty or unknown name. */
    public static Action fromString(String action) {
        if (action != null) {
            for (Action a : values()) {
                if (a.name().equalsIgnoreCase(action.trim())) {
                    return a;
                }
            }
        }
        return None;
    }
}
