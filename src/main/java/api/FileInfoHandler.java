/*
 * Turns a JSON object reply into a FileInfo and passes it, with the response code, to the
 * ResultCallback. Failures are passed on as the ApiException with null items. When the callback is
 * null, both outcomes are dropped.
 */
package api;

import callbacks.JsonCallback;
import callbacks.ResultCallback;
import app.api.model.ApiException;
import app.api.model.FileInfo;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import org.json.JSONObject;

public class FileInfoHandler extends JsonCallback {
	public final ResultCallback callback;

	@Override
	public void onSuccess(HttpRequestBase request, Object response, int responseCode, HttpResponse headers) {
		// The cast expects the reply body to be a JSON object.
		JSONObject json = (JSONObject) response;

		FileInfo fileInfo = new FileInfo(json);

		if (this.callback != null) {
			this.callback.onSuccess(fileInfo, responseCode);
		}
	}

	@Override
	public void onFailure(int responseCode, Object apiException) {
		if (callback != null) {
			callback.onFailure(null, (ApiException) apiException);
		}
	}

	public FileInfoHandler(final ShareService service, final ResultCallback listener) {
		this.callback = listener;
	}
}
