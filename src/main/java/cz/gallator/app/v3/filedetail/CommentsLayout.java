/*
 * Loads a file's comments page by page into its inflated layout. loadComments sends a request for
 * the file slug's comment-list path, using the current paging offset and limit, with retries off.
 * The callback reports back through the CommentsListener interface. onScrollEnd runs when the
 * scroll view reaches its end; while no load is in progress and more comments remain, it advances
 * the offset by one page and loads again.
 */
package cz.gallator.app.v3.filedetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.infiniteloading.EndlessScrollView;

import api.PageInfo;
import api.PageRequest;

import billing.RequestHelper;

import model.CommentList;
import model.FileDetail;
import model.PagedResponse;

import network.CommentsListener;

import requests.ApiCall;

import services.ApiProvider;
import services.CommentListCallback;
import services.FileApi;

public class CommentsLayout extends LinearLayout implements EndlessScrollView.OnScrollEndListener, CommentsListener {

    public ViewGroup container;
    public CommentList commentList;
    public View loadingView;
    public FileDetail fileDetail;
    /**
     * Paging state shared by every load; only onScrollEnd moves its offset forward.
     */
    public final PageRequest paging = new PageRequest();
    /**
     * Guards against overlapping page loads; onScrollEnd sets it before requesting the next page.
     */
    public boolean loading = false;

    public CommentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.v3_fragment_filedetail_comments, this);
    }

    public void loadComments(FileDetail detail) {
        // With a null file nothing is sent and the previous fileDetail is kept.
        if (detail == null) return;
        this.fileDetail = detail;
        FileApi api = ApiProvider.get(getContext()).fileApi;
        ApiCall request = api.newRequest("file_url_v6", new CommentListCallback(api, this));
        request.queryParams = paging.toParams();
        request.retryOnFailure = false;
        // The file's slug fills the %s of the path format.
        RequestHelper.sendFormatted("%s/comment-list", new Object[] { detail.slug }, request);
    }

    @Override
    public void onScrollEnd() {
        if (loading) return;
        PagedResponse commentList = this.commentList;
        if (commentList == null) return;

        PageInfo response = commentList.pageInfo;
        if (response == null) return;

        // The next offset is computed from the server's reported offset. Example: offset 0, limit
        // 20, total 45 gives next offset 20; offset 40 gives 60, which is not below 45, so loading
        // stops.
        int nextPage = response.offset + paging.limit;
        if (nextPage >= response.total) return;

        paging.offset = nextPage;
        loading = true;
        loadComments(fileDetail);
    }
}
