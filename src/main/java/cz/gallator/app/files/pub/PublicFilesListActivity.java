/*
 * Shows public file search results and routes every way of changing the search through the
 * NotificationCenter's shared SearchRequest: the launch intent, the advanced search result, the
 * filter inputs, the clear-filters button and paging all end in nc.search with that activity.
 * Results arrive through showResults, which appends to fileItems and builds the adapter on the
 * first page. performSearch clears the list for offset 0 and reports errors through refresh. The
 * ignoreNextSearch flag, set before programmatic searches, makes the next filter callback a no-op.
 * intentHandled makes sure the intent's search is applied once, either in onCreate or in
 * onDataEvent.
 */
package cz.gallator.app.files.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import cz.gallator.app.R;
import cz.gallator.app.files.AbstractGallatorFilesListActivity;
import cz.gallator.app.files.search.AdvancedSearchActivity;
import cz.gallator.app.files.search.v2.BottomSearchInputs;
import cz.gallator.app.files.search.v2.SearchEditTextWithButton;

import e.f.a.c.b0.p;

import f.b.a.UserSession;
import f.b.a.d0.CheckedItemsUtil;
import f.b.a.r.Analytics;
import f.b.a.r.f.a.AnalyticsEvent;
import f.b.a.u.FileEntry;
import f.b.a.u.FileListAdapter;
import f.b.a.u.s.PublicFileListAdapter;
import f.b.a.u.t.LoadMoreListener;
import f.b.a.u.t.NotificationCenter;
import f.b.a.v.Account;
import f.b.a.y.c.ApiClient;
import f.b.a.y.c.b0.ApiCallback;
import f.b.a.y.c.c0.SearchResult;
import f.b.a.y.c.d0.ApiError;
import f.b.a.y.c.d0.SearchRequest;

import java.util.ArrayList;
import java.util.List;

public class PublicFilesListActivity extends AbstractGallatorFilesListActivity implements LoadMoreListener {

    /**
     * Accumulates every loaded page; the same list instance is given to the adapter, so later
     * pages are appended here and the adapter is only notified.
     */
    public List<FileEntry> fileItems = new ArrayList<>();
    /**
     * True once the launch intent's search has been applied; it also keeps the loading indicator
     * visible in performSearch until then.
     */
    public boolean intentHandled = false;
    /**
     * Set when the activity object is created and on each stale-resume refresh; onResume compares
     * it against a 10 minute limit.
     */
    public long lastResumeTime = System.currentTimeMillis();
    public Button clearFiltersButton;
    /**
     * Set before a search started from code; the filter callback consumes it once and returns
     * without searching.
     */
    public boolean ignoreNextSearch = false;

    public final boolean hasNoItems() {
        return fileItems.size() < 1;
    }

    /**
     * Error path: with nothing loaded it shows the empty view with count -1, which updateEmptyView
     * treats as empty (count <= 0); with items loaded they stay visible and only the loading
     * indicator is hidden.
     */
    public void refresh() {
        if (hasNoItems())
            updateEmptyView(false, -1);
        setLoadingVisible(false);
    }

    /**
     * Acts only when the list is empty, stopping load-more on any existing adapter and showing the
     * loading state; with items loaded nothing changes.
     */
    public void updateLoadingState() {
        if (!(hasNoItems()))
            return;
        FileListAdapter adapter = getAdapter();
        if (adapter != null)
            adapter.hasMore = false;
        setLoading(true);
    }

    /**
     * An offset below 1 starts a new search: the list and adapter items are cleared before the
     * request is sent. Loading visibility then depends on the caller, e.g. isInitial with offset 0
     * hides it, isInitial with offset 20 shows it, and a non-initial offset 0 shows it only while
     * intentHandled is still false.
     */
    public void performSearch(SearchRequest request, boolean isInitial) {
        boolean newSearch = false;
        if (request.offset < 1) {
            newSearch = true;
            fileItems.clear();
            clearItems();
            if (selectedFilter != null) {
                selectedFilter.select(1);
            }
        }
        updateLoadingState();

        // Only the error callback is overridden here; on failure refresh resets the empty view and
        // loading indicator.
        ApiClient.from(this).searchApi.search(request, new ApiCallback() {
            @Override
            public void onError(ApiError error) {
                refresh();
            }
        });
        if (isInitial) {
            setLoadingVisible(!newSearch);
        } else {
            setLoadingVisible(request.offset > 0 || !(intentHandled));
        }
    }

