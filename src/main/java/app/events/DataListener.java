/*
 * Callback that takes either an ApiException or an ActionResult.
 */
package app.events;

import api.request.ActionResult;
import app.api.model.ApiException;

public interface DataListener {
    void onStart(ApiException apiException);
    void onData(ActionResult ar);
}
