/*
 * Shows the user's messages in a RecyclerView as a flat list of section headers and message rows,
 * kept in a rows list that the adapter reads directly. On creation it takes the unread and read
 * messages already loaded by the shared MessageStore, or registers itself as a listener if the
 * store is still loading. A swipe to refresh clears the rows and asks the store to load again.
 * Tapping an unread message sends a PATCH request to mark it on the server, and start launches the
 * screen.
 */
package cz.gallator.app.messages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithNavigationDrawer;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;

import e.f.a.c.b0.p;

import shared.app.core.messages.MessageStore;
import shared.app.core.messages.MessagesAdapter;
import shared.app.core.messages.MessagesRefreshListener;
import shared.app.core.network.api.ApiClient;
import shared.app.core.network.api.MarkReadHandler;
import shared.app.core.network.api.UserApi;
import shared.app.core.network.api.data.ApiError;
import shared.app.core.network.api.listener.MessageUpdateListener;
import shared.app.core.network.api.listener.MessagesListener;
import shared.app.core.network.api.model.Message;
import shared.app.core.network.request.PresetLoader;

import java.util.ArrayList;
import java.util.List;

public class MessagesActivity extends ActivityWithNavigationDrawer implements MessagesListener {
    /**
     * The same list is handed to the adapter; onMessagesLoaded only appends, so it must be cleared
     * before a reload to avoid duplicate rows.
     */
    public final List<Object> rows = new ArrayList<>();
    public MessagesAdapter adapter;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    public e.d.a.c_2 skeleton;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_messages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        recyclerView = findViewById(R.id.recyclerView);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        swipeRefresh.setOnRefreshListener(() -> {
            // Clearing before load keeps a reload from doubling the list, since onMessagesLoaded
            // never clears it.
            rows.clear();
            if (skeleton != null) {
                skeleton.b();
            }
            MessageStore store = MessageStore.getInstance(this);
            store.listeners.add(new MessagesRefreshListener(this));
            store.load(this);
        });
        adapter = new MessagesAdapter(this, rows) {
            @Override
            public void onMessageClicked(Message item) {
                // Messages already marked read send no request.
                if (item.read) {
                    return;
                }
                UserApi userApi = ApiClient.getInstance(MessagesActivity.this).userApi;
                String messageId = item.id;
                // Both callbacks are empty, so this screen does not show the result of the
                // mark-read request.
                MessageUpdateListener listener = new MessageUpdateListener() {
                    @Override
                    public void onUpdated(Message message) {
                    }

                    @Override
                    public void onError(ApiError error) {
                    }
                };
                // Without a signed-in user, no request is sent.
                if (userApi.getUser() == null) {
                    ApiError.fromCode(602);
                } else {
                    // PATCH the message on the server
                    PresetLoader request = userApi.createRequest("user_url_v5", new MarkReadHandler(userApi, listener));
                    // The request is not cached and shows no error UI; its URL is the API base
                    // URL, then /message/, then the message id.
                    request.cacheable = false;
                    request.method = "PATCH";
                    request.setUrl(String.format("%s/message/%s", userApi.getBaseUrl(), messageId));
                    request.showErrors = false;
                    request.execute();
                }
            }
        };

        SafeLinearLayoutManager llm = new SafeLinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        skeleton = p.a(
                recyclerView,
                R.layout.activity_messages_row_skeleton,
                12);
        if (skeleton != null) {
            skeleton.b();
        }

        MessageStore loader = MessageStore.getInstance(this);
        // If the store has finished loading, its current lists appear at once; otherwise this
        // activity waits for the store to call onMessagesLoaded.
        if (!loader.loading) {
            onMessagesLoaded(loader.unread, loader.read);
        } else {
            loader.listeners.add(this);
        }
    }

    @Override
    public void onError(ApiError result) {
    }

    @Override
    public void onMessagesLoaded(List<Message> unread, List<Message> read) {
        // Rows go in this order: unread header, unread messages, read header, read messages, and a
        // header is added only for a non-empty group; for example, 2 unread and 0 read give 3
        // rows, one header and two messages.
        if (unread.size() > 0) {
            rows.add(new MessagesAdapter.Header(R.string.string_unread_messages));
        }

        for (Message item : unread) {
            rows.add(new MessagesAdapter.MessageRow(item));
        }

        if (read.size() > 0) {
            rows.add(new MessagesAdapter.Header(R.string.read_messages));
        }

        for (Message item : read) {
            rows.add(new MessagesAdapter.MessageRow(item));
        }

        p.a(adapter, recyclerView);
    }

    public static void start(Context context) {
        // A null context is ignored instead of failing.
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, MessagesActivity.class);
        context.startActivity(intent);
    }
}
