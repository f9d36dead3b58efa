/*
 * Checks the account authenticator as Android finds it: exactly one service in the package answers
 * the authenticator action, the XML named in its meta-data declares the app's account type, and
 * binding it returns the binder of the service's static authenticator.
 */
package cz.gallator.app.login.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void theSystemFindsTheAuthenticatorServiceAndItBindsToTheAuthenticator() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // Without GET_META_DATA the service info comes back with no metaData, and the lookup of
        // the XML resource below would fail.
        List<ResolveInfo> found = app.getPackageManager().queryIntentServices(bind, PackageManager.GET_META_DATA);
        assertEquals(1, found.size());
        assertEquals(GallatorAccountAuthenticatorService.class.getName(), found.get(0).serviceInfo.name);

        // the account type Android reads from the service's meta-data
        XmlResourceParser xml = app.getResources().getXml(found.get(0).serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
        // Skips the document start to the root element, whose attributes hold the account type.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        assertEquals("cz.gallator.app", xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));

        GallatorAccountAuthenticatorService service = Robolectric.buildService(GallatorAccountAuthenticatorService.class, bind).create().get();
        IBinder binder = service.onBind(bind);
        // assertSame requires the very same binder object, not an equal one, so each bind must
        // return the static authenticator's binder.
        assertSame(GallatorAccountAuthenticatorService.authenticator.getIBinder(), binder);
    }
}
