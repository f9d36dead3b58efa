/*
 * Forwards cache results to MessagesFragment's onLoaded or onError and only afterwards stops the
 * pull-to-refresh spinner, so the rows are rebuilt before the indicator disappears.
 */
package app.messages;

import java.util.List;

import listeners.MessagesListener;

import app.api.model.ApiException;
import app.api.model.Comment;

public class RefreshCallback implements MessagesListener {

    public final MessagesFragment fragment;

    public RefreshCallback(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoaded(List<Comment> unread, List<Comment> read) {
        this.fragment.onLoaded(unread, read);
        this.fragment.swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onError(ApiException e) {
        this.fragment.onError(e);
        this.fragment.swipeRefresh.setRefreshing(false);
    }
}
