/*
 * Base view for a collapsible group of upload rows. Both constructors inflate the shared item
 * container layout and look up its child views. They wire the save button to
 * ContainerClickListener code 0 and the folder name to a folder picker. The host registers a save
 * callback and a folder-changed consumer. Rows live in expandableContainer, which setExpanded
 * shows or hides and getRowViews indexes by file id.
 */
package app.upload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;
import androidx.fragment.app.FragmentActivity;

import app.api.model.FolderInfo;
import cz.gallator.app.R;
import cz.gallator.app.v3.myfiles.MyFilesFragment;
import com.faltenreich.skeletonlayout.SkeletonLayout;
import text.StringUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class UploadContainerView extends FrameLayout {

    public View expandButton;
    public TextView dateView;
    public View saveButton;

    public View folderTitleView;
    public TextView folderNameView;
    /**
     * Default folder click handler: it opens the folder picker, shows the chosen folder and passes
     * it to onFolderChangedCallback. Hosts may replace it with setOnFolderClickedCallback.
     */
    public View.OnClickListener onFolderClickedCallback = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The picked folder is shown and passed on to onFolderChangedCallback.
            MyFilesFragment.showSelectFolderDialog((FragmentActivity) view.getContext(), null, folder -> {
                // setFolder ignores a null folder, so the previous name stays on screen. The
                // consumer still receives the null.
                setFolder(folder);
                if (onFolderChangedCallback != null) {
                    onFolderChangedCallback.accept(folder);
                }
            }, null);
        }
    };

    public View skeletonTemplate;
    public LinearLayout expandableContainer;

    public SkeletonLayout skeletonView;

    public Consumer<FolderInfo> onFolderChangedCallback;

    public interface SaveCallback {
    }

    public UploadContainerView.SaveCallback onSaveCallback;

    /**
     * Field initializers have already run when initViews is called, so the default folder handler
     * exists before it is attached.
     */
    public UploadContainerView(Context context) {
        super(context);

        this.initViews(context);
    }

    public UploadContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.initViews(context);
    }

    /**
     * Inflates with this view as the parent, so the layout's views become children of this
     * FrameLayout and the lookups below find them.
     */
    public View initViews(final Context context) {
        final View rootView;
        rootView = inflate(context, R.layout.v3_fragment_upload_item_container, this);

        this.dateView = rootView.findViewById(R.id.date);
        this.expandButton = rootView.findViewById(R.id.expand);

        this.saveButton = rootView.findViewById(R.id.save);
        // Code 0 makes the save button hand off to the registered save callback.
        this.saveButton.setOnClickListener(new ContainerClickListener(this, 0));

        this.folderTitleView = rootView.findViewById(R.id.folder_title);
        this.folderNameView = rootView.findViewById(R.id.folder);
        this.setOnFolderClickedCallback(this.onFolderClickedCallback);

        this.skeletonTemplate = rootView.findViewById(R.id.skeleton_template);
        this.expandableContainer = rootView.findViewById(R.id.expandable_container);

        this.skeletonView = rootView.findViewById(R.id.skeletonLayout);

        return rootView;
    }

    public View getSkeletonTemplate() {
        return skeletonTemplate;
    }

    public void hideSkeletonTemplate() {
        this.skeletonTemplate.setVisibility(GONE);
    }

    public View getSaveButton() {
        return this.saveButton;
    }

    /**
     * Replaces the stored handler and the listener on the folder name together, so the two never
     * disagree.
     */
    public void setOnFolderClickedCallback(final View.OnClickListener callback) {
        this.onFolderClickedCallback = callback;
        this.folderNameView.setOnClickListener(callback);
    }

    public void setOnFolderChangedCallback(Consumer<FolderInfo> callback) {
        this.onFolderChangedCallback = callback;
    }

    public void setFolder(FolderInfo folderInfo) {
        if (folderInfo == null) {
            return;
        }

        this.folderNameView.setText(folderInfo.name);
    }

    public void setOnSaveCallback(UploadContainerView.SaveCallback saveCallback) {
        this.onSaveCallback = saveCallback;
    }

    /**
     * The arrow is turned 180 degrees while the list is open and back to 0 when closed. Then the
     * subclass hook runs.
     */
    public void setExpanded(final boolean expanded) {
        this.expandableContainer.setVisibility(expanded ? View.VISIBLE : View.GONE);
        this.expandButton.setRotation(expanded ? 180f : 0f);

        this.onExpandedChanged(expanded);
    }

    public void setDate(int resourceId) {
        this.dateView.setText(resourceId);
    }

    /**
     * Hook for subclasses, called after each setExpanded. It does nothing here.
     */
    public void onExpandedChanged(boolean expanded) {
    }

    public SkeletonLayout getSkeletonView() {
        return skeletonView;
    }

    /**
     * Maps each row's task fileId to its row, in the order the rows are shown. Children that are
     * not PendingUploadRow, rows without a task and tasks with an empty id are left out.
     */
    public Map<String, PendingUploadRow> getRowViews() {
        final LinearLayout container = this.expandableContainer;
        final int uploadingCount = container.getChildCount();
        // The map is sized to the child count, which is its largest possible size.
        final Map<String, PendingUploadRow> slugMap = new LinkedHashMap<>(uploadingCount);

        for (int i = 0; i < uploadingCount; i++) {
            final View rowView = container.getChildAt(i);
            if (rowView instanceof PendingUploadRow) {
                final PendingUploadRow rowViewPre = (PendingUploadRow) rowView;
                final UploadTask pending = rowViewPre.getItem();
                final String slug = pending == null ? null : pending.fileId;
                // If two rows share an id, the later row replaces the earlier one but keeps the
                // first one's place in the order.
                if (!StringUtils.isEmpty(slug)) {
                    slugMap.put(slug, rowViewPre);
                }
            }
        }

        return slugMap;
    }
}
