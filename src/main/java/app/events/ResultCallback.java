/*
 * Generic callback that takes an item with a position, or an item with an ApiException.
 */
package app.events;

import app.api.model.ApiException;

public interface ResultCallback<T> {
    void onResult(T t, int position);
    void onError(T t, ApiException e);
}
