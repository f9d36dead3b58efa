package update;

import android.app.Application;
import android.content.pm.PackageInfo;

import app.log.Logger;

/**
 * The base class that reads the version code of the installed app.
 */
public abstract class AppVersionBase
{
	public int localVersionCode;

	public AppVersionBase (final Application application)
	{
		// Stays -1 when the package lookup fails, so any remote version counts as newer.
		localVersionCode = -1;

		try
		{
			final PackageInfo pInfo = application.getPackageManager ().getPackageInfo (application.getPackageName (), 0);
			// The int versionCode field is deprecated on newer APIs but still read here.
			localVersionCode = pInfo.versionCode;
		}
		catch (final Exception e)
		{
			e.printStackTrace ();
			Logger.error ("FileHostAPP", "Failed to get local APK Version");
		}
	}

	/**
	 * A callback which is notified when the update check is finished.
	 */
	public interface Callback {

	}
}
