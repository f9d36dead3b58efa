package update;

import android.app.Activity;
import android.app.Application;

import org.json.JSONObject;

/**
 * The base app version checker which can be later overridden to support
 * a specific version checking algorithm. It's used to decide wether the
 * app version is up to date or not.
 */
public abstract class UpdateCheckerBase extends AppVersionBase
{
	public UpdateCheckerBase (final Application application) {
		super (application);
	}

	/**
	 * Implementations receive the whole response object, despite the parameter name.
	 */
	public abstract void checkForUpdate (final Activity activity, final JSONObject versionObject, final Callback callback);
}
