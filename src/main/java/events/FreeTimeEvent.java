package events;

import app.state.ValueHolder;

/** Message 2013 from the download service: the formatted time left until the next free download. */
public class FreeTimeEvent extends ValueHolder<String> {
    public FreeTimeEvent(String message) {
        super(message);
    }
}
