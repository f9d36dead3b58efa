/*
 * Takes a list of trashed files out of the trash with one POST that carries their slugs. On
 * success each file is marked as no longer in the trash and the task finishes. On failure it shows
 * an error snackbar and calls onRestoreFailed, which a subclass such as the one in
 * RestoreBatchTask overrides to clean up.
 */
package app.fileops;

import android.app.Activity;

import api.FileListApi;
import api.DeleteStatusCallback;
import api.ContextApi;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.http.BaseRequest;
import app.ui.SnackbarUtils;

import callbacks.StatusCallback;

import cz.gallator.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestoreFilesTask extends ActivityTask<Void> {

    public final List<FileListItem> files;

    public RestoreFilesTask(Activity activity, List<FileListItem> files, ActivityTask.ResultCallback<Void> callback) {
        super(activity, callback);
        this.files = files;
    }

    public void restoreFromTrash() {
        // Slugs follow the order of files; duplicates are sent as they are.
        List<String> slugs = new ArrayList<>();
        for (FileListItem file : files) {
            slugs.add(file.slug);
        }
        FileListApi api = ContextApi.fromContext(getActivity()).fileListApi;
        StatusCallback callback = new StatusCallback() {

            @Override
            public void onSuccess(int status) {
                for (FileListItem file : files) {
                    // Local items are updated only after the server reports success.
                    file.inTrash = false;
                }
                finish(null);
            }

            @Override
            public void onFailure(ApiException ex) {
                // On failure the task does not finish; a batch closes its dialog in onRestoreFailed.
                SnackbarUtils.showErrorSnackbarRes(getActivity(), R.string.unable_to_restore_files_from_trash);
                onRestoreFailed();
            }
        };
        BaseRequest request = api.createRequest("file_url_v5", new DeleteStatusCallback(api, callback));
        request.method = "POST";
        request.refreshOnUnauthorized = false;
        request.encodedPath = "private/trash-restore/file-list";
        JSONArray array = new JSONArray();
        for (String slug : slugs) {
            array.put(slug);
        }
        // For two files with slugs a and b the body is {"slugs":["a","b"]}; an empty list sends an
        // empty array.
        JSONObject body = new JSONObject();
        try {
            body.putOpt("slugs", array);
        } catch (JSONException e) {
            // A JSON error is only printed, and the request is still sent.
            e.printStackTrace();
        }
        request.setBody(body);
        request.executeAsync();
    }

    /** Called after a failed restore; does nothing by default. */
    public void onRestoreFailed() {
    }

    @Override
    public boolean isUiTask() {
        return true;
    }
}
