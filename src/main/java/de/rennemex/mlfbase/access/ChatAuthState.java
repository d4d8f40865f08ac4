package de.rennemex.mlfbase.access;

/**
 * Whether the chat login lets the user open a module.
 */
public enum ChatAuthState {
    Valid,
    ChatIsNotEnabled,
    UserNotLogged,
    UserLoggedOtherPersonList
}
