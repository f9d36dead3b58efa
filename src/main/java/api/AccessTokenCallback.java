/*
 * Turns the JSON reply of an access request into a BaseResponse and hands it to an ApiCallback. A
 * reply that BaseResponse cannot parse is reported as error code 615 instead of success, and
 * transport failures pass through unchanged; each call to the listener is skipped when it is null.
 */
package api;

import callback.ApiCallback;
import callbacks.JsonCallback;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import app.api.model.ApiException;
import app.api.model.BaseResponse;

import org.json.JSONObject;

public class AccessTokenCallback extends JsonCallback {
    public final ApiCallback<BaseResponse> listener;

    public AccessTokenCallback(LoginApi api, ApiCallback<BaseResponse> accessTokenListener) {
        this.listener = accessTokenListener;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int requestId, HttpResponse response) {
        JSONObject jResult = (JSONObject) json;
        BaseResponse baseResponse = new BaseResponse(1);
        // The return value of parseResponse decides the outcome: false means the body was not
        // usable, so the listener gets onError and never onSuccess.
        if (baseResponse.parseResponse(jResult)) {
            if (listener != null) {
                listener.onSuccess(baseResponse);
            }
        } else {
            if (listener != null) {
                listener.onError(ApiException.fromCode(615));
            }
        }
    }

    @Override
    public void onFailure(int requestId, Object error) {
        ApiException e = (ApiException) error;
        if (listener != null) {
            listener.onError(e);
        }
    }
}
