/*
 * Lets the user choose where downloads go: internal storage, a writable SD card directory, or a
 * folder picked in another activity. The type is kept in preferences under STORAGE_TYPE_KEY and a
 * picked folder under PREFERRED_STORAGE_KEY. getActualDownloadPath turns these into a Uri, and
 * updateSelection shows it in the label and radio buttons. saveDownloadPath works only after
 * setAutoSavePathChanges(true). It stores that Uri as the downloads directory and adds it to the
 * preferred storages list. When a listener is set, it also logs an analytics event and refreshes
 * the settings fragment's StorageInfoView.
 */
package cz.gallator.app.v3.storage.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import cz.gallator.app.R;
import cz.gallator.app.utils.prefs.PrefsUtils;
import cz.gallator.app.v3.storage.StorageInfoView;

import app.session.AppConfig;

import app.storage.StorageUtils;
import app.storage.StorageUtilsHolder;

import history.PreferredStorages;

import app.log.Logger;

import analytics.Analytics;

import tracking.AnalyticsListener;

import settings.SettingsFragment;

import app.storage3.RadioClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * View to manage all settings related to storage medium selection.
 *
 */
public class SelectStorageView
        extends LinearLayout
        implements RadioGroup.OnCheckedChangeListener {

    /** Interface to update parent when user performs some action. */
    public interface StorageChangedListener {
    }

    /** The settings screen's listener: its fragment and activity. */
    public static class SettingsHolder implements StorageChangedListener {
        public final Fragment fragment;
        public final Context activity;

        public SettingsHolder(Fragment fragment, Context activity) {
            this.fragment = fragment;
            this.activity = activity;
        }
    }

    /** Builders shared by saveDownloadPath when it joins the preferred storages. */
    public static final Stack<StringBuilder> STRING_BUILDER_POOL = new Stack<>();

    public SelectStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests 236 and 238 only grant folder access: on result -1 (RESULT_OK) the granted Uri is
     * persisted. Request 146 with RESULT_OK and a data Uri selects that folder as the custom
     * storage. Any other request code is ignored.
     */
    public void handleActivityResult(
            int requestId,
            int resultCode,
            Intent data) {
        Context context = getContext();
        boolean handled;
        if (requestId != 236 && requestId != 238) {
            handled = false;
        } else {
            // These requests only grant access to a folder.
            if (resultCode == -1 && context != null) {
                StorageUtils.takePersistableUri(context.getContentResolver(), data);
            }
            handled = true;
        }
        if (!handled) {
            // The one-item list is built only when all four conditions hold, so the size check
            // below rejects just the null case.
            List uris = (requestId == 146 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
                    ? Collections.singletonList(data.getData()) : null;
            if (uris != null && uris.size() >= 1) {
                Toast.makeText(getContext(), R.string.folder_selected, Toast.LENGTH_SHORT).show();

                Uri uri = (Uri) uris.get(0);
                if (uri != null) {
                    // The type is set before saving because saveDownloadPath resolves the path
                    // from the stored type, which here points it at the custom Uri just stored.
                    setStorageType(STORAGE_SELECTED);
                    setCustomStoragePath(uri);
                    saveDownloadPath();
                }
                // Redraws again because the updateSelection inside setStorageType ran before the
                // new custom path was stored.
                updateSelection();
            }
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Layout editor previews stop here, before any storage or preference access.
        if (isInEditMode()) {
            return;
        }
        // The external option is shown and clickable only when getExternalStoragePath finds a
        // writable second download directory.
        boolean isExternalStorageAvailable = (getExternalStoragePath() != null);

        RadioGroup radioGroup = findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        RadioButton externalStorageButton = findViewById(R.id.external_storage);
        externalStorageButton.setVisibility(isExternalStorageAvailable ? VISIBLE : GONE);
        if (isExternalStorageAvailable) {
            externalStorageButton.setOnClickListener(new RadioClickListener(this, 0));
        }
        RadioButton customFolderButton = findViewById(R.id.custom_folder);
        // On Android Q the whole radio group is hidden; the hosting SelectStorageActivity saves
        // and finishes at once there.
        if (AppConfig.isAndroidQ()) {
            radioGroup.setVisibility(GONE);
        }
        customFolderButton.setOnClickListener(new RadioClickListener(this, 1));
        selectedFolderView = findViewById(R.id.selected_folder);

        // Keys are the stored type strings, so updateSelection can check the button that matches
        // the preference.
        radioButtonsByType.put(STORAGE_INTERNAL, (RadioButton) findViewById(R.id.internal_storage));
        radioButtonsByType.put(STORAGE_EXTERNAL, externalStorageButton);
        radioButtonsByType.put(STORAGE_SELECTED, customFolderButton);
        updateSelection();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the internal and external buttons map to a type. Any other id, such as the custom
        // folder button, returns without saving.
        String newStorageType = null;
        if (checkedId == R.id.internal_storage) {
            newStorageType = STORAGE_INTERNAL;
        } else if (checkedId == R.id.external_storage) {
            newStorageType = STORAGE_EXTERNAL;
        }
        if (newStorageType == null) {
            return;
        }
        setStorageType(newStorageType);

        saveDownloadPath();
    }

    /**
     * Persists the type and redraws straight away, so the label and buttons follow the new type.
     */
    private void setStorageType(String storageType) {
        PrefsUtils.putString(getContext(), STORAGE_TYPE_KEY, storageType);
        updateSelection();
    }

    /**
     * A null Uri leaves the previously stored custom path in place.
     */
    private void setCustomStoragePath(Uri uri) {
        if (uri != null) {
            PrefsUtils.putString(getContext(), PREFERRED_STORAGE_KEY, uri.toString());
        }
    }

    /**
     * Needs onFinishInflate to have run first, since that fills selectedFolderView and
     * radioButtonsByType. If no path resolves, the label keeps its old text.
     */
    public final void updateSelection() {
        Uri uri = getActualDownloadPath();
        if (uri != null) {
            selectedFolderView.setText(String.format("%s: %s",
                    getContext().getString(R.string.selected_folder), uri.getPath()));
        }
        RadioButton button = radioButtonsByType.get(getStorageType());
        if (button != null) {
            button.setChecked(true);
        }
    }

    /**
     * Stores the actual download folder, remembers it among preferred storages
     * and notifies the listener.
     */
    public void saveDownloadPath() {
        // Returns at once while autoSavePathChanges is false, which is its starting value.
        if (!autoSavePathChanges) {
            return;
        }
        Uri downloadsDir = getActualDownloadPath();
        Context context = getContext();
        Logger.debug("DriveClient", "setDownloadsDirectory " + downloadsDir);
        if (downloadsDir != null) {
            // With a null path, the stored downloads directory stays as it was.
            PrefsUtils.putString(context, "Gallator_downloadsDirectoryV3", downloadsDir.toString());
        }
        Context storagesContext = getContext();
        ArrayList<Uri> preferredStorages = PreferredStorages.load(storagesContext);
        // The path is added only if not already listed, so repeated saves of one folder keep a
        // single entry.
        if (!preferredStorages.contains(downloadsDir)) {
            preferredStorages.add(downloadsDir);
        }
        if (preferredStorages.size() > 0) {
            Iterator<Uri> iterator = preferredStorages.iterator();
            String joined;
            if (!iterator.hasNext()) {
                joined = "";
            } else {
                // A single entry is stored as its own string. With more entries they are joined
                // with the separator literal, so [a, b] becomes a, separator, b.
                joined = iterator.next().toString();
                if (iterator.hasNext()) {
                    Stack<StringBuilder> pool = STRING_BUILDER_POOL;
                    StringBuilder builder;
                    // The shared stack is guarded by its own lock, so two callers never take the
                    // same builder. An empty stack yields a new builder with capacity 8192.
                    synchronized (pool) {
                        if (pool.empty()) {
                            builder = new StringBuilder(8192);
                        } else {
                            builder = pool.pop();
                        }
                    }
                    builder.append(joined);
                    while (iterator.hasNext()) {
                        builder.append("|#@#5W;!");
                        builder.append(iterator.next());
                    }
                    joined = builder.toString();
                    // A builder that grew past 8192 chars is replaced by a fresh one; otherwise it
                    // is emptied for reuse.
                    if (builder.length() > 8192) {
                        builder = new StringBuilder(8192);
                    } else {
                        builder.delete(0, builder.length());
                    }
                    synchronized (pool) {
                        pool.push(builder);
                        // The pool holds at most 8 builders; any extra ones are dropped.
                        while (pool.size() > 8) {
                            pool.pop();
                        }
                    }
                }
            }
            PrefsUtils.putString(storagesContext, "GallatorPreferredStorages", joined);
        }
        if (storageChangedListener != null) {
            String storageType = getStorageType();
            // These casts need the listener to be a SettingsHolder whose fragment is a
            // SettingsFragment and whose activity is an Activity.
            SettingsHolder holder = (SettingsHolder) storageChangedListener;
            SettingsFragment fragment = (SettingsFragment) holder.fragment;
            Activity activity = (Activity) holder.activity;
            // st_internal maps to "internal" and st_external to "external". Anything else,
            // including st_selected, maps to "other".
            String location = !storageType.equals(STORAGE_INTERNAL)
                    ? !storageType.equals(STORAGE_EXTERNAL) ? "other" : "external"
                    : "internal";
            Analytics analytics = Analytics.getInstance();
            AnalyticsListener.Params params = new AnalyticsListener.Params();
            params.put("location", location);
            analytics.logEvent(activity, "settings_changed", params);
            // A failure while refreshing the storage info is logged and does not undo the save
            // above.
            try {
                StorageInfoView storageInfoView = fragment.storageInfoView;
                if (storageInfoView != null) {
                    storageInfoView.updateStorageInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logException(e);
            }
        }
    }

    /**
     * Returns null when there is no second download directory or it is not writable.
     */
    public Uri getExternalStoragePath() {
        Uri uri = null;
        File[] allDirs = StorageUtils.getDownloadDirs(getContext());
        File sdcardDir = allDirs.length > 1 ? allDirs[1] : null;
        if (sdcardDir != null && sdcardDir.canWrite()) {
            uri = Uri.fromFile(sdcardDir);
        }
        return uri;
    }

    /**
     * Returns null when AppConfig gives no downloads directory file.
     */
    private Uri getInternalStoragePath() {
        File downloadsDir =
                AppConfig.getDownloadsDirectoryFile(getContext());
        Uri uri = null;
        if (downloadsDir != null) {
            uri = Uri.fromFile(downloadsDir);
        }
        return uri;
    }

    /**
     * Returns null until a custom folder has been stored.
     */
    private Uri getCustomStoragePath() {
        String uriString = PrefsUtils.getString(getContext(), PREFERRED_STORAGE_KEY, null);
        Uri uri = null;
        if (uriString != null) {
            uri = Uri.parse(uriString);
        }
        return uri;
    }

    /**
     * Unknown types are treated as internal, and a null result falls back to AppConfig's downloads
     * directory. For example, st_external with no writable SD card returns
     * AppConfig.getDownloadsDirectory.
     */
    public Uri getActualDownloadPath() {
        Uri downloadsDir;
        String storageType = getStorageType();
        switch (storageType) {
            case STORAGE_INTERNAL:
                downloadsDir = getInternalStoragePath();
                break;
            case STORAGE_EXTERNAL:
                downloadsDir = getExternalStoragePath();
                break;
            case STORAGE_SELECTED:
                downloadsDir = getCustomStoragePath();
                break;
            default:
                downloadsDir = getInternalStoragePath();
                break;
        }
        if (downloadsDir == null) {
            downloadsDir = AppConfig.getDownloadsDirectory(getContext());
        }
        return downloadsDir;
    }

    public void setAutoSavePathChanges(boolean autoSavePathChanges) {
        this.autoSavePathChanges = autoSavePathChanges;
    }

    public void setOnStorageChangedListener(StorageChangedListener listener) {
        storageChangedListener = listener;
    }

    public final StorageUtilsHolder activityResultHandler =
            new StorageUtilsHolder();

    public TextView selectedFolderView;

    /**
     * While false, selection changes only update the type preference and the view.
     */
    public boolean autoSavePathChanges = false;

    /**
     * Defaults to STORAGE_INTERNAL when no type has been stored.
     */
    private String getStorageType() {
        return PrefsUtils.getString(getContext(), STORAGE_TYPE_KEY, STORAGE_INTERNAL);
    }

    public StorageChangedListener storageChangedListener;
    public final HashMap<Object, RadioButton> radioButtonsByType =
            new HashMap<>();

    public static final int NO_REQUEST = 0;

    /**
     * These values are stored under STORAGE_TYPE_KEY and also serve as the keys of
     * radioButtonsByType.
     */
    private static final String STORAGE_INTERNAL = "st_internal";
    private static final String STORAGE_EXTERNAL = "st_external";
    private static final String STORAGE_SELECTED = "st_selected";
    private static final String STORAGE_TYPE_KEY = "SSA_PrefferedStorageType";
    private static final String PREFERRED_STORAGE_KEY = "SSA_PrefferedStorage";
}
