/*
 * Single callback that receives a UserInfo response.
 */
package listeners;

import app.api.model.UserInfo;

public interface ResponseCallback {
    void onResponse(UserInfo response);
}
