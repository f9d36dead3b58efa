/*
 * Shows the user's messages as an unread section followed by a read section, using MessagesAdapter
 * over the fragment's own items list. The list starts under a 12-row loading skeleton. Data comes
 * from MessagesCache, read at once when no load is running, or delivered later after the fragment
 * registers as a listener. onLoaded rebuilds the rows and swaps the skeleton for the real list.
 * The adapter subclass sends a PATCH marking a message read whenever an unread one is expanded.
 */
package app.messages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.ContextApi;
import api.MessageResponseHandler;
import api.UserService;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;
import cz.gallator.app.v3.view.NothingHereView;

import app.filelist.BaseGallatorFragment;

import app.http.BaseRequest;

import java.util.ArrayList;
import java.util.List;

import listeners.MessagesListener;

import app.api.model.ApiException;
import app.api.model.Comment;

import refresh.MenuSelectListener;

import com.faltenreich.skeletonlayout.Skeleton;
import com.faltenreich.skeletonlayout.SkeletonLayoutUtils;

public class MessagesFragment extends BaseGallatorFragment implements MessagesListener {
    /**
     * The same list instance goes to the adapter, so clearing and refilling it here changes what
     * the recycler shows.
     */
    public final List<Object> items = new ArrayList<>();
    public NothingHereView emptyView;
    public RecyclerView recyclerView;
    public MessagesAdapter adapter;
    public Skeleton loadingSkeleton;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public String getAnalyticsName() {
        return "messages";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v3_fragment_messages, container, false);

        setupToolbar((Toolbar) view.findViewById(R.id.toolbar));
        setBackArrowVisible(true);
        setTitleResource(R.string.messages);

        this.recyclerView = view.findViewById(R.id.recycler);
        this.swipeRefresh = view.findViewById(R.id.swiperefresh);
        this.emptyView = view.findViewById(R.id.nothing_here);
        this.emptyView.setText(R.string.no_messages);

        // Pull-to-refresh is handed to a MenuSelectListener built with this fragment.
        this.swipeRefresh.setOnRefreshListener(new MenuSelectListener(this));

        Context ctx = getContext();

        this.adapter = new MessagesAdapter(ctx, this.items) {
            @Override
            void onMessageExpanded(Comment message) {
                // mark an unread message as read on the server
                if (!message.read) {
                    UserService userService = ContextApi.fromContext(getContext()).userService;
                    String messageId = message.id;
                    MessageReadListener listener = new MessageReadListener(this);
                    // signed out: nothing is sent
                    if (userService.getUser() != null) {
                        // The request is built on the "user_url_v5" key; for id 42 the path is the
                        // service base URL followed by /message/42, sent as PATCH without
                        // parameter encoding.
                        BaseRequest request = userService.createRequest("user_url_v5",
                                new MessageResponseHandler(userService, listener));
                        request.method = "PATCH";
                        request.encodeParams = false;
                        request.setPath(String.format("%s/message/%s", userService.getBaseUrl(), messageId));
                        // Runs asynchronously, so expanding the row does not wait for the server.
                        request.executeAsync();
                    }
                }
            }
        };

        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(ctx);
        this.recyclerView.setLayoutManager(layoutManager);
        this.recyclerView.setAdapter(this.adapter);

        // Twelve placeholder rows from the skeleton layout cover the recycler until showOriginal
        // is called.
        this.loadingSkeleton = SkeletonLayoutUtils.applySkeleton(this.recyclerView, R.layout.v3_fragment_messages_row_skeleton, 12);
        this.loadingSkeleton.showSkeleton();

        MessagesCache cache = MessagesCache.get(ctx);
        // When no load is running the cache's current lists are used at once; they are empty if
        // nothing has loaded yet, so the empty view shows.
        if (!cache.loading) {
            onLoaded(cache.unreadMessages, cache.readMessages);
        } else {
            // The cache holds this fragment weakly and forgets it after one callback.
            cache.listeners.add(this);
        }

        return view;
    }

    @Override
    public void onLoaded(List<Comment> unread, List<Comment> read) {
        // Example: 2 unread and 0 read give [unread header, message, message], with no read
        // header.
        this.items.clear();
        if (unread.size() > 0) {
            this.items.add(new MessagesAdapter.HeaderItem(R.string.string_unread_messages));
        }
        for (Comment item : unread) {
            this.items.add(new MessagesAdapter.MessageItem(item));
        }
        if (read.size() > 0) {
            this.items.add(new MessagesAdapter.HeaderItem(R.string.read_messages));
        }
        for (Comment item : read) {
            this.items.add(new MessagesAdapter.MessageItem(item));
        }

        // puts the message adapter back in place of the skeleton, showing the new rows
        this.loadingSkeleton.showOriginal();

        // Counts messages only, so headers never keep the empty view hidden.
        int count = unread.size() + read.size();
        this.emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onError(ApiException error) {
        // Rows from an earlier load stay on screen; the empty view shows only when there are none.
        this.loadingSkeleton.showOriginal();
        this.emptyView.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
    }


}
