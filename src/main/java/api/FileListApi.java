/*
 * Builds and sends asynchronous JSON requests for folder listings, folder moves and trashing, item
 * moves and trashing, and file votes. Each reply becomes a model object for the caller's callback.
 * Several methods check a precondition first, such as login, a target folder or a non-empty item
 * list. When the check fails they report an ApiException code through the callback and send
 * nothing. Most requests come from newRequest with a config key, get their method, path, content
 * type and body set, and are fired with executeAsync, so results always arrive later on the
 * callback.
 */
package api;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import api.request.BaseDeleteRequest;
import api.request.DeleteRequest;
import api.request.DepthSearchRequest;
import api.request.FolderRequest;
import api.request.ItemList;
import api.request.SlugListRequest;
import api.request.MoveRequest;
import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.api.model.FileListResponse;
import app.api.model.FolderInfo;
import app.api.model.FolderResponse;
import app.http.BaseRequest;
import app.http.JsonApiRequest;
import api.JsonArrayCallback;
import callbacks.JsonCallback;
import callbacks.ResultCallback;
import callbacks.StatusCallback;

/** Wraps API calls related to the files listing. */
public class FileListApi extends CaptchaAwareApi {

    /**
     * Fetches one page of the files in request.folderSlug with a GET whose query parameters come
     * from request.toParams(). When not logged in, a non-null callback gets error 602 and no
     * request is sent. A reply that FileListResponse cannot parse is reported as error 607. Every
     * callback use is null-checked, so a null callback just discards the result.
     */
    public void loadFolderFiles(FolderRequest request, boolean recursive,
            ResultCallback<FileListResponse> callback) {
        if (!isLoggedIn()) {
            if (callback != null) {
                callback.onFailure(null, ApiException.fromCode(602));
            }
            return;
        }

        JsonApiRequest urlRequest = newRequest("user_url_v7",
                new JsonCallback() {
                    @Override
                    public void onSuccess(HttpRequestBase request, Object data, int rc,
                            HttpResponse res) {
                        // The reply data is cast to JSONObject, so a reply of any other type
                        // throws here instead of reaching the callback.
                        JSONObject json = (JSONObject) data;
                        FileListResponse response = new FileListResponse();
                        if (response.parseResponse(json)) {
                            if (callback != null) {
                                callback.onSuccess(response, rc);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(null, ApiException.fromCode(607));
                            }
                        }
                    }

                    @Override
                    public void onFailure(int rc, Object data) {
                        // Failure data is cast to ApiException and forwarded with a null response
                        // object.
                        ApiException error = (ApiException) data;
                        if (callback != null) {
                            callback.onFailure(null, error);
                        }
                    }
                }
        );

        urlRequest.method = "GET";
        urlRequest.params = request.toParams();
        urlRequest.encodeParams = false;
        // Joins the base URL and the folder slug; a slug "abc" gives base/folder/abc/file-list.
        urlRequest.setPath(
                String.format("%s/folder/%s/file-list", getBaseUrl(), request.folderSlug));
        urlRequest.executeAsync();
    }

    /**
     * Fetches a folder (request.owner is its slug) with a page of its subfolders. Without
     * authorization the callback gets error 602 and no request is sent.
     */
    public void listFolders(DepthSearchRequest request, final ResultCallback<FolderResponse> callback) {
        if (!isLoggedIn()) {
            callback.onFailure(null, ApiException.fromCode(602));
            return;
        }
        JsonApiRequest urlRequest = newRequest("user_url_v7", new JsonCallback() {
            @Override
            public void onSuccess(HttpRequestBase request, Object data, int rc, HttpResponse res) {
                FolderResponse response = new FolderResponse();
                // A parse failure becomes error 607, the same code loadFolderFiles uses.
                if (response.parseResponse((JSONObject) data)) {
                    callback.onSuccess(response, rc);
                } else {
                    callback.onFailure(null, ApiException.fromCode(607));
                }
            }

            @Override
            public void onFailure(int rc, Object data) {
                callback.onFailure(null, (ApiException) data);
            }
        });
        urlRequest.params = request.toParams();
        urlRequest.encodeParams = false;
        urlRequest.setPath(String.format("%s/folder/%s", getBaseUrl(), request.owner));
        urlRequest.executeAsync();
    }

    /** Moves folders (request.items, their slugs) under request.url, the target folder's slug. */
    public void moveFolders(ItemList request, StatusCallback callback) {
        sendFolderList("PATCH", request.toJson(), callback);
    }

    /** Moves folders, given by their slugs, to the trash. */
    public void deleteFolders(SlugListRequest request, StatusCallback callback) {
        sendFolderList("DELETE", request.toJson(), callback);
    }

    /**
     * Shared by moveFolders and deleteFolders. Both send a JSON body to base/folder-list and
     * differ only in the HTTP verb, PATCH or DELETE. The reply goes through DeleteStatusCallback,
     * which is given this api and the caller's StatusCallback.
     */
    private void sendFolderList(String method, JSONObject body, StatusCallback callback) {
        BaseRequest urlRequest = newRequest("user_url_v6", new DeleteStatusCallback(this, callback));
        urlRequest.method = method;
        urlRequest.contentType = "application/json";
        urlRequest.encodeParams = false;
        urlRequest.setPath(String.format("%s/folder-list", getBaseUrl()));
        urlRequest.setBody(body);
        urlRequest.executeAsync();
    }

