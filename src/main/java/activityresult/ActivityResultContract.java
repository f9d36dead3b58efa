package activityresult;

import android.content.Context;
import android.content.Intent;

/**
 * Builds the intent that starts an activity from an input of type {@code I} and turns the
 * activity's result into an output of type {@code O}.
 *
 * @param <I> the type of the input.
 * @param <O> the type of the result.
 */
@SuppressWarnings("WeakerAccess")
public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, @SuppressWarnings("unused") I input);

    public abstract O parseResult(int resultCode, Intent intent);

    /**
     * Returns a result without starting an activity; null means the activity has to be started.
     */
    public Result<O> getSynchronousResult(Context context, @SuppressWarnings("unused") I input) {
        return null;
    }

    /**
     * Holds a result that is available without starting an activity.
     *
     * @param <T> the type of the result.
     */
    public final static class Result<T> {
        public final T value;

        public Result(T value) {
            this.value = value;
        }
    }
}
