/*
 * Each request-sending call first checks for a signed-in user; without one it reports code 602 to
 * its callback and sends nothing. Otherwise it builds a request from a named endpoint key with
 * newRequest and attaches a JsonCallback that parses the JSON object reply. It then sets the path
 * and runs the request asynchronously. fetchMessages works differently: its MessageListState goes
 * to MessageListHandler, which calls fetchMessages again for each further page and finally hands
 * the whole list to the consumer.
 */
package api;

import callbacks.JsonCallback;
import api.callback.MessageListCallback;
import app.api.model.ApiException;
import app.api.model.Comment;
import app.api.model.UserInfo;
import api.request.ActionResult;
import api.request.Request;
import app.http.BaseRequest;
import api.callback.CapabilitiesCallback;
import callback.ApiCallback;
import callbacks.ResultCallback;

import java.util.function.Consumer;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import text.StringUtils;

import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * ApiClient for user operations.
 *
 * - Get user details
 * - Get file capabilities
 * - Retrieve messages
 */

public class UserService extends CaptchaAwareApi {
	public UserService(ApiConfig config) {
		super(config);
	}
	/**
	 * Refreshes the signed-in user from the me_url endpoint. The reply is parsed into the UserInfo
	 * that getUser returns, and that same object goes to the callback. The callback must be
	 * non-null for the 602 path, although the reply handlers check it.
	 */
	public void fetchCurrentUser(final ApiCallback<UserInfo> callback) {
		UserInfo userInfo = getUser();
		if (userInfo == null) {
			callback.onError(ApiException.fromCode(602));
			return;
		}

		BaseRequest request = newRequest("me_url", new JsonCallback() {
			@Override
			public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
				JSONObject json = (JSONObject) data;
				// The user is looked up again when the reply arrives; if there is none by then,
				// nothing is parsed and the callback gets null.
				UserInfo userInfo = getUser();
				if (userInfo != null) {
					userInfo.parseJson(json);
				}
				if (callback != null) {
					callback.onSuccess(userInfo);
				}
			}

			@Override
			public void onFailure(int responseCode, Object apiException) {
				if (callback != null) {
					callback.onError((ApiException) apiException);
				}
			}
		});

