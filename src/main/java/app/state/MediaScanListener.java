/*
 * A single shared listener that ignores media scan completions, usable wherever a scan listener
 * must be passed.
 */
package app.state;

import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanListener
        implements MediaScannerConnection.OnScanCompletedListener {
    public static final MediaScanListener INSTANCE = new MediaScanListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {
    }
}
