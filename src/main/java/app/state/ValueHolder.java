/*
 * A holder for one value fixed at construction; MessageHandler casts download manager messages to
 * it.
 */
package app.state;

public class ValueHolder<T> {
    public final T value;

    public ValueHolder(T value) {
        this.value = value;
    }
}
