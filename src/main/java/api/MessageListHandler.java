/*
 * Works with UserService.fetchMessages and its MessageListState. Each page's comments are appended
 * to the state's shared list. While the page's paging payload reports more items, the same request
 * is sent again with a moved offset and the same list, so the consumer is called once with every
 * page. Failures hand the ApiException to the same consumer.
 */
package api;

import callbacks.JsonCallback;
import api.callback.MessageListCallback;
import app.api.model.ApiException;
import app.api.model.CommentList;
import api.request.BatchTransferRequest;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

/**
 * MessageListHandler
 * Processes the message list Json and requests further pages while there are more.
 */
public class MessageListHandler extends JsonCallback {
	public final MessageListCallback listener;

	@Override
	public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
		JSONObject json = (JSONObject) data;

		CommentList list = new CommentList();
		list.parseResponse(json);

		if (this.listener != null) {
			// The listener must be the MessageListState built by fetchMessages, which carries the
			// service, request, shared list and consumer.
			final UserService.MessageListState l = (UserService.MessageListState) listener;
			l.comments.addAll(list.comments);
			BatchTransferRequest batch = (BatchTransferRequest) list.payload;
			if (batch != null) {
				// For example, offset 40 with limit 20 and 75 items gives 60, so the next page is
				// fetched; from offset 60 the result is 80, which is not below 75, so loading
				// stops.
				int nextOffset = batch.offset + l.request.limit;
				if (nextOffset < batch.itemsCount) {
					// The offset is written into the shared request before refetching, so the
					// caller's Request ends at the last page's offset.
					l.request.offset = nextOffset;
					l.service.fetchMessages(l.request, l.comments, l.callback);
					return;
				}
			}
			// Reached when there is no payload or no further page; the consumer gets the
			// accumulated list, including earlier pages.
			l.callback.accept(l.comments);
		}
	}

	@Override
	public void onFailure(int responseCode, Object data) {
		ApiException apiException = (ApiException) data;

		// A failure on a later page drops the comments already gathered and delivers only the
		// error.
		if (this.listener != null) {
			((UserService.MessageListState) listener).callback.accept(apiException);
		}
	}

	public MessageListHandler(UserService s, MessageListCallback listener) {
		this.listener = listener;
	}
}
