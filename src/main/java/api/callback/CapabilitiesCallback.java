package api.callback;

import api.request.ActionResult;
import app.api.model.ApiException;

/** Receives the files' capabilities, or the failure to get them. */
public interface CapabilitiesCallback {
    void onSuccess(ActionResult result);

    void onError(ApiException e);
}
