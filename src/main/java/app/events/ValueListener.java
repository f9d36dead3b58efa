/*
 * Generic callback that takes an ApiException or a single value of type T.
 */
package app.events;

import app.api.model.ApiException;

public interface ValueListener<T> {
    void onStart(ApiException apiException);
    void onValue(T list);
}
