package listeners;

import app.api.model.ApiException;
import app.api.model.Comment;

import java.util.List;

/**
 * Receives the user's messages, unread and read, or the error that stopped loading them.
 */
public interface MessagesListener {
    void onLoaded(List<Comment> unread, List<Comment> read);

    void onError(ApiException e);
}
