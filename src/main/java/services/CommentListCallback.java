/*
 * Handles a comment-list response for the layout that asked for it. On success it parses the JSON
 * into a comment list, keeps that list on the layout, appends one inflated row per comment, then
 * clears the layout's loading flag and hides its spinner. A failure only does the last two steps.
 * The listener must be a CommentsLayout, or the cast throws.
 */
package services;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import api.FileListApi;
import app.api.model.Comment;
import app.api.model.CommentList;
import callbacks.JsonCallback;
import cz.gallator.app.R;
import cz.gallator.app.v3.filedetail.CommentRow;
import cz.gallator.app.v3.filedetail.CommentsLayout;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import network.CommentsListener;

import org.json.JSONObject;

/** Adds one page of a file's comments to the comments layout as rows. */
public class CommentListCallback extends JsonCallback {
    public final CommentsListener listener;

    /**
     * The api argument is not kept.
     */
    public CommentListCallback(FileListApi api, CommentsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response) {
        CommentsLayout layout = (CommentsLayout) listener;
        CommentList list = new CommentList();
        list.parseResponse((JSONObject) json);
        // The stored list is replaced, while rows are appended without clearing the container, so
        // rows already shown remain.
        layout.commentList = list;
        for (Comment comment : list.comments) {
            // Inflating against the container without attaching gives the row the container's
            // layout params; the row is added explicitly below. The layout's context must be an
            // Activity for the cast in bindComment.
            CommentRow row = (CommentRow) LayoutInflater.from(layout.getContext()).inflate(R.layout.v3_fragment_filedetail_comment_row, layout.container, false);
            row.bindComment((Activity) layout.getContext(), comment);
            layout.container.addView(row);
        }
        layout.loading = false;
        layout.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onFailure(int responseCode, Object error) {
        CommentsLayout layout = (CommentsLayout) listener;
        layout.loading = false;
        layout.loadingView.setVisibility(View.GONE);
    }
}
