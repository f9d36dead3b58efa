/*
 * Loads a file's comments page by page into its inflated layout. loadComments sends a request for
 * the file slug's comment-list path, using the current paging offset and limit, with retries off.
 * The callback reports back through the CommentsListener interface. onBottomReached runs when the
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

import api.request.BatchTransferRequest;
import api.request.Request;

import app.api.model.CommentList;
import app.api.model.FileListItem;
import app.api.model.BaseResponse;

import network.CommentsListener;

import app.http.BaseRequest;

import api.ContextApi;
import services.CommentListCallback;
import api.FileListApi;

public class CommentsLayout extends LinearLayout implements EndlessScrollView.OnBottomReachedListener, CommentsListener {

    public ViewGroup container;
    public CommentList commentList;
    public View loadingView;
    public FileListItem fileDetail;
    /**
     * Paging state shared by every load; only onBottomReached moves its offset forward.
     */
    public final Request paging = new Request();
    /**
     * Guards against overlapping page loads; onBottomReached sets it before requesting the next page.
     */
    public boolean loading = false;

    public CommentsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.v3_fragment_filedetail_comments, this);
        container = (ViewGroup) findViewById(R.id.comments_container);
        loadingView = findViewById(R.id.loading);
    }

    public void loadComments(FileListItem detail) {
        // With a null file nothing is sent and the previous fileDetail is kept.
        if (detail == null) return;
        this.fileDetail = detail;
        FileListApi api = ContextApi.fromContext(getContext()).fileApi;
        BaseRequest request = api.newRequest("file_url_v6", new CommentListCallback(api, this));
        request.params = paging.toParams();
        request.refreshOnUnauthorized = false;
        // The file's slug fills the %s of the path format.
        request.setPath(String.format("%s/comment-list", detail.slug));
        request.executeAsync();
    }

    @Override
    public void onBottomReached() {
        if (loading) return;
        BaseResponse commentList = this.commentList;
        if (commentList == null) return;

        BatchTransferRequest response = (BatchTransferRequest) commentList.payload;
        if (response == null) return;

        // The next offset is computed from the server's reported offset. Example: offset 0, limit
        // 20, total 45 gives next offset 20; offset 40 gives 60, which is not below 45, so loading
        // stops.
        int nextPage = response.offset + paging.limit;
        if (nextPage >= response.itemsCount) return;

        paging.offset = nextPage;
        loading = true;
        loadComments(fileDetail);
    }
}
