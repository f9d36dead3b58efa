/*
 * Turns a fetched FileInfo into "label: value" text rows inside the dialog's params_container,
 * first the archive entries and then the video details, and only then replaces the loading
 * skeleton with the real content. Empty values are skipped by addRow, so callers may pass fields
 * without checking them.
 */
package app.filedetail;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.model.ApiException;
import app.api.model.FileInfo;
import app.api.model.FileListItem;
import app.api.model.FileSystemItem;
import app.api.model.VideoInfo;
import app.ui.FileSizeFormatter;

import callbacks.ResultCallback;

import com.faltenreich.skeletonlayout.Skeleton;

import cz.gallator.app.R;

import text.StringUtils;

/**
 * Fills the parameters dialog once the file's parameter list arrives: the entries of an archive,
 * or the video and audio details; on failure the dialog is closed.
 */
public class FileDetailCallback implements ResultCallback<FileInfo> {
    public final FileDetailDialog dialog;
    public final ViewGroup viewGroup;
    public final Context context;
    public final FileListItem item;
    public final Skeleton skeleton;

    public FileDetailCallback(FileDetailDialog dialog, ViewGroup viewGroup, Context context, FileListItem item, Skeleton skeleton) {
        this.dialog = dialog;
        this.viewGroup = viewGroup;
        this.context = context;
        this.item = item;
        this.skeleton = skeleton;
    }

    @Override
    public void onSuccess(FileInfo info, int status) {
        final ViewGroup container = (ViewGroup) viewGroup.findViewById(R.id.params_container);
        // Rows from an earlier result are removed first, so a repeated success does not show them
        // twice.
        container.removeAllViews();
        // A result without entries adds no entry rows but still goes on to the video details.
        if (info.items != null) {
            for (FileSystemItem entry : info.items) {
                // Each entry shows its name and its size formatted as bytes.
                addRow(container, entry.name, FileSizeFormatter.formatBytes(entry.size));
            }
        }
        final VideoInfo video = info.videoInfo;
        if (video != null) {
            // Resolution is shown only when both sides are known: width 1920 and height 1080 give
            // "1920x1080px", and a zero on either side leaves the row out.
            if (video.width > 0 && video.height > 0) {
                addRow(container, context.getString(R.string.resolution), video.width + "x" + video.height + "px");
            }
            if (video.durationSeconds > 0) {
                addRow(container, context.getString(R.string.duration), FileSizeFormatter.formatDuration(video.durationSeconds));
            }
            // Codecs are passed unchecked; a null or empty codec is dropped inside addRow.
            addRow(container, context.getString(R.string.video_codec), video.videoCodec);
            addRow(container, context.getString(R.string.audio_codec), video.audioCodec);
            // Subtitle and language lists are joined with ", ", so two languages show as one row
            // such as "a, b".
            if (video.subtitles != null) {
                addRow(container, context.getString(R.string.subtitles), StringUtils.join(video.subtitles, ", "));
            }
            if (video.languages != null) {
                addRow(container, context.getString(R.string.languages), StringUtils.join(video.languages, ", "));
            }
        }
        // Shown only after all rows are added, so the user never sees a half-filled list.
        skeleton.showOriginal();
    }

    @Override
    public void onFailure(FileInfo info, ApiException error) {
        // The skeleton is restored before the dialog closes, so it does not keep animating over a
        // dismissed view.
        skeleton.showOriginal();
        dialog.dismiss();
    }

    /** Rows without a value are left out. */
    public final void addRow(ViewGroup container, String label, String value) {
        if (StringUtils.isEmpty(value)) {
            return;
        }
        // Inflated without a parent; the row is attached by the addView call below.
        final TextView row = (TextView) TextView.inflate(context, R.layout.v3_fragment_filedetail_detail_view_text_row, null);
        row.setText(String.format("%s: %s", label, value));
        container.addView(row);
    }
}
