/*
 * Supplies a key and an asynchronous String Task, and accepts callbacks.
 */
package app.tasks;

import com.google.android.gms.tasks.Task;

public interface TaskProvider {

    String getKey();
    Task<String> getTask();

    void addCallback(Callback callback);

    public interface Callback {

    }

}
