package app.config;

/**
 * A switch that can be read and changed at run time.
 */
public class RequestFlags<T> {
    public volatile T value;

    public RequestFlags(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
