/*
 * Wraps one fixed value given at construction and returns that same reference from every get.
 */
package app.provider;

import inject.Provider;

public final class InstanceProvider<T> implements Provider {
    public InstanceProvider(T object) {
        super();
        this.instance = object;
    }

    @Override
    public T get() {
        return this.instance;
    }

    public final T instance;
}
