/*
 * Hosts the upload flow: it checks for a logged-in account, creates an UploadManager backed by a
 * per-user UploadDatabase and shows the start fragment. loadPendingFiles first resumes unfinished
 * uploads stored in the database. When none are stored, it queues files shared to the app through
 * SEND or SEND_MULTIPLE intents and opens an upload session. Each file becomes an UploadTask that
 * addItem numbers and either enqueues at once, when the manager's session is ready, or parks in
 * the manager's waiting list. Item and session events are forwarded to the hosted fragments
 * through the listener interfaces, and onDestroy releases the manager and closes every task.
 */
package cz.gallator.app.upload.v2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cz.gallator.app.R;
import cz.gallator.app.activities.ActivityWithBackButton;
import cz.gallator.app.files.chooser.FileChooserActivity;
import cz.gallator.app.files.myfiles.MyFilesListActivity;

import d.o.a.r;

import e.f.a.c.b0.p;

import core.shared.app.upload.queue.UploadItemListener;
import core.shared.app.upload.queue.UploadFolderListener;
import core.shared.app.upload.queue.Refreshable;
import core.shared.app.upload.queue.UploadManager;
import core.shared.app.upload.queue.SessionCallback;
import core.shared.app.upload.queue.UploadTask;
import core.shared.app.upload.queue.db.UploadDatabase;
import core.shared.app.upload.queue.model.PendingUpload;
import core.shared.app.upload.queue.fragments.UploadOptionsFragment;
import core.shared.app.upload.queue.fragments.UploadStartFragment;
import core.shared.app.files.storage.uri.FileUriHelper;
import core.shared.app.account.SessionState;
import core.shared.app.account.AccountManager;
import core.shared.app.account.Account;
import core.shared.app.api.client.model.CreateUploadRequest;
import core.shared.app.api.client.ApiClient;
import core.shared.app.api.client.model.ApiError;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;

public class UploadFilesActivity extends ActivityWithBackButton implements UploadFolderListener, UploadItemListener, Refreshable {

    public UploadManager uploader;
    /**
     * Set when a session starts and copied into every PendingUpload that addUri creates
     * afterwards.
     */
    public String batchSlug;
    public List<UploadTask> pendingItems = new ArrayList<>();
    public String parentFolder;
    /**
     * Visibility applied to newly added files; a resumed batch replaces it with the first stored
     * row's value, and shared files set it to "public_file".
     */
    public String visibility = "public_file";
    /**
     * Grows with every addItem call and is never reset, so orders stay unique within this
     * activity.
     */
    public int fileCounter = 0;
    /**
     * Set when a session starts and checked by onBackPressed to decide whether to ask before
     * leaving.
     */
    public boolean uploading;

    @Override
    public void onUploadInit(String slug, String parentFolder) {
        // Stores the batch and folder before the options fragment appears, so files added from
        // there join this session.
        batchSlug = slug;
        this.parentFolder = parentFolder;
        uploading = true;
        showFragment(new UploadOptionsFragment());
    }

    @Override
    public void onUploadInitFailed(ApiError error) {
        // The dialog shows the API's message, or the generic init-failed text when there is none;
        // closing it ends the activity.
        p.a(this,
                ApiError.messageOf(error,
                        getString(R.string.upload_init_failed)),
                (d,w) -> finish());
    }

    public void chooseFile(Uri uri) {
        // The chooser's result comes back through onActivityResult, which forwards it to the
        // fragments.
        FileChooserActivity.start(this, uri, 0, true, false, false, 111);
    }

    public void openMyFiles() {
        MyFilesListActivity.startSelectFolder(this, null);
    }

    public void cancelUpload() {
        // Cancels every upload in the manager before closing.
        uploader.cancelAll();
        finish();
    }