		request.executeAsync();
	}

	/**
	 * Exchanges the signed-in user's login-request token (the name it holds after the login page)
	 * for a session: the reply's token id becomes the user's name and its session fills the user.
	 */
	public void requestSession(final ApiCallback<UserInfo> callback) {
		final UserInfo userInfo = getUser();
		if (userInfo == null) {
			// Neither this path nor the reply handlers check the callback for null, so it must be
			// non-null.
			callback.onError(ApiException.fromCode(602));
			return;
		}
		BaseRequest request = newRequest("auth_login_request", new JsonCallback() {
			@Override
			public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
				JSONObject json = (JSONObject) data;
				// An empty body or a reply without token_id fails with code 614 and leaves the
				// user unchanged.
				if (json == null || StringUtils.isEmpty(json.optString("token_id"))) {
					callback.onError(ApiException.fromCode(614));
					return;
				}
				userInfo.name = json.optString("token_id");
				userInfo.parseJson(json.optJSONObject("session"));
				callback.onSuccess(userInfo);
			}

			@Override
			public void onFailure(int responseCode, Object apiException) {
				callback.onError((ApiException) apiException);
			}
		});
		request.method = "POST";
		// The path starts with the user's current name, read before the reply renames the user;
		// for example, the name abc gives abc/session.
		request.setPath(String.format("%s/session", userInfo.name));
		request.executeAsync();
	}

	/** Reads the files' capabilities; a file whose VIP download link is there downloads fast for free. */
	public void checkFreeDownloads(List<String> slugs, final ResultCallback<ActionResult> callback) {
		fetchCapabilities(slugs, new CapabilitiesCallback() {
			@Override
			public void onSuccess(ActionResult result) {
				// Success is reported with 200 here, whatever the actual response code was.
				callback.onSuccess(result, 200);
			}

			@Override
			public void onError(ApiException e) {
				// Errors are passed on with null items.
				callback.onFailure(null, e);
			}
		});
	}

	/**
	 * Fetches capabilities for all slugs in one request. The reply is a JSON object keyed by file
	 * slug, and each value becomes an ActionResult.FileEntry placed in result.entries under that
	 * key.
	 */
	public void fetchCapabilities(List<String> slugs, final CapabilitiesCallback callback) {
		UserInfo userInfo = getUser();
		if (userInfo == null) {
			callback.onError(ApiException.fromCode(602));
			return;
		}

		BaseRequest request = newRequest("user_url_v5", new JsonCallback() {
			@Override
			public void onSuccess(HttpRequestBase request, Object data, int responseCode, HttpResponse response) {
				JSONObject json = (JSONObject) data;
				final ActionResult result = new ActionResult();
				if (json != null) {
					for (final Iterator<String> iter = json.keys(); iter.hasNext();) {
						String key = iter.next();
						ActionResult.FileEntry capability = new ActionResult.FileEntry();
						JSONObject favorites = json.optJSONObject(key);
						boolean valid = false;
						// A key whose value is not a JSON object is dropped, because valid stays
						// false.
						if (favorites != null) {
							// Only can_vote of these flags is placed on the capability.
							boolean canAddToFavorites = favorites.optBoolean("can_add_to_favorites");

							boolean isInFavorites = favorites.optBoolean("is_in_favorites");
							boolean canVote = capability.canVote = favorites.optBoolean("can_vote");
							int vote = favorites.optInt("vote", -1);
							boolean isRealmTransferAvailable = favorites.optBoolean("is_realm_transfer_available");

							ActionResult.FileEntry.FileDetails dt = new ActionResult.FileEntry.FileDetails();
							JSONObject dtJson = favorites.optJSONObject("download_types");
							if (dtJson != null) {
								final ActionResult.FileEntry.FileDetails.ChargeDownloadInfo fd = new ActionResult.FileEntry.FileDetails.ChargeDownloadInfo();
								JSONObject fastJson = dtJson.optJSONObject("fast");
								fd.parse(fastJson);

								final ActionResult.FileEntry.FileDetails.DownloadInfo vip = new ActionResult.FileEntry.FileDetails.DownloadInfo();
								JSONObject vipJson = dtJson.optJSONObject("vipdata");
								// dt.download is set only when parse returns true for the vipdata
								// object.
								if (vip.parse(vipJson)) {
									dt.download = vip;
								}
								valid = true;
							}
							if (valid) {
								// capability.info is set only when download_types is present.
								capability.info = dt;
							}
							// Every file with a capabilities object is kept, even without download types.
							valid = true;
						}
						if (valid) {
							result.entries.put(key, capability);
						}
					}
					result.entries.size();
				}
				if (callback != null) {
					callback.onSuccess(result);
				}
			}

			@Override
			public void onFailure(int responseCode, Object apiException) {
				if (callback != null) {
					callback.onError((ApiException) apiException);
				}
			}
		});
		request.encodeParams = false;
		// The slugs are joined with commas into the path; for example, a and b give
		// <base>/files/a,b/capabilities.
		request.setPath(String.format("%s/files/%s/capabilities", getBaseUrl(), StringUtils.join(slugs, ",")));
		request.executeAsync();
	}

	/**
	 * Sends one page request. results gathers every page, and MessageListHandler reuses the same
	 * request, list and consumer for the next page. Without a signed-in user, the consumer gets
	 * the 602 error instead of a list.
	 */
	public final void fetchMessages(Request request, List<Comment> results, Consumer<Object> callback) {
		MessageListState state = new MessageListState(this, request, results, callback);
		UserInfo userInfo = getUser();
		if (userInfo == null) {
			callback.accept(ApiException.fromCode(602));
			return;
		}
		BaseRequest r = newRequest("user_url_v5", new MessageListHandler(this, state));
		// The params are rebuilt from the request on each call, so the offset that
		// MessageListHandler wrote is sent with the next page.
		r.params = request.toParams();
		r.encodeParams = false;
		r.setPath(String.format("%s/message-list", getBaseUrl()));
		r.executeAsync();
	}

	/**
	 * Carries the paging state while the message list is loaded page by page.
	 */
	static class MessageListState implements MessageListCallback {
		final UserService service;
		final Request request;
		final List<Comment> comments;
		/**
		 * Receives either the full comment list or an ApiException, which is why it takes Object.
		 */
		final Consumer<Object> callback;
		MessageListState(UserService service, Request request, List<Comment> results, Consumer<Object> callback) {
			this.service = service;
			this.request = request;
			this.comments = results;
			this.callback = callback;
		}
	}
}
