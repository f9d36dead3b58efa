package listeners;

/** Told of a message marked read. */
public interface ResultListener {
}
