package events;

import app.state.ValueHolder;

/** Message 2000 to the download service: start the download held by the task. */
public class StartTaskEvent extends ValueHolder<TaskHolder> {
    public StartTaskEvent(TaskHolder holder) {
        super(holder);
    }
}
