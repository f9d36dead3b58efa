package update;

import android.app.Application;

/**
 * The default handler for checking new version updates.
 */
public class DefaultAppUpdateHandler extends AppUpdateHandler
{

	/**
	 * Only forwards to AppUpdateHandler and adds no behaviour.
	 */
	public DefaultAppUpdateHandler (final Application application) {
		super (application);
	}
}
