package app.tasks;

import async.AsyncResult;

/**
 * Supplies a task under a key and notifies registered callbacks.
 */
public interface TaskProvider {

    String getKey();
    AsyncResult<String> getTask();

    void addCallback(Callback callback);

    public interface Callback {

    }

}
