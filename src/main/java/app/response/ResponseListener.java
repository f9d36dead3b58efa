package app.response;

/**
 * Anything that listens to the outcome of a request.
 */
public interface ResponseListener {
}
