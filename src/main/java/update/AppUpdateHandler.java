/*
 * Reads an optional "version" object and a "url" from a version response, then compares the
 * version's internal number with the installed version code kept by the base class. When that
 * number is higher, it shows a yes/no dialog offering the update. When the url or the internal
 * number is missing, it logs an exception and finishes the callback. When no update is needed, it
 * finishes the callback.
 */
package update;

import android.app.Activity;
import android.app.Application;

import app.session.UpdateCallback;
import app.ui.DialogUtils;

import cz.gallator.app.R;

import app.log.Logger;

import org.json.JSONObject;

/**
 * Compares the version info of a JSON response with the installed
 * version and offers the update when a newer one is available.
 */
public class AppUpdateHandler extends UpdateCheckerBase
{
	public AppUpdateHandler(final Application application)
	{
		super (application);
	}

	@Override
	public void checkForUpdate (final Activity activity, final JSONObject response, final Callback callback)
	{
		final JSONObject versionObject = response.optJSONObject ("version");
		final String url = response.optString ("url", null);

		final int internalVersion;
		final String displayedVersion;

		// A missing version object leaves the internal number at -1, so the internal check below
		// stops the flow just as a missing "internal" key would.
		if (versionObject != null)
		{
			internalVersion = versionObject.optInt ("internal", -1);
			displayedVersion =  versionObject.optString ("displayed", "-1");
		}
		else
		{
			internalVersion = -1;
			displayedVersion = "-1";
		}

		if (url == null)
		{
			if (callback != null)
			{
				final Exception e = new Exception ("url not specified.");
				final UpdateCallback updateCallback = (UpdateCallback) callback;
				Logger.logException (e);
				updateCallback.onFinished ();
			}

			return;
		}

		if (internalVersion == -1)
		{
			if (callback != null)
			{
				final Exception e = new Exception ("internal not specified.");
				final UpdateCallback updateCallback = (UpdateCallback) callback;
				Logger.logException (e);
				updateCallback.onFinished ();
			}

			return;
		}

		// A local code of -1, left when the package lookup failed, is below any non-negative
		// internal number, so the dialog is then shown. Example: installed 41 and internal 42
		// shows it, while 42 and 42 does not.
		if (localVersionCode < internalVersion)
		{
			// The negative button only finishes the check, and the positive one uses action 0 to
			// open the update screen with the url.
			DialogUtils.showYesNo (activity,
					String.format (activity.getString (R.string.new_version_available), displayedVersion),
					(dialog, which) -> {
						if (callback != null) ((UpdateCallback) callback).onFinished ();
					},
					new UpdateDialogClickListener(activity, url, 0)
			);
		}
		else
		{
			Logger.debug ("FileHostAPP", "Update not needed...");

			if (callback != null)
			{
				((UpdateCallback) callback).onFinished ();
			}
		}
	}
}
