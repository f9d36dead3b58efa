/*
 * Builds a list of "label: value" rows describing a file item inside detailsContainer. setItem
 * clears the container and adds rows through addDetailRow. Extension, resolution and duration rows
 * appear only when those values are known; the size row always appears. The more-details link is
 * shown only for video, audio and archive content. Each row is an inflated TextView whose HTML
 * text gives the label and the value different colors.
 */
package cz.gallator.app.v3.filedetail;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.api.model.FileListItem;

import app.banner.ActionClickListener;

import androidx.core.content.ContextCompat;

import text.StringUtils;

import app.ui.FileSizeFormatter;

import cz.gallator.app.R;

public class FileDetailView extends LinearLayout {

    public static final int DEFAULT_VALUE = 0;
    public              View root;
    public              ViewGroup detailsContainer;

    public View         moreDetailsView;

    public FileDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        root = inflate(context, R.layout.v3_fragment_filedetail_detail_view, this);
        detailsContainer = root.findViewById(R.id.details_container);
        moreDetailsView = root.findViewById(R.id.more_details);
    }

    public void setItem(FileListItem item) {
        if (item == null) {
            return;
        }

        // Clearing first lets setItem run again for another item without stacking rows from
        // earlier calls.
        detailsContainer.removeAllViews();

        if (!StringUtils.isEmpty(item.extension)) {
            addDetailRow(R.string.extension, item.extension);
        }

        String resolution = "";
        // Resolution is shown only when both dimensions are positive; width 1920 and height 1080
        // give 1920x1080px.
        if (item.mediaInfo != null && item.mediaInfo.width > 0 && item.mediaInfo.height > 0) {
            resolution = item.mediaInfo.width + "x" + item.mediaInfo.height + "px";
        }

        if (!StringUtils.isEmpty(resolution)) {
            addDetailRow(R.string.resolution, resolution);
        }

        String duration = "";
        if (item.mediaInfo != null && item.mediaInfo.duration > 0) {
            duration = FileSizeFormatter.formatDuration(item.mediaInfo.duration);
        }
        if (!StringUtils.isEmpty(duration)) {
            addDetailRow(R.string.duration, duration);
        }

        // Size is the only row added unconditionally, and it comes after the optional rows.
        addDetailRow(R.string.size, item.getFormattedSize());
        String contentType = item.contentType;
        moreDetailsView.setVisibility(
              "video".equals(contentType) || "audio".equals(contentType) || "archive".equals(contentType)
                    ? VISIBLE : GONE
        );
        moreDetailsView.setOnClickListener(new ActionClickListener(item));
        root.setVisibility(VISIBLE);
    }

    public final void addDetailRow(int labelId, String value) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        // Masking with 0xFFFFFF drops the alpha byte so that %06X yields a six-digit HTML color;
        // 0xFF123456 becomes #123456.
        final int  detailLabelColor = ContextCompat.getColor(context, R.color.v3_gray_9f) & 0xFFFFFF;
        final int  detailValueColor = ContextCompat.getColor(context, R.color.v3_dark_0f090f) & 0xFFFFFF;
        Spanned detailRow       = Html.fromHtml(String.format("<font color=\"#%06X\">%s:</font> <font color=\"#%06X\">%s</font>",
              detailLabelColor,
              context.getString(labelId),
              detailValueColor,
              value));

        // The row is inflated without a parent and then attached by addView, so each call appends
        // one row in call order.
        TextView rowView = (TextView) LinearLayout.inflate(context,
              R.layout.v3_fragment_filedetail_detail_view_text_row,
              null);
        rowView.setText(detailRow);
        detailsContainer.addView(rowView);
    }
}
