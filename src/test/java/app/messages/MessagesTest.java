/*
 * Covers the messages inbox opened from settings: two seeded messages, one already read, must show
 * in two sections with headers, opening the unread one must send a PATCH that marks it read, and a
 * failed refresh must show the empty view.
 */
package app.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.gallator.app.R;
import cz.gallator.app.v3.homepage.HomepageActivityV3;
import testing.AppTest;
import testing.TestApp;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {

    /**
     * Header rows are bare TextViews; message rows hold their text in a child with id message.
     */
    private static String text(RecyclerView list, int row) {
        View v = list.getLayoutManager().findViewByPosition(row);
        return v instanceof TextView ? ((TextView) v).getText().toString() : ((TextView) v.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void theInboxShowsUnreadThenReadMessagesAndOpeningOneMarksItRead() {
        server.addMessage("alice", "Old news", "Seen already.");
        // Marks the first seeded message read before the second is added, so each section gets
        // one.
        server.messages("alice").get(0).read = true;
        String fresh = server.addMessage("alice", "Welcome", "Your plan is active.");

        HomepageActivityV3 home = TestApp.openSettings(app, server, "alice");
        home.findViewById(R.id.messages).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MessagesFragment messages = (MessagesFragment) home.getCurrentFragment();
        // Four items: the unread header, the unread message, the read header, the read message.
        TestApp.await(() -> messages.items.size() == 4);
        RecyclerView list = messages.recyclerView;
        // A RecyclerView only creates rows during layout, so it is measured and laid out by hand
        // at 480 by 1600 before rows are looked up.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);

        assertEquals(app.getString(R.string.string_unread_messages), text(list, 0));
        assertTrue(text(list, 1).contains("Your plan is active."));
        assertEquals(app.getString(R.string.read_messages), text(list, 2));
        assertTrue(text(list, 3).contains("Seen already."));
        assertEquals(View.GONE, messages.emptyView.getVisibility());

        list.getLayoutManager().findViewByPosition(1).performClick();
        TestApp.await(() -> server.messages("alice").stream().allMatch(m -> m.read));
        assertTrue(server.requestLog().stream().anyMatch(r -> r.method().equals("PATCH") && r.path().endsWith("/message/" + fresh)));


        // With the server stopped the refresh fails, which should clear the spinner and reveal the
        // empty view.
        server.stop();
        messages.swipeRefresh.setRefreshing(true);
        new refresh.MenuSelectListener(messages).onRefresh();
        TestApp.await(() -> !messages.swipeRefresh.isRefreshing());
        assertEquals(View.VISIBLE, messages.emptyView.getVisibility());
    }
}