    /**
     * Moves files and folder to target folder
     *
     * @param items  items to be moved
     * @param folder target folder
     */
    public void moveItemsToFolder(final List<FileListItem> items, final FolderInfo folder,
            final ResultCallback<List<FileListItem>> callback) {
        // A null target fails at once with error 600. The items list itself is not checked, so an
        // empty list reaches updateItems and fails there with 617.
        if (folder == null) {
            callback.onFailure(null, ApiException.fromCode(600));
            return;
        }

        final MoveRequest request = new MoveRequest();
        request.folderSlug = folder.slug;
        // Every item, folder or file, is added to request.slugs by slug.
        for (FileListItem item : items) {
            request.slugs.add(item.slug);
        }

        updateItems(request, callback);
    }

    /**
     * Moves all items to trash
     */
    public void deleteItems(final List<FileListItem> items, final StatusCallback callback) {
        // Slugs are collected before anything else. An empty item list fails with 617 before any
        // request is built.
        final BaseDeleteRequest request = new DeleteRequest();
        for (FileListItem item : items) {
            request.slugs.add(item.slug);
        }
        if (request.slugs.isEmpty()) {
            if (callback != null) {
                callback.onFailure(ApiException.fromCode(617));
            }
            return;
        }

        // Marks every passed item inTrash only after the server reports success, so on failure the
        // local items keep their previous state.
        StatusCallback wrapper = new StatusCallback() {
            @Override
            public void onSuccess(int rc) {
                for (FileListItem item : items) {
                    item.inTrash = true;
                }
                if (callback != null) {
                    callback.onSuccess(rc);
                }
            }

            @Override
            public void onFailure(ApiException error) {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };

        // Unlike the folder calls, this uses the file_list_url_v5 key and sets encodedPath to
        // "private" instead of calling setPath.
        BaseRequest urlRequest = newRequest(
                "file_list_url_v5",
                new DeleteStatusCallback(this, wrapper)
        );
        urlRequest.method = "DELETE";
        urlRequest.encodeParams = false;
        urlRequest.encodedPath = "private";
        urlRequest.setBody(request.toJson());
        urlRequest.executeAsync();
    }

    /**
     * Sends the MoveRequest as a JSON PATCH and returns the items the server sends back. Either
     * slugs or upload tokens are enough to send it.
     */
    public void updateItems(final MoveRequest request,
            final ResultCallback<List<FileListItem>> callback) {

        // An empty request, with no slugs nor upload tokens, fails with 617 before any network call.
        if (request.slugs.isEmpty() && request.uploadTokens.isEmpty()) {
            if (callback != null) {
                callback.onFailure(null, ApiException.fromCode(617));
            }
            return;
        }
        JsonCallback urlCallback = new JsonCallback() {
            @Override
            public void onSuccess(HttpRequestBase request, Object data, int rc,
                    HttpResponse res) {
                // The reply is cast to a JSON array. Entries that FileListItem cannot parse are
                // skipped, so the list can be shorter than the array; three entries with one
                // unparseable gives a list of two.
                JSONArray array = (JSONArray) data;

                List<FileListItem> folders = new ArrayList<>();

                for (int i = 0; i < array.length(); i++) {
                    FileListItem item = new FileListItem();
                    if (item.parseFromJson(array.optJSONObject(i))) {
                        folders.add(item);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(folders, rc);
                }
            }

            @Override
            public void onFailure(int rc, Object data) {
                ApiException error = (ApiException) data;
                if (callback != null) {
                    callback.onFailure(null, error);
                }
            }
        };
        // Built directly instead of through newRequest. urlCallback is wrapped first in
        // CaptchaResultHandler and then in JsonArrayCallback, and both wrappers are given this
        // api.
        BaseRequest urlRequest = new JsonApiRequest(
                "private_file_list_url",
                getContext(),
                new JsonArrayCallback(
                        this,
                        new CaptchaResultHandler(this, urlCallback)));
        urlRequest.method = "PATCH";
        urlRequest.contentType = "application/json";
        urlRequest.setBody(request.toJson());
        urlRequest.executeAsync();
    }

    public FileListApi(ApiConfig config) {
        super(config);
    }

    /** Votes for a file (1 up, -1 down); the callback gets the change of its like count. */
    public void vote(VoteRequest vote, final ResultCallback<model.VoteResult> callback) {
        // Posts a body {"vote": n} and reads the reply's change field into VoteResult.change.
        // optInt gives 0 when the field is missing. The callback is not null-checked.
        BaseRequest request = newRequest("file_url_v5", new JsonCallback() {
            @Override
            public void onSuccess(HttpRequestBase request, Object json, int responseCode, HttpResponse response) {
                model.VoteResult result = new model.VoteResult();
                result.change = ((JSONObject) json).optInt("change");
                callback.onSuccess(result, responseCode);
            }

            @Override
            public void onFailure(int responseCode, Object error) {
                callback.onFailure(null, (ApiException) error);
            }
        });
        request.method = "POST";
        request.contentType = "application/json";
        request.encodeParams = false;
        // The path is only the slug followed by /vote, with no getBaseUrl() prefix, unlike the
        // folder calls.
        request.setPath(String.format("%s/vote", vote.fileSlug));
        JSONObject body = new JSONObject();
        try {
            body.put("vote", vote.vote);
        } catch (org.json.JSONException ignored) {
        }
        request.setBody(body);
        request.executeAsync();
    }
}
