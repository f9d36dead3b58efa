/*
 * Pending-uploads container view that adds nothing to UploadContainerView beyond its two-argument
 * constructor.
 */
package cz.gallator.app.v3.upload;

import android.content.Context;
import android.util.AttributeSet;

import app.upload.UploadContainerView;

public class UploadPendingContainerView extends UploadContainerView {

    public UploadPendingContainerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

}
