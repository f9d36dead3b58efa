package app.records;

import androidx.documentfile.provider.DocumentFile;

/**
 * The destination file of a download, and whether the worker starts it over (restart) or goes on
 * from the bytes already in it (resume).
 */
public class DownloadRecord {
    public final DocumentFile file;
    public final boolean restart;
    public final boolean resume;

    public DownloadRecord(DocumentFile file, boolean restart, boolean resume) {
        this.file = file;
        this.restart = restart;
        this.resume = resume;
    }

    public DocumentFile getFile() {
        return file;
    }
}
