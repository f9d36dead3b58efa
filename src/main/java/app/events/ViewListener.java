/*
 * Callback pair: one method takes an ApiException, the other a BaseResponse.
 */
package app.events;

import app.api.model.ApiException;
import app.api.model.BaseResponse;

public interface ViewListener {
    void onStart(ApiException apiException);
    void onFinish(BaseResponse response);
}