    @Override
    public void loadPendingFiles() {
        UploadDatabase db = uploader.database;
        // onCreate sets the database before anything else can call this, so reaching this means
        // onCreate bailed out or was skipped.
        if(db == null) {
            throw new IllegalStateException("uploadDatabase not initialized");
        }
        // Unfinished uploads stored in the database take precedence over shared files
        ArrayList<PendingUpload> items;
        // try-with-resources closes the cursor; any exception while reading discards partial
        // results by setting items to null, so the code falls through to the intent.
        try(Cursor cursor = db.database.rawQuery(String.format("SELECT * FROM %s", "pending_file_upload"), null)) {
            items = new ArrayList<>();
            if(cursor != null) {
                while(cursor.moveToNext()) {
                    String fileUri = cursor.getString(p.a(cursor, "file_uri"));
                    int uploadIdColIdx = p.a(cursor, "upload_id");
                    int uploadUrlColIdx = p.a(cursor, "upload_url");
                    int visibilityColIdx = p.a(cursor, "visibility");
                    String uploadId = cursor.getString(uploadIdColIdx);
                    String uploadUrl = cursor.getString(uploadUrlColIdx);
                    String visibility = cursor.getString(visibilityColIdx);

                    // Rows without a file URI are skipped; the other columns may be null and are
                    // passed on as they are.
                    if(fileUri != null && fileUri.length() > 0)
                        items.add(new PendingUpload(this, Uri.parse(fileUri), uploadUrl, uploadId, visibility));
                }
            }
        } catch(Exception e) {
            p.a(e);
            items = null;
        }
        // Stored rows win: they are queued and the method returns without reading the intent.
        if(items != null && items.size() > 0) {
            queueFiles(items);
            return;
        }

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri chooseUri;
        ArrayList<Uri> loadUris = new ArrayList<>();
        // SEND carries one stream URI and SEND_MULTIPLE a list; URIs the helper cannot resolve are
        // dropped.
        if(Intent.ACTION_SEND.equals(action)) {
            chooseUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            if(chooseUri != null) {
                chooseUri = FileUriHelper.resolve(this, chooseUri);
                if(chooseUri != null) {
                    loadUris.add(chooseUri);
                }
            }
        } else if(Intent.ACTION_SEND_MULTIPLE.equals(action)) {
            List<Uri> list = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if(list != null && list.size() > 0) {
                for(Uri uri : list) {
                    uri = FileUriHelper.resolve(this, uri);
                    if(uri != null) {
                        loadUris.add(uri);
                    }
                }
            }
        }
        // A session is requested only when at least one URI survived, and with a null folder.
        if(loadUris.size() > 0) {
            addUris(loadUris);
            setVisibilityMode("public_file");
            initUpload(null);
        }

        for(Fragment fragment : k().b()) {
            if(fragment instanceof UploadItemListener) {
                ((Refreshable) fragment).loadPendingFiles();
            }
        }
    }

    /**
     * Expects a non-empty list, which the only caller guarantees. The first row's slug, folder and
     * visibility are used for the whole batch; a null first row queues nothing.
     */
    public void queueFiles(List<PendingUpload> items) {
        PendingUpload firstItem = items.get(0);
        if(firstItem == null)
            return;
        uploader.resumeSession(firstItem.getBatchSlug(), firstItem.parentFolder, this);
        setVisibilityMode(firstItem.visibility);
        for(PendingUpload item : items) {
            UploadTask fileUpload = new UploadTask(item);
            addItem(fileUpload);
        }
    }

    public void addUri(Uri uri) {
        PendingUpload item = new PendingUpload(this, uri, visibility);
        item.batchSlug = batchSlug;
        item.parentFolder = parentFolder;
        UploadTask fileUpload = new UploadTask(item);
        addItem(fileUpload);
    }

    public final void addItem(UploadTask item) {
        // A task already in pendingItems is ignored, so adding it twice neither renumbers nor
        // re-queues it.
        if(!pendingItems.contains(item)) {
            // Pre-increment, so the first item gets order 1, the next 2, and so on.
            int fileId = ++fileCounter;
            item.upload.order = fileId;
            item.upload.tag = item.tag;
            UploadManager manager = uploader;
            // Until the upload session is ready, items wait in the manager's queue
            if(manager.sessionReady) {
                manager.enqueue(item.upload, item);
            } else {
                // The manager holds only a weak reference to the task while it waits.
                manager.waitingItems.add(new AbstractMap.SimpleEntry<>(item.upload, new WeakReference<>(item)));
            }
            pendingItems.add(item);
        }
    }

    @Override
    public void notifyItemAdded(UploadTask upload) {
        for(Fragment fragment : k().b()) {
            if(fragment instanceof UploadItemListener) {
                ((UploadItemListener) fragment).notifyItemAdded(upload);
            }
        }
    }

