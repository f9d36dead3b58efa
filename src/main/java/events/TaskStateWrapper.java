package events;

import app.state.ValueHolder;

/** Messages 2001 to 2008 from the download service: a snapshot of one download's state. */
public class TaskStateWrapper extends ValueHolder<TaskSnapshot> {
    public TaskStateWrapper(TaskSnapshot snapshot) {
        super(snapshot);
    }
}
