/*
 * Like and dislike bar for a file detail that shows the net like count. setItem stores the file
 * and shows its count, setCanVote decides whether voting is allowed, and the like and dislike
 * listeners call vote with a direction. vote highlights the chosen button at once and sends the
 * vote. On success, it adds the returned change to the file's likeCount and redraws from it; on
 * error, it clears the highlight and shows a message.
 */
package cz.gallator.app.v3.filedetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cz.gallator.app.R;

import api.VoteRequest;

import androidx.core.content.ContextCompat;

import dislikes.DislikeClickListener;

import app.ui.SnackbarUtils;

import java.util.Locale;

import likes.LikeClickListener;

import app.api.model.ApiException;
import app.api.model.FileListItem;
import model.VoteResult;

import callbacks.ResultCallback;

import api.ContextApi;

public class LikeLayout extends LinearLayout {

    public static final int NONE = 0;

    public TextView counterText;
    public View likeButton;
    public ImageView likeIcon;
    public View dislikeButton;
    public ImageView dislikeIcon;

    public FileListItem item;
    /**
     * False until setCanVote(true) is called; while false, vote only shows a message saying one's
     * own files cannot be rated.
     */
    public boolean canVote;

    public LikeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        View v = inflate(getContext(), R.layout.v3_fragment_filedetail_likes, this);
        // Clipping to the outline keeps the button backgrounds inside the bar's shape.
        v.setClipToOutline(true);
        counterText = (TextView) v.findViewById(R.id.counter);

        likeButton = v.findViewById(R.id.like);
        likeButton.setOnClickListener(new LikeClickListener(this));
        likeIcon = (ImageView) v.findViewById(R.id.like_icon);

        dislikeButton = v.findViewById(R.id.dislike);
        dislikeButton.setOnClickListener(new DislikeClickListener(this));
        dislikeIcon = (ImageView) v.findViewById(R.id.dislike_icon);
    }

    public final void vote(final int direction) {
        // Nothing happens before setItem has supplied a file.
        if (item == null) return;
        if (!canVote) {
            SnackbarUtils.showSnackbar((Activity) LikeLayout.this.getContext(), LikeLayout.this.getContext().getString(R.string.you_cannot_rate_your_own_files), null, null);
            return;
        } else {
            // Buttons are coloured optimistically before the request returns.
            updateVoteColors(direction);
            VoteRequest request = new VoteRequest();
            request.vote = direction;
            request.fileSlug = item.slug;
            ContextApi.fromContext(this.getContext()).voteApi.vote(request, new ResultCallback() {
                @Override
                public void onSuccess(Object response, int statusCode) {
                    // The server's change is added to the local count and also decides the
                    // highlight: likeCount 3 with change -1 becomes 2 and highlights dislike,
                    // while change 0 clears both buttons.
                    int change = ((VoteResult) response).change;
                    item.likeCount += change;
                    updateVoteColors(change);
                    setLikeCount(item.likeCount);
                }

                @Override
                public void onFailure(Object request, ApiException error) {
                    VoteResult vote = (VoteResult) request;
                    // The highlight is cleared and the unchanged count redrawn, undoing the
                    // optimistic colouring.
                    updateVoteColors(NONE);
                    setLikeCount(item.likeCount);
                    SnackbarUtils.showSnackbar((Activity) LikeLayout.this.getContext(), LikeLayout.this.getContext().getString(R.string.to_rate_files_you_must_download_or_play_the_file), null, null);
                }
            });
        }
    }

    /**
     * Formats the count with its sign and picks a colour: 5 shows "+5" in green, 0 shows "0" in
     * the dark colour, and -2 shows "-2" in red.
     */
    private void setLikeCount(int count) {

        int textColor = 0;
        String formattedValue = null;

        if (count > 0) {
            // The English locale keeps the digits ASCII whatever the device locale is.
            formattedValue = String.format(Locale.ENGLISH, "+%d", count);
            textColor = R.color.v3_like_green;
        } else if (count >= 0) {
            formattedValue = "0";
            textColor = R.color.v3_dark_0f090f;
        } else {
            formattedValue = Integer.toString(count);
            textColor = R.color.v3_like_red;
        }

        counterText.setText(formattedValue);
        counterText.setTextColor(ContextCompat.getColor(getContext(), textColor));
    }

    /**
     * A positive vote highlights like, a negative one highlights dislike, and zero resets both;
     * the highlighted button gets the accent background and bright icon, and the other gets no
     * background and a gray icon.
     */
    public final void updateVoteColors(int vote) {
        Context context = getContext();
        if (vote > 0) {
            likeButton.setBackgroundResource(R.color.v3_accent);
            likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.bright_var));
            dislikeButton.setBackground(null);
            dislikeIcon.setColorFilter(ContextCompat.getColor(context, R.color.v3_gray_9f));
        } else if (vote < 0) {
            likeButton.setBackground(null);
            likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.v3_gray_9f));
            dislikeButton.setBackgroundResource(R.color.v3_accent);
            dislikeIcon.setColorFilter(ContextCompat.getColor(context, R.color.bright_var));
        } else {
            likeButton.setBackground(null);
            likeIcon.setColorFilter(ContextCompat.getColor(context, R.color.v3_gray_9f));
            dislikeButton.setBackground(null);
            dislikeIcon.setColorFilter(ContextCompat.getColor(context, R.color.v3_gray_9f));
        }
    }

    public void setCanVote(boolean canVote) {
        this.canVote = canVote;
    }

    public void setItem(FileListItem item) {
        // A null item is ignored, so the previous file and count stay.
        if (item == null) return;
        this.item = item;
        setLikeCount(item.likeCount);
    }
}
