/*
 * Loops video playback: on completion it seeks back to the start and plays again.
 */
package app.filedetail;

import android.media.MediaPlayer;
import android.widget.VideoView;

public final class VideoLoopListener implements MediaPlayer.OnCompletionListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onCompletion(MediaPlayer mp) {
        // Kind 0 looks up the fragment's videoView at completion time, so it uses whatever view
        // the field holds then. Kind 1 restarts the VideoView given at construction.
        switch (this.kind) {
            case 0:
                {
                    FileDetailFragment fragment = (FileDetailFragment) this.target;
                    fragment.videoView.seekTo(0);
                    fragment.videoView.start();
                    break;
                }
            default:
                {
                    VideoView videoView = (VideoView) this.target;
                    videoView.seekTo(0);
                    videoView.start();
                    break;
                }
        }
    }

    public VideoLoopListener(FileDetailFragment fileDetailFragment) {
        this.kind = 0;
        this.target = fileDetailFragment;
    }

    public VideoLoopListener(VideoView videoView) {
        this.kind = 1;
        this.target = videoView;
    }
}
