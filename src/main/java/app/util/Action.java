package app.util;

/**
 * An action applied to one value, such as a log event handed to each log listener.
 */
public interface Action<T> {
    void accept(T value) throws Exception;
}
