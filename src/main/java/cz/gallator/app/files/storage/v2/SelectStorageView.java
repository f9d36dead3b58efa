/*
 * Lets the user choose where downloads go: the public Downloads folder, a writable second volume,
 * or a custom folder from a file chooser. The chosen type key ("st_internal", "st_external" or
 * "st_selected") is passed to p.b and read back through p.a under one key, and
 * getActualDownloadPath turns it into a Uri, falling back to AppSettings.getDownloadFolder. Radio
 * changes and folder picks go through setStorageType, which redraws via refreshSelection, and then
 * persistSelection, which writes only when autoSavePathChanges is set. The hosting Activity must
 * forward onActivityResult to onFolderPicked for picks and access requests to take effect.
 */
package cz.gallator.app.files.storage.v2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cz.gallator.app.R;
import cz.gallator.app.files.chooser.FileChooserActivity;

import e.f.a.c.b0.p;

import app.core.shared.AppSettings;
import app.core.shared.system.storage.volumes.StorageAccessHelper;
import app.core.shared.system.storage.volumes.StorageVolumes;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SelectStorageView extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
    public RadioGroup radioGroup;
    public RadioButton externalStorageButton;
    public TextView selectedFolderText;
    public RadioButton customFolderButton;
    public StorageAccessHelper storageHelper = new StorageAccessHelper(getContext());
    /**
     * Maps each storage type key to its radio button; filled in onFinishInflate with the same keys
     * that getActualDownloadPath switches on.
     */
    public HashMap<Object, RadioButton> buttonsByStorageType;
    /**
     * When false, persistSelection returns at once, so a selection changes only what
     * setStorageType and setCustomStoragePath write.
     */
    public boolean autoSavePathChanges = false;
    public OnStorageChangedListener storageChangedListener;

    public interface OnStorageChangedListener {
        void onStorageChanged(String newStorageTypeName);
    }

    public void setAutoSavePathChanges(boolean value) {
        autoSavePathChanges = value;
    }

    public void setOnStorageChangedListener(OnStorageChangedListener l) {
        storageChangedListener = l;
    }

    public SelectStorageView(Context context) {
        super(context);
        buttonsByStorageType = new HashMap<>();

    }

    public SelectStorageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buttonsByStorageType = new HashMap<>();

    }

    public SelectStorageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buttonsByStorageType = new HashMap<>();

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Resolved before the buttons are wired so the external option is hidden when there is no
        // writable second volume.
        Uri externalStorage = getExternalStoragePath();
        boolean hasExternalStorage = externalStorage != null;

        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);

        externalStorageButton = (RadioButton)findViewById(R.id.external_storage);
        externalStorageButton.setVisibility(hasExternalStorage ? VISIBLE : GONE);

        if (hasExternalStorage) {
            externalStorageButton.setOnClickListener(v -> {
                // By the time this click listener runs, checking the button has already fired
                // onCheckedChanged, so the path requested here is the external one.
                storageHelper.requestAccess(getActualDownloadPath());
            });
        }

        customFolderButton = (RadioButton)findViewById(R.id.custom_folder);
        customFolderButton.setOnClickListener(v -> {
            Context context = getContext();

            // A context that is not itself an Activity, such as a wrapper, makes this button do
            // nothing.
            if (context instanceof Activity) {
                // Request code 146 is the one onFolderPicked passes to p.a, so the chosen folder
                // comes back through the hosting Activity's onActivityResult.
                FileChooserActivity.start(
                    (Activity)context,
                    getActualDownloadPath(),
                    1,
                    false,
                    true,
                    false,
                    146
                );
            }
        });

        selectedFolderText = (TextView) findViewById(R.id.selected_folder);

        buttonsByStorageType.put("st_internal", findViewById(R.id.internal_storage));
        buttonsByStorageType.put("st_external", externalStorageButton);
        buttonsByStorageType.put("st_selected", customFolderButton);

        // When the stored type's button is not yet checked, checking it fires onCheckedChanged,
        // which re-enters this method once through setStorageType; the second pass finds the
        // button already checked, so no further callback fires.
        refreshSelection();
    }

    public final void refreshSelection() {
        Uri actualPath = getActualDownloadPath();

        // If no path resolves, the previous label text stays.
        if (actualPath != null) {
            String selectedText = getContext().getString(R.string.selected_folder);
            String finalText = String.format("%s: %s", selectedText, actualPath.getPath());

            selectedFolderText.setText(finalText);
        }

        RadioButton button = buttonsByStorageType.get(getStorageType());
        // An unknown type key finds no button, so nothing is checked, while getActualDownloadPath
        // still treats that key as internal.
        if (button != null) { button.setChecked(true); }
    }

    private String getStorageType() {
        return p.a(getContext(), "SSA_PrefferedStorageType", "st_internal");
    }

    private void setStorageType(String type) {
        p.b(getContext(), "SSA_PrefferedStorageType", type);
        refreshSelection();
    }

    private Uri getInternalStoragePath() {
        File downloadFiles = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFiles == null) {
            return null;
        }

        return Uri.fromFile(downloadFiles);
    }

    public Uri getExternalStoragePath() {
        File downloadFiles = null;
        File[] storages = StorageVolumes.getExternalDirs(getContext());

        // Only the second directory is considered, and only when writable; a single entry, a null
        // or a read-only one all yield null.
        if (storages.length > 1) {
            File candidate = storages[1];

            if (candidate != null) {
                if (candidate.canWrite()) {
                    downloadFiles = candidate;
                }
            }
        }

        if (downloadFiles == null) {
            return null;
        }

        return Uri.fromFile(downloadFiles);
    }

    private Uri getCustomStoragePath() {
        // The null default makes a never-picked custom folder resolve to null, which
        // getActualDownloadPath replaces with the fallback.
        String uri = p.a(getContext(), "SSA_PrefferedStorage", (String) null);
        if (uri != null) {
            return Uri.parse(uri);
        }

        return null;
    }

    private void setCustomStoragePath(Uri uri) {
        // A null Uri leaves the earlier custom path in place.
        if (uri != null) {
            p.b(getContext(), "SSA_PrefferedStorage", uri.toString());
        }
    }

    public Uri getActualDownloadPath() {
        Uri result;

        switch (getStorageType()) {
            case "st_external":
                result = getExternalStoragePath();
                break;
            case "st_selected":
                result = getCustomStoragePath();
                break;
            default:
                result = getInternalStoragePath();
                break;
        }

        // Any branch that yields null, for example st_external after the second volume became
        // unwritable, falls back to AppSettings.getDownloadFolder.
        if (result == null) {
            result = AppSettings.getDownloadFolder(getContext());
        }

        return result;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only internal and external are handled here; checking the custom-folder button changes
        // nothing until a folder arrives in onFolderPicked.
        if (checkedId == R.id.internal_storage) {
            setStorageType("st_internal");
            persistSelection();

        } else if (checkedId == R.id.external_storage) {
            setStorageType("st_external");
            persistSelection();
        }
    }

    public void persistSelection() {
        if (!autoSavePathChanges) { return; }

        Uri selectedPath = getActualDownloadPath();

        // Persist active download folder
        AppSettings.setDownloadFolder(getContext(), selectedPath);

        // Save recent folder
        Context context = getContext();
        List<Uri> storages = p.e(context);
        // The path is added only when absent, so saving the same folder again keeps a single
        // entry.
        if (!storages.contains(selectedPath)) {
            storages.add(selectedPath);
        }

        if (storages.size() > 0) {
            p.b(context, "GallatorPreferredStorages", n.b.a.a.a(storages, "|#@#5W;!"));
        }

        if (storageChangedListener != null) {
            // The listener receives the type key, not the path.
            storageChangedListener.onStorageChanged(getStorageType());
        }
    }

    public void onFolderPicked(int requestCode, int resultCode, Intent data) {
        // Results consumed by the storage access helper stop here.
        if (storageHelper.handleActivityResult(requestCode, resultCode, data)) {
            return;
        }

        List<Uri> uris = p.a(146, requestCode, resultCode, data);

        // A cancelled or empty pick redraws from the stored type, which re-checks the previous
        // button if the custom-folder click had checked its own.
        if (uris == null || uris.size() < 1) {
            refreshSelection();
            return;
        }

        Uri uri = uris.get(0);

        if (uri != null) {
            // The type is set before the path, so the redraw inside setStorageType still shows the
            // old path; the refreshSelection at the end shows the new one.
            setStorageType("st_selected");
            setCustomStoragePath(uri);
            persistSelection();
        }

        refreshSelection();
    }
}
