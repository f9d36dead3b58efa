/*
 * Receives the outcome of the version request. On success it hands the JSON object, activity and
 * callback to the given checker. On failure, or on any exception during the check, it logs an
 * exception and finishes the callback. Logging and onFinished sit behind the same callback null
 * check, so without a callback nothing is logged.
 */
package update;

import android.app.Activity;

import app.api.model.ApiException;
import app.session.UpdateCallback;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import app.log.Logger;

import callbacks.JsonCallback;

import org.json.JSONObject;

/**
 * A default handler for getting the app version from the remote server. The current
 * app version will be checked and new updates will be notified to user.
 */
public class VersionResponseHandler extends JsonCallback
{
	public final AppVersionBase.Callback callback;
	public final UpdateCheckerBase checker;
	public final Activity activity;

	public VersionResponseHandler(final UpdateCheckerBase checker, final Activity activity, final AppVersionBase.Callback callback)
	{
		this.checker = checker;
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	public void onSuccess (final HttpRequestBase request, final Object result, final int statusCode, final HttpResponse response)
	{
		try
		{
			if (result == null)
			{
				throw new Exception ("No response retrieved.");
			}

			// A result that is not a JSONObject fails the cast and lands in the catch, like a
			// missing response.
			this.checker.checkForUpdate (this.activity, (JSONObject) result, this.callback);
		}
		catch (final Exception e)
		{
			if (this.callback != null) {
				final UpdateCallback updateCallback = (UpdateCallback) this.callback;
				Logger.logException (e);
				updateCallback.onFinished ();
			}
		}
	}

	@Override
	public void onFailure (final int statusCode, final Object result)
	{
		final Exception e;
		// A null result gives a message built from the status code, for example "Invalid response
		// code 500 received.". Otherwise the ApiException's message is used.
		final ApiException _exception = (ApiException) result;

		if (_exception == null)
			e = new Exception ("Invalid response code " + statusCode + " received.");
		else
			e = new Exception (_exception.message);

		if (callback != null)
		{
			final UpdateCallback updateCallback = (UpdateCallback) callback;
			Logger.logException (e);
			updateCallback.onFinished ();
		}

	}
}
