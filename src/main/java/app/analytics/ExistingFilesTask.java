/*
 * FileWatcher queues one of these with a single-file list. run keeps only the files that still
 * exist at that moment, as absolute paths, and passes them to method j of owner.v.
 */
package app.analytics;

import com.flurry.sdk.b0_2;
import com.flurry.sdk.f1_2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the paths of the given files that exist
 * and hands them to the owner's listener.
 *
 */
public final class ExistingFilesTask extends BaseTask {

    public final f1_2 owner;
    public final List files;

    public ExistingFilesTask(f1_2 owner, List files) {
        this.owner = owner;
        this.files = files;
    }

    @Override
    public final void run() {
        this.files.size();
        ArrayList<String> currentFiles = new ArrayList<String>();
        File f;
        // Each element must be a File, or the cast fails.
        for (Object file1 : this.files) {
            f = (File) file1;
            if (f.exists()) {
                currentFiles.add(f.getAbsolutePath());
            }
        }
        // With no listener set on the owner, the collected paths are discarded.
        if (this.owner.v != null) {
            ((b0_2) this.owner.v).j(currentFiles);
        }
    }
}
