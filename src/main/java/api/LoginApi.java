/*
 * Requests access for the current user: requestAccess reads the logged-in UserInfo, builds a POST
 * to that user's access path through the captcha-aware newRequest, and lets AccessTokenCallback
 * report the result.
 */
package api;

import cz.gallator.app.login.LoginFormActivity;

import app.api.model.BaseResponse;
import callback.ApiCallback;
import app.http.JsonApiRequest;
import app.log.Logger;
import app.api.model.ApiException;
import app.api.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class LoginApi extends CaptchaAwareApi {
    public final Map<Integer, LoginFormActivity.LoginFormCallback> pendingCallbacks = new TreeMap<>();

    public LoginApi(ApiConfig apiConfig) {
        super(apiConfig);
    }

    public void requestAccess(ApiCallback<BaseResponse> listener) {
        UserInfo authToken = getUser();
        // Without a user no request is sent; the listener gets code 602 directly, so it must not
        // be null here.
        if (authToken == null) {
            listener.onError(ApiException.fromCode(602));
            return;
        }

        String userLogin = authToken.name;
        JsonApiRequest co = newRequest("auth_login_request", new AccessTokenCallback(this, listener));
        co.method = "POST";
        co.encodeParams = false;
        try {
            // The login is URL-encoded by hand because encodeParams is false; for example a login
            // "a b" gives the path "a+b/access".
            co.setPath(String.format("%s/access", URLEncoder.encode(userLogin, "UTF-8")));
        } catch (UnsupportedEncodingException e) {
            Logger.log(e);
        }
        co.executeAsync();
    }
}
