package de.rennemex.mlfbase.bus.events;

/**
 * Posted when a chat message has arrived by push
 */
public class ChatMessageReceivedEvent {
}
