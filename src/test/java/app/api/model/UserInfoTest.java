/*
 * Checks that parsing a reply under the user key updates an existing UserInfo, and how its
 * constructor handles a non-numeric id.
 */
package app.api.model;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {

    @Test
    public void meReplyUpdatesTheUserAndKeepsTheLoginWhenMissing() throws Exception {
        UserInfo user = new UserInfo("7", "alice", "secret", "Alice");

        // The reply has no login, so the one given to the constructor must survive; credit 5 is
        // expected back as 5000.
        user.parseJson(new JSONObject("{\"user\":{\"user_id\":42,\"credit\":5,\"root_folder_slug\":\"r00t\"}}"));

        assertEquals("alice", user.login);
        assertEquals(42, user.userId);
        assertEquals(5000, user.credit);
        assertEquals("r00t", user.rootFolderSlug);
    }

    @Test
    public void aNonNumericIdLeavesTheIdUnknown() {
        assertEquals(-1, new UserInfo("abc", "bob", null, "Bob").userId);
    }
}
