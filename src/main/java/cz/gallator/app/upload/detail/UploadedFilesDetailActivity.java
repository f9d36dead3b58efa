/*
 * Shows the files of one finished upload batch in an editable list and saves the user's edits
 * back. onCreate wires the list, scroll dispatcher and save button, then loads the batch named by
 * the intent's slug extra into the shared files list. The save button walks that list and hands
 * each item to a FileSaver, either directly or after pushing its edits. The static helpers read
 * and update savedCount, and updateSaveProgress reports progress from saveErrors and closes the
 * screen once the counts meet. launch builds the intent that carries the slug.
 */
package cz.gallator.app.upload.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithNavigationDrawer;

import e.f.a.c.b0.p;

import core.shared.app.upload.detail.SaveCallback;
import core.shared.app.upload.detail.UploadDetailItem;
import core.shared.app.upload.detail.FileSaver;
import core.shared.app.upload.detail.UploadDetailAdapter;
import core.shared.app.util.CheckedItemsUtil;
import core.shared.app.util.list.scroll.ListScrollDispatcher;
import core.shared.app.analytics.Analytics;
import core.shared.app.files.folders.FavoritesHolder;
import core.shared.app.api.client.ApiClient;
import core.shared.app.api.client.callback.ItemsCallback;
import core.shared.app.api.client.model.ApiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UploadedFilesDetailActivity extends ActivityWithNavigationDrawer {

    private static final String KEY_SLUG = "upload_batch_slug";

    public BaseAdapter adapter;
    public ProgressBar progressBar;
    public Button saveButton;

    /**
     * Shared with the adapter and filled only by the batch load in onCreate; the save loop skips
     * null entries.
     */
    public List<UploadDetailItem> files = new ArrayList<>();

    public ListScrollDispatcher scrollListener;

    /**
     * Per-save-round state, reset on every tap of the save button and read by updateSaveProgress
     * when the round completes.
     */
    public int savedCount = 0;
    public HashMap<UploadDetailItem, ApiError> saveErrors = new HashMap<>();

    public ListView listView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new UploadDetailAdapter(this, listView, files);
        listView.setAdapter(adapter);
        progressBar = (ProgressBar) findViewById(R.id.loading);

        scrollListener = new ListScrollDispatcher();
        // Every listener in the dispatcher's list receives the list view's scroll events once the
        // dispatcher is set as the scroll listener below.
        scrollListener.listeners.add(new e.g.a.b.p.c_2(p.c(this), true, true));
        listView.setOnScrollListener(scrollListener);

        saveButton = (Button) findViewById(R.id.save);
        saveButton.setOnClickListener(v -> {
            // Saving starts only when there are files and showProgress returns true; otherwise the
            // tap does nothing.
            if(files.isEmpty() || !showProgress(getString(R.string.upload_detail_saving_files) + "...")) {
                return;
            }
            // Clearing the counter and the error map first keeps results of an earlier round from
            // being counted or reported again.
            savedCount = 0;
            saveErrors.clear();
            for(UploadDetailItem item : files) {
                if(item != null) {
                    FileSaver saver = new FileSaver(UploadedFilesDetailActivity.this);
                    // Unedited files are saved directly, edited ones push their changes first
                    if(!item.edited)
                        saver.save(item);
                    else
                        item.save(this, item.edits, new SaveCallback(item,saver));
                }
            }
            // Runs right after the saves are started, not after they finish.
            CheckedItemsUtil.reset(this);
        });

        // Read under the same key launch writes; the optional parent_folder extra is not read
        // here.
        String slug = getIntent().getStringExtra(KEY_SLUG);

        ApiClient
            .getInstance(this)
                .uploads
                    .loadBatch(slug, new ItemsCallback() {
                        @Override
                        public void onLoaded(List<UploadDetailItem> items) {
                            // Both outcomes hide the spinner; on error the list simply stays
                            // empty.
                            progressBar.setVisibility(View.GONE);
                            // Items are appended, not replaced, and the adapter is told so the
                            // rows appear.
                            files.addAll(items);
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ApiError apiError) {
                            progressBar.setVisibility(View.GONE);
                        }
                    });
    }

    @Override
    public void setupContent() {
        setContentView(R.layout.activity_uploaded_files_detail);

    }

    /**
     * Static accessors let code holding the activity read and bump the per-round counter.
     */
    public static int getSavedCount(UploadedFilesDetailActivity uploadedFilesDetailActivity) {
        return uploadedFilesDetailActivity.savedCount;
    }

    public static int incrementSavedCount(UploadedFilesDetailActivity uploadedFilesDetailActivity) {
        // Post-increment, so it returns the count before the bump: with savedCount at 2 it returns
        // 2 and leaves 3.
        return uploadedFilesDetailActivity.savedCount++;
    }

    /**
     * The message shows "... chosen/finished", and the round ends once chosenCount reaches
     * finishedCount, e.g. 3 and 3 hides the dialog and either lists the failures or toasts and
     * finishes.
     */
    public static void updateSaveProgress(UploadedFilesDetailActivity uploadedFilesDetailActivity, int chosenCount, int finishedCount) {
        if(uploadedFilesDetailActivity.progressDialog != null) {
            uploadedFilesDetailActivity.progressDialog.setMessage(uploadedFilesDetailActivity.getString(R.string.upload_detail_saving_files) + String.format(Locale.US, "... %d/%d", chosenCount, finishedCount));
        }
        if(chosenCount >= finishedCount) {
            uploadedFilesDetailActivity.hideProgress();
            if(uploadedFilesDetailActivity.saveErrors.size() > 0) {
                // The text starts with a blank line; each failed item adds its name on its own
                // line and, if the error has a message, that message below it. Entries with a null
                // key are skipped.
                StringBuilder errorString = new StringBuilder("\n");
                for(Map.Entry<UploadDetailItem,ApiError> entry : uploadedFilesDetailActivity.saveErrors.entrySet()) {
                    UploadDetailItem add = entry.getKey();
                    if(add != null) {
                        errorString.append("\n");
                        errorString.append(add.name);
                        errorString.append("\n");
                        ApiError err = entry.getValue();
                        if (err != null) {
                            if (err.message != null) {
                                errorString.append(err.message);
                                errorString.append("\n");
                            }
                        }
                    }
                }
                // The first callback does nothing and the second finishes the activity.
                p.a(uploadedFilesDetailActivity, uploadedFilesDetailActivity.getString(R.string.upload_detail_failed_to_save_files) + errorString, (d,w) -> {
                }, (d,w) -> uploadedFilesDetailActivity.finish());
            } else {
                Toast.makeText(uploadedFilesDetailActivity,R.string.upload_detail_files_was_saved,Toast.LENGTH_SHORT).show();
                uploadedFilesDetailActivity.finish();
            }
        }
    }

    /**
     * A null activity is ignored. parent_folder is added only when a folder is given.
     */
    public static void launch(Activity activity, String slug, FavoritesHolder uploadFolder) {
        if(activity == null)
            return;
        Intent it = new Intent(activity, UploadedFilesDetailActivity.class);
        it.putExtra(KEY_SLUG,slug);
        if(uploadFolder != null)
            it.putExtra("parent_folder", uploadFolder.id);
        activity.startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports the screen again under this fixed name.
        Analytics.getInstance().trackScreen(this, "backup_files_step_3");
    }
}
