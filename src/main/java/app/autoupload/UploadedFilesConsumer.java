/*
 * Receives the list of already uploaded files, maps each through ValueExtractor.fileSizeGetter and
 * adds the results to the provider's excludedFileNames before running onDone.
 */
package app.autoupload;

import android.util.Log;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import settings.ValueExtractor;

public final class UploadedFilesConsumer implements Consumer {
    public final AutoUploadProvider autoUploadTask;
    public final Runnable onDone;

    public UploadedFilesConsumer(AutoUploadProvider autoUploadTask, Runnable onDone) {
        this.autoUploadTask = autoUploadTask;
        this.onDone = onDone;
    }

    @Override
    public final void accept(Object fileList) {
        AutoUploadProvider provider = autoUploadTask;
        Runnable callback = onDone;
        List list = (List) fileList;
        // Collectors.toSet drops duplicates within this batch; whether repeats across batches are
        // dropped depends on the type of excludedFileNames.
        provider.excludedFileNames.addAll(
                (Collection) list.stream().map(ValueExtractor.fileSizeGetter)
                        .collect(Collectors.toSet()));
        // The logged count is the collection's total after adding, not the size of this batch.
        Log.d("AutoUploadProvider",
                "Found already uploaded " + provider.excludedFileNames.size() + " files");
        // onDone runs last, so it sees the updated exclusions; an exception while mapping or
        // adding skips it.
        callback.run();
    }
}
