/*
 * Logs, under the AutoUploadProvider tag, how many files were marked; kind picks the message, and
 * any value other than 0 gives the uploaded one.
 */
package app.autoupload;

import java.util.List;

import app.log.Logger;

public final class LogMarkedFilesTask implements Runnable {
    public final List files;

    // 0: deleted files were marked, otherwise uploaded files were marked
    public final int kind;

    /**
     * Only a reference to the list is kept, so the count logged is its size when run() executes,
     * not when the task was built.
     */
    public LogMarkedFilesTask(List list, int i) {
        kind = i;
        files = list;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                Logger.info("AutoUploadProvider", "Marked " + files.size() + " indexed files which are already deleted as DELETED.");
                return;
            }
            default: {
                Logger.info("AutoUploadProvider", "Marked " + files.size() + " already uploaded files as UPLOADED.");
                return;
            }
        }
    }
}
