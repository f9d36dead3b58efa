/*
 * Collects every page of a folder's file list by chaining loadFolderFiles calls. Each reply's
 * files are appended to one shared list, and a new PagedListCallback is made for the next page
 * until the offset reaches the total item count. onComplete then receives the whole accumulated
 * list, on success and on failure alike.
 */
package api;

import java.util.function.Consumer;

import java.util.List;

import api.request.BatchTransferRequest;
import api.request.FolderRequest;
import app.api.model.ApiException;
import app.api.model.FileListItem;
import app.api.model.FileListResponse;
import callbacks.ResultCallback;

public class PagedListCallback implements ResultCallback<FileListResponse> {
    public final FileListApi api;

    public final List<FileListItem> items;
    public final FolderRequest request;
    public final boolean recursive;
    public final Consumer<List<FileListItem>> onComplete;

    public PagedListCallback(FileListApi api, List<FileListItem> items, FolderRequest request,
            boolean recursive, Consumer<List<FileListItem>> onComplete) {
        this.api = api;
        this.items = items;
        this.request = request;
        this.recursive = recursive;
        this.onComplete = onComplete;
    }

    @Override
    public void onSuccess(FileListResponse response, int statusCode) {
        if (response.files.size() > 0) {
            items.addAll(response.files);
        }

        // The next offset is this page's offset plus its limit. With limit 50 and total 120,
        // offsets go 0, 50, 100; after that page 150 is not below 120, so the walk stops.
        int offset = request.offset + request.limit;
        // The total comes from the response payload, which must be a BatchTransferRequest or the
        // cast throws.
        int total = ((BatchTransferRequest) response.payload).itemsCount;

        // load the next page until all items are fetched
        if (offset < total) {
            // The next request is built from this one with only the offset changed. The same items
            // list and onComplete are carried over.
            FolderRequest next = new FolderRequest(request);
            next.offset = offset;

            FileListApi api = this.api;
            List<FileListItem> items = this.items;
            boolean recursive = this.recursive;
            Consumer<List<FileListItem>> onComplete = this.onComplete;

            api.loadFolderFiles(next, recursive,
                    new PagedListCallback(api, items, next, recursive, onComplete));
        } else {
            onComplete.accept(items);
        }
    }

    @Override
    public void onFailure(FileListResponse payload, ApiException error) {
        // A failed page ends the walk. onComplete gets the items collected so far, so a failure
        // looks like a shorter list.
        onComplete.accept(items);
    }
}