    /**
     * Reads the "searchRequest" extra set by launch and hands it to the notification center; a
     * null intent or missing center does nothing.
     */
    public final void applySearchFromIntent(final Intent intent) {
        if (intent == null)
            return;
        NotificationCenter nc = NotificationCenter.from((Context) this);
        if (nc != null) {
            nc.search(this, intent.<SearchRequest>getParcelableExtra("searchRequest"));
        }
    }

    // search loadMorelistener
    @Override
    public void loadNextPage(int offset) {
        // The offset argument is ignored; the shared request is advanced in place by its page
        // size, e.g. offset 40 with pageSize 20 becomes 60. A page size of 0 leaves the offset
        // unchanged, and the method returns instead of requesting the same page again.
        NotificationCenter nc = NotificationCenter.from((Context) this);
        if (nc != null) {
            SearchRequest request = nc.searchRequest;
            int newOffset = request.offset + request.pageSize;
            if (request.offset == newOffset)
                return;
            request.offset = newOffset;
            nc.search(this, request);
        }
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 28 and the "request" extra match AdvancedSearchActivity.launch and its
        // search button.
        if (requestCode == 28 && resultCode == Activity.RESULT_OK && data != null) {
            SearchRequest newSearchRequest = data.getParcelableExtra("request");
            if (newSearchRequest != null) {
                // perform new search from edited search request
                NotificationCenter nc = NotificationCenter.from((Context) this);
                if (nc != null) {
                    // Flag set before the new request is stored, bound and searched, so the filter
                    // callback that follows swallows one call instead of starting a second search.
                    ignoreNextSearch = true;
                    nc.searchRequest = newSearchRequest;
                    nc.bind(this);
                    nc.search(this, nc.searchRequest);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserSession session = UserSession.get(this);
        // Only signed-in non-guest sessions apply the intent here; otherwise onDataEvent applies
        // it later, with intentHandled preventing a second run.
        if (session != null && !session.guest && !intentHandled) {
            applySearchFromIntent(getIntent());
            intentHandled = true;
        }
        clearFiltersButton = (Button) findViewById(R.id.clear_filters);
        // Starts hidden; updateEmptyView shows it only for an empty result on a filtered search.
        clearFiltersButton.setVisibility(View.GONE);
        clearFiltersButton.setOnClickListener(v -> {
            ignoreNextSearch = true;
            NotificationCenter nc = NotificationCenter.from((Context) this);
            if (nc == null)
                return;
            // Filters are cleared on the shared request in place and the same object is searched
            // again, with the filter callback suppressed once.
            nc.searchRequest.clearFilters();
            nc.search(this, nc.searchRequest);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_files_list, menu);
        boolean result = super.onCreateOptionsMenu(menu);
        if (actionBar != null)
            actionBar.e(false);
        return result;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        applySearchFromIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 10 * 60 * 1000 = 600000 ms; after a longer gap since the last refresh the intent's
        // search is run again and the timer restarts. Shorter gaps change nothing.
        if ((System.currentTimeMillis() - lastResumeTime) > 10 * 60 * 1000)  {// 10 minut
            lastResumeTime = System.currentTimeMillis();
            applySearchFromIntent(getIntent());
        }
        Analytics.getInstance().logScreen(this, "search");
    }

    @Override
    public void setupContent() {
        setContentView(R.layout.activity_files_list);
    }

    @Override
    public void setupSearchBar(SearchEditTextWithButton searchBar) {
        super.setupSearchBar(searchBar);
        NotificationCenter nc = NotificationCenter.from((Context) this);
        if (nc != null) {
            // Prefills the bar with the query of the shared request so it matches the results
            // shown.
            searchBar.setText(nc.searchRequest.query);
        }
        searchBar.setupSuggestions(this);
    }

    @Override
    public void bindFilters(BottomSearchInputs filterInputs) {
        filterInputs.setFileTypeItems(p.b(this));
        filterInputs.setFileOrderItems(p.a((Context) this));
        filterInputs.setCallback((type, order) -> {
            // Consumes the flag: one callback after a programmatic search is dropped.
            if (ignoreNextSearch) {
                ignoreNextSearch = false;
                return;
            }
            NotificationCenter nc = NotificationCenter.from((Context) this);
            if (nc == null)
                return;
            SearchRequest request = nc.searchRequest;
            request.type = type;
            request.order = order;
            // Resetting the offset to 0 makes the search count as new, so old results are cleared.
            request.offset = 0;
            nc.search(this, request);
        });
        filterInputs.setAdvancedSearchVisible(true);
        filterInputs.setAdvancedSearchButtonClickListener(v -> {
            NotificationCenter nc = NotificationCenter.from((Context) this);
            // Without a notification center the advanced screen starts from an empty request.
            AdvancedSearchActivity.launch(this, nc == null ? new SearchRequest() : nc.searchRequest);
        });
    }

    @Override
    public void updateInputs(SearchRequest request) {
        SearchEditTextWithButton searchBar = getSearchBar();
        if (searchBar != null) {
            searchBar.setText(request.query);
        }
        BottomSearchInputs filterInputs = getFilterInputs();
        if (filterInputs != null) {
            filterInputs.setFileTypeItem(request.type);
            filterInputs.setFileOrderItem(request.order);
            // The advanced filters button is highlighted when any list filter of the request holds
            // at least one entry.
            filterInputs.setAdvancedFiltersButtonFocused(request.extensions.size() > 0 || request.sizes.size() > 0 ||
                    request.dates.size() > 0 || request.qualities.size() > 0 || request.durations.size() > 0 || request.streamTypes.size() > 0);
        }
    }

    @Override
    public void onDataEvent(Account account) {
        // Second chance to apply the intent once account data arrives, for sessions that skipped
        // it in onCreate.
        if (!(intentHandled)) {
            applySearchFromIntent(getIntent());
            intentHandled = true;
        }
    }

    public void showResults(final SearchResult searchResult) {
        FileListAdapter adapter = getAdapter();
        // Emptiness is read before appending, so it tells whether this is the first page.
        boolean noItems = hasNoItems();
        fileItems.addAll(searchResult.items);
        if (noItems) {
            // First page: a new adapter wraps fileItems; clicks open the entry and log its content
            // type and formatted size.
            adapter = new PublicFileListAdapter(this, getItemLayout(), fileItems);
            adapter.itemClickListener = (parent, view, position, item) -> {
                if (item instanceof FileEntry) {
                    FileEntry entry = ((FileEntry) item);
                    openFile(entry, "search");
                    Analytics ga = Analytics.getInstance();
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.put("content_type", entry.contentType);
                    event.put("size", CheckedItemsUtil.formatSize(entry.size));
                    ga.logEvent(this, "search_result_clicked", event);
                }
            };
            setAdapter(adapter);
            // The count passed is the total number of loaded items.
            updateEmptyView(false, fileItems.size());
            setLoadingVisible(false);
        } else {
            setLoadingVisible(false);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
        // Set on every page, so load-more stops once the server reports no more results.
        if (adapter != null)
            adapter.hasMore = searchResult.hasMore;
    }

    @Override
    public void updateEmptyView(boolean connecting, int count) {
        super.updateEmptyView(connecting, count);
        if (emptyText == null)
            return;
        // Counts of 0 or below, including the -1 from refresh, count as empty. The clear-filters
        // button is hidden first and only made visible again in the filtered-empty branch.
        boolean empty = count <= 0;
        if (clearFiltersButton != null)
            clearFiltersButton.setVisibility(View.GONE);
        if (!empty) {
            return;
        }
        NotificationCenter nc = NotificationCenter.from((Context) this);
        if (nc == null)
            return;
        SearchRequest request = nc.searchRequest;
        boolean advancedFilter = !i.c.u.c_2.a(request.order) && !("relevance".equals(request.order));
        // Filters count only when the query passes the same check used for order, and then a type
        // other than "all", an order other than "relevance", or any non-empty list filter makes
        // the empty text mention filters.
        boolean hasFilter = !i.c.u.c_2.a(request.query) &&
                (!("all".equals(request.type)) ||
                advancedFilter ||
                request.extensions.size() > 0 ||
                request.sizes.size() > 0 ||
                request.dates.size() > 0 ||
                request.qualities.size() > 0 ||
                request.durations.size() > 0 ||
                request.streamTypes.size() > 0);
        if (hasFilter) {
            emptyText.setText(R.string.not_found_files_list_with_filters);
            if (clearFiltersButton != null)
                clearFiltersButton.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(R.string.not_found_files_list);
        }
    }



    public static void launch(Activity activity, SearchRequest searchRequest) {
        if (activity == null)
            return;
        Intent intent = new Intent(activity, PublicFilesListActivity.class);
        // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new one; that
        // instance then receives the intent in onNewIntent.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("searchRequest", searchRequest);
        activity.startActivity(intent);
    }
}
