package refresh;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.messages.MessagesCache;
import app.messages.MessagesFragment;
import app.messages.RefreshCallback;

/**
 * Pull to refresh of the messages screen: drops the shown messages and loads them again; the
 * callback stops the spinner when the list arrives. The callback is kept here because the cache
 * holds its listeners weakly.
 */
public final class MenuSelectListener implements SwipeRefreshLayout.OnRefreshListener {
    public final MessagesFragment fragment;
    public RefreshCallback refreshCallback;

    public MenuSelectListener(MessagesFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRefresh() {
        MessagesCache cache = MessagesCache.get(fragment.getContext());
        fragment.items.clear();
        fragment.adapter.notifyDataSetChanged();
        refreshCallback = new RefreshCallback(fragment);
        cache.listeners.add(refreshCallback);
        cache.load(fragment.getContext());
    }
}