    @Override
    public void notifyItemRemoved(UploadTask fileUpload) {
        for(Fragment fragment : k().b()) {
            if(fragment instanceof UploadItemListener) {
                ((UploadItemListener) fragment).notifyItemRemoved(fileUpload);
            }
        }
    }

    /**
     * A null or empty list adds nothing; each URI uses the current batch slug, folder and
     * visibility.
     */
    public void addUris(List<Uri> uris) {
        if(uris != null && uris.size() > 0) {
            for(Uri uri : uris) {
                addUri(uri);
            }
        }
    }

    public static void start(Activity activity) {
        if(activity == null)
            return;
        Intent it = new Intent(activity, UploadFilesActivity.class);
        activity.startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // While uploading, back asks first: the first callback does nothing, the second cancels
        // all uploads and leaves.
        if(uploading) {
            p.a(this, R.string.upload_are_you_sure_quit_upload, (d, which) -> {
            }, (d, which) -> {
                uploader.cancelAll();
                super.onBackPressed();
            });
        } else {
            super.onBackPressed();
        }
    }

    public void showFragment(Fragment fragment) {
        try {
            r fm = k().a();
            fm.a(R.id.fragment_container, fragment);
            d.o.a.a transaction = (d.o.a.a) fm;
            transaction.a(true);
        } catch(Exception e) {
            e.printStackTrace();
            p.a(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded to every non-null hosted fragment, since the chooser and folder
        // picker are started from the activity.
        super.onActivityResult(requestCode, resultCode, data);
        d.o.a.i_2 fragmentManager = k();
        if(fragmentManager != null) {
            List<Fragment> fragments = fragmentManager.b();
            for(Fragment fragment : fragments) {
                if(fragment != null)
                    fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onUploadComplete() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_files);
        SessionState session = AccountManager.getInstance(this);
        Account account;
        if(session == null) {
            account = null;
        } else {
            account = session.account;
        }
        // Without a session or an account the activity closes before any manager exists, so later
        // code may assume uploader is set.
        if(account == null) {
            p.c("GallatorAPP", "Upload not available, due to missing user...");
            finish();
            return;
        }
        uploader = new UploadManager(this);
        uploader.setRefreshable(this);
        long userId = account.id;
        // The database is created only if the manager has none yet, and is keyed by the account's
        // id so each user sees only their own stored uploads.
        if(uploader.database == null) {
            uploader.database = new UploadDatabase(this, userId);
            uploader.userId = userId;
        }
        // The application context is passed rather than the activity.
        uploader.attach(this.getApplicationContext());

        UploadStartFragment startFragment = new UploadStartFragment();
        r fm = k().a();
        fm.a(R.id.fragment_container, startFragment, null, 1);
        r transaction = fm;
        transaction.a();
    }

    @Override
    public void onDestroy() {
        // After this, uploader and pendingItems are null, so callbacks arriving later must not
        // touch them.
        super.onDestroy();
        if(uploader != null) {
            uploader.release();
            uploader = null;
        }
        if(pendingItems != null) {
            for(UploadTask item : pendingItems) {
                if(item != null) {
                    item.close();
                }
            }
            pendingItems.clear();
            pendingItems = null;
        }
    }

    /**
     * Does nothing when the session is already ready or no account is logged in. The reply goes to
     * a SessionCallback holding both the manager and this activity.
     */
    public void initUpload(String folder) {
        UploadManager manager = uploader;
        if(!manager.sessionReady) {
            Account account = AccountManager.getInstance(this).account;
            if(account != null) {
                CreateUploadRequest request = new CreateUploadRequest();
                request.storage = "gallator";
                request.user = account.login;
                request.setFolder(folder);
                ApiClient.getInstance(this).uploads.createSession(request, new SessionCallback(manager, this));
            }
        }
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public void setVisibilityMode(String visibilityMode) {
        this.visibility = visibilityMode;
    }

    public List<UploadTask> getPendingItems() {
        return pendingItems;
    }

    public UploadManager getUploader() {
        return uploader;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public String getVisibility() {
        return visibility;
    }

    /**
     * Re-adds the task at the end: it gets a fresh order number, e.g. 6 when fileCounter was 5,
     * and is enqueued or parked again like a new item.
     */
    public void removeItem(UploadTask uploadTask) {
        pendingItems.remove(uploadTask);
        addItem(uploadTask);
    }
}
