/*
 * onEvent reacts only to events that carry a file name and have the CLOSE_WRITE bit set. For those
 * it checks that the file exists and queues an ExistingFilesTask through the listener's d method.
 * The listener is stored as a Marker but is cast to f1_2 on each such event, so any other Marker
 * fails there.
 */
package app.analytics;

import android.os.FileObserver;

import com.flurry.sdk.f1_2;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Watches a directory and hands a file to the listener
 * once it has been written and closed.
 *
 */
public final class FileWatcher extends FileObserver {

    public String path;

    public Marker listener;

    public FileWatcher(File file, Marker listener) {
        super(file);
        this.path = file.getAbsolutePath();
        this.listener = listener;
    }

    public FileWatcher(String file, Marker listener) {
        super(file);
        this.path = file;
        this.listener = listener;
    }

    @Override
    public final void onEvent(int event, String currentFile) {
        // The event value is a bit mask, so CLOSE_WRITE is tested with & and may arrive combined
        // with other bits.
        if (currentFile != null && (event & FileObserver.CLOSE_WRITE) != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(this.path);
            sb.append("/");
            sb.append(currentFile);
            sb.append(" is written and closed\n");
            f1_2 sessionManager = (f1_2) this.listener;
            Objects.requireNonNull(sessionManager);

            // The name is resolved against FileSystemPaths.getDirectory(), not against the path
            // this observer was built with.
            String directoryPath = FileSystemPaths.getDirectory();

            File file =
                    new File(directoryPath + File.separator + currentFile);
            if (file.exists()) {
                List files =  Arrays.asList(new File[]{file});

                if (files != null && files.size() != 0) {
                    sessionManager.d(new ExistingFilesTask(sessionManager, files));
                }
            }
        }
    }
}
