/*
 * Hides the given progress bar once the MediaPlayer reports it is prepared, so the loading
 * indicator goes away when playback can begin.
 */
package app.media;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.ProgressBar;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener
{
    public final ProgressBar progressBar;

    public VideoPreparedListener(ProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer)
    {
        progressBar.setVisibility(View.GONE);
    }
}
