/*
 * Lazily calls a wrapped provider once and caches its result for all later get calls. The volatile
 * value starts as a shared sentinel; the first caller to find the sentinel under the lock runs the
 * provider, stores the result and drops the provider reference.
 */
package app.provider;

import inject.Provider;

public final class DoubleCheckProvider<T> implements Provider<T> {
    /**
     * Private sentinel for "not computed yet"; a fresh Object, so no provider result can equal it.
     */
    public static final Object UNINITIALIZED;

    static {
        Object obj = new Object();
        UNINITIALIZED = obj;
    }

    public DoubleCheckProvider(Provider<T> provider) {
        this.value = UNINITIALIZED;
        this.provider = provider;
    }

    public static Object checkReentrant(Object object, Object object2) {
        // A non-sentinel current value here means the provider's own get re-entered this provider
        // and stored a result first; the same instance is accepted, a different one throws.
        boolean isSet = object != UNINITIALIZED;
        if (isSet) {
            if (object != object2) {
                String s = "Scoped provider was invoked recursively returning different results: " + object + " & " + object2 + ". This is likely due to a circular dependency.";
                IllegalStateException exception = new IllegalStateException(s);
                throw exception;
            }
        }
        return object2;
    }

    @Override
    public T get() {
        Object uninitialized = this.value;
        Object uninitialized2 = UNINITIALIZED;
        // Double-checked locking: the provider is called at most once
        if (uninitialized == uninitialized2) {
            synchronized (this) {
                // Re-read under the lock so a thread that waited does not run the provider a
                // second time.
                uninitialized = this.value;
                if (uninitialized == uninitialized2) {
                    uninitialized = this.provider.get();
                    // Compares against this.value, not the local, to catch a value stored by a
                    // re-entrant call during provider.get().
                    Object object = checkReentrant(this.value, uninitialized);
                    this.value = object;
                    // Releasing the provider lets it be collected; it is never read again once
                    // value is set.
                    this.provider = null;
                }
            }
        }
        return (T) uninitialized;
    }

    public volatile Provider<T> provider;
    public volatile Object value;
}
