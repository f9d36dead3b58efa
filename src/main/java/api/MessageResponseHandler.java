/*
 * Reads the fields of one message from a JSON object reply. From the author object it reads the
 * id, login, deleted and system flags and avatar URL. From the message it reads the id, creation
 * date, text and read flag.
 */
package api;

import callbacks.JsonCallback;
import listeners.ResultListener;
import app.api.model.ApiException;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

/**
 * MessageResponseHandler
 * Parses a single message Json response.
 */
public class MessageResponseHandler extends JsonCallback {
    public final ResultListener callback;

    @Override
    public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
        JSONObject json = (JSONObject) data;

        // A null body skips all reading.
        if (json != null) {
            // An absent or non-object author skips the author fields, while the message fields are
            // still read.
            JSONObject authorJson = json.optJSONObject("author");
            if (authorJson != null) {
                String authorId = authorJson.optString("id");
                // The org.json opt getters do not throw on absent keys: a missing string becomes
                // empty, a missing flag becomes false, and a missing login becomes "user".
                String authorLogin = authorJson.optString("login", "user");
                boolean authorDeleted = authorJson.optBoolean("isDeleted");
                boolean isSystemAuthor = authorJson.optBoolean("isSystem");
                String avatarUrl = authorJson.optString("avatarUrl");
            }

            String id = json.optString("id");
            String dateCreatedText = json.optString("dateCreated");
            DateParser.parse(dateCreatedText);
            String message = json.optString("message");
            boolean isRead = json.optBoolean("isRead");
        }
    }

    @Override
    public void onFailure(int responseCode, Object data) {
        ApiException apiException = (ApiException) data;
    }

    public MessageResponseHandler(UserService userService, ResultListener messageCallback) {
        this.callback = messageCallback;
    }
}
