/*
 * ResultListener implementation with no members of its own; its constructor accepts a
 * MessagesAdapter and keeps nothing.
 */
package app.messages;

import listeners.ResultListener;

public class MessageReadListener implements ResultListener {

    public MessageReadListener(MessagesAdapter adapter) {

    }
}
