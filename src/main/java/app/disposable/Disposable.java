/*
 * The contract for a resource that is released by calling dispose.
 */
package app.disposable;

public interface Disposable {
    void dispose();
}
