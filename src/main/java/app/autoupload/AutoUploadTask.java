/*
 * Two small jobs of the auto-upload provider in one Runnable; the constructor chosen sets kind.
 * Kind 0 registers the provider's media store observer and then loads its ids, and kind 1 reposts
 * a task to the provider's handler.
 */
package app.autoupload;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.MediaStore;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

public final class AutoUploadTask implements Runnable {
    /**
     * Receiver of the job; its real type depends on kind, as set by the matching constructor.
     */
    public final Object owner;
    /**
     * Argument of the job: the content resolver for kind 0, the task to repost for kind 1.
     */
    public final Object payload;

    // Selects which task run() performs.
    public final int kind;

    /**
     * Kind 0: the provider must already hold a mediaObserver, since run() rejects a null one
     * before registering anything.
     */
    public AutoUploadTask(AutoUploadProvider autoUploadTask, ContentResolver contentResolver) {
        kind = 0;
        owner = autoUploadTask;
        payload = contentResolver;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                AutoUploadProvider provider = (AutoUploadProvider) owner;
                ContentResolver contentResolver = (ContentResolver) payload;
                AutoUploadProvider.MediaStoreObserver observer = provider.mediaObserver;
                Objects.requireNonNull(observer);
                // Images are registered before videos, each with notifyForDescendants true, so
                // changes to rows below those collection URIs also reach the observer.
                Iterator<Uri> it = Arrays.asList(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI).iterator();
                while (it.hasNext()) {
                    contentResolver.registerContentObserver(it.next(), true, observer);
                }
                // Ids are loaded only after both registrations, so a change made while loading is
                // still reported to the observer instead of falling between the two steps.
                provider.loadAllIds();
                return;
            }
            default: {
                AutoUploadProvider provider = (AutoUploadProvider) owner;
                Runnable task = (Runnable) payload;
                // The task is not run here but queued on the provider's handler, so it executes on
                // that handler's thread after messages already queued.
                provider.handler.post(task);
                return;
            }
        }
    }

    public AutoUploadTask(AutoUploadProvider autoUploadTask, Runnable runnable) {
        kind = 1;
        owner = autoUploadTask;
        payload = runnable;
    }
}
