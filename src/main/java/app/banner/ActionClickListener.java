/*
 * Routes clicks from many unrelated screens through one listener class: each constructor stores a
 * fixed action code together with the object it acts on, and onClick switches on that code, casts
 * the target back and performs the matching behaviour. Codes 0 to 17 each have their own branch,
 * and the ActionSheetFragment constructor's code 18 falls into the default branch. Behaviours
 * range from simple forwarding (hide a banner, cancel a dialog, finish an activity) to building
 * popups and bottom sheets and starting an asynchronous file-detail request. The target is held as
 * Object, so the code and the target's type must stay paired exactly as the constructors set them.
 */
package app.banner;

import app.api.model.FileListItem;

import app.helper.ActivityResultHelper;

import android.content.DialogInterface;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import app.filedetail.FileDetailCallback;
import app.filedetail.FileDetailDialog;
import app.fileops.DeleteFilesTask;
import app.fileops.DialogTask;
import app.fileops.MixedDeleteTask;
import app.downloads.ui2.LocalFilesRowMenuListener;
import app.multiselect.MultiselectAdapter;
import app.session.AppConfig;
import app.ui.DialogUtils;
import app.ui.FileSizeFormatter;
import api.ContextApi;
import api.FileInfoHandler;
import api.ShareService;
import app.http.BaseRequest;

import cz.gallator.app.R;
import cz.gallator.app.ads.BBAdView;
import cz.gallator.app.analytics.feedback.FeedbackActivity;
import cz.gallator.app.updater.UpdateRequiredActivity;
import cz.gallator.app.utils.views.spinners.GallatorSpinnerView;
import cz.gallator.app.v3.activity.GallatorFragmentActivity;
import cz.gallator.app.v3.downloads.LocalFilesRow;
import cz.gallator.app.v3.downloads.v2.DownloadRequest;
import cz.gallator.app.v3.filechooser.FileChooserBase;
import cz.gallator.app.v3.gallery.FullscreenGalleryActivity;
import cz.gallator.app.v3.myfiles.FolderListRow;
import cz.gallator.app.v3.pub.FileListRow;
import cz.gallator.app.v3.view.RowContextActionLayout;
import cz.gallator.app.v3.view.SpinnerView;
import cz.gallator.app.v3.view.SpinnerItemListener;

import io.sentry.Sentry;
import io.sentry.UserFeedback;
import io.sentry.protocol.SentryId;

import java.util.ArrayList;

import app.menu.MenuSelectListener;
import app.fileops.RenameFileDialogTask;
import app.bottomsheet.ActionItem;
import app.bottomsheet.ActionPopup;
import app.bottomsheet.PopupStyle;
import trash.TrashFragment;
import app.bottomsheet.ActionSheetFragment;
import app.downloads.ui.DownloadActionMenu;
import app.ui2.RowContextActionListener;
import app.ui2.SpinnerDismissListener;

import com.faltenreich.skeletonlayout.Skeleton;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector read by onClick; each constructor hard-codes one value, so adding a
     * behaviour means a new constructor, a new code and a new case.
     */
    public final int action;
    /**
     * Object acted on by the selected branch; onClick casts it without a type check, so it must be
     * the type the matching constructor accepted.
     */
    public final Object target;

    /**
     * Code 9: the click cancels this dialog.
     */
    public ActionClickListener(androidx.appcompat.app.AlertDialog dialog) {
        this.action = 9;
        this.target = dialog;
    }

    /**
     * Code 12: opens a detail dialog for the item; a null item is accepted here and makes the
     * click do nothing.
     */
    public ActionClickListener(FileListItem item) {
        this.action = 12;
        this.target = item;
    }

    /**
     * Code 0: the click hides the banner.
     */
    public ActionClickListener(BBAdView view) {
        this.action = 0;
        this.target = view;
    }

    /**
     * Code 1: sends crash feedback, then exits the activity.
     */
    public ActionClickListener(FeedbackActivity feedbackActivity) {
        this.action = 1;
        this.target = feedbackActivity;
    }

    /**
     * Code 2: opens the configured update URL.
     */
    public ActionClickListener(UpdateRequiredActivity updateRequiredActivity) {
        this.action = 2;
        this.target = updateRequiredActivity;
    }

    /**
     * Code 4: forwards the click to the wrapped spinner.
     */
    public ActionClickListener(GallatorSpinnerView gallatorSpinnerView) {
        this.action = 4;
        this.target = gallatorSpinnerView;
    }

    /**
     * Code 8: shows a per-row actions popup whose primary entry depends on the row's download
     * state.
     */
    public ActionClickListener(LocalFilesRow localFilesRow) {
        this.action = 8;
        this.target = localFilesRow;
    }

    /**
     * Code 10: treats a plain click as a long click on the holder.
     */
    public ActionClickListener(FileChooserBase.CheckableFileViewHolder longClickListener) {
        this.action = 10;
        this.target = longClickListener;
    }

    /**
     * Code 11: reloads the file chooser that owns this holder.
     */
    public ActionClickListener(FileChooserBase.ParentDirViewHolder reloadAction) {
        this.action = 11;
        this.target = reloadAction;
    }

    /**
     * Code 13: finishes the gallery activity.
     */
    public ActionClickListener(FullscreenGalleryActivity fullscreenGalleryActivity) {
        this.action = 13;
        this.target = fullscreenGalleryActivity;
    }

    /**
     * Code 14: hands the click to the row's fragment if it handles item clicks.
     */
    public ActionClickListener(FolderListRow folderListRow) {
        this.action = 14;
        this.target = folderListRow;
    }

    /**
     * Code 15: same as code 14 but for a file row and its file item.
     */
    public ActionClickListener(FileListRow fileListRow) {
        this.action = 15;
        this.target = fileListRow;
    }

    /**
     * Code 16: opens a bottom sheet with a rename entry.
     */
    public ActionClickListener(RowContextActionLayout rowContextActionLayout) {
        this.action = 16;
        this.target = rowContextActionLayout;
    }

    /**
     * Code 17: opens the sort-by popup for the spinner view.
     */
    public ActionClickListener(SpinnerView spinnerView) {
        this.action = 17;
        this.target = spinnerView;
    }

    /**
     * Code 3: clears the adapter's selection.
     */
    public ActionClickListener(MultiselectAdapter multiselectAdapter) {
        this.action = 3;
        this.target = multiselectAdapter;
    }

    /**
     * Code 5: confirms the task's dialog.
     */
    public ActionClickListener(DialogTask dialogTask) {
        this.action = 5;
        this.target = dialogTask;
    }

    /**
     * Code 6: switches the hosting activity to the trash screen.
     */
    public ActionClickListener(DeleteFilesTask deleteFilesTask) {
        this.action = 6;
        this.target = deleteFilesTask;
    }

    /**
     * Code 7: same as code 6, for the mixed delete task.
     */
    public ActionClickListener(MixedDeleteTask mixedDeleteTask) {
        this.action = 7;
        this.target = mixedDeleteTask;
    }

    /**
     * Code 18 has no case of its own; it is served by the default branch, which would also receive
     * any other unlisted code.
     */
    public ActionClickListener(ActionSheetFragment actionSheet) {
        this.action = 18;
        this.target = actionSheet;
    }


    @Override
    public final void onClick(View view) {
        // Label of the primary action in the row popup; only the code 8 branch reads it, and state
        // 6010 keeps this initial rename label with the edit icon.
        int flag = R.string.rename;
        switch (action) {
            case 0:
                BBAdView adView = (BBAdView) target;
                adView.hideBanner();
                return;
            case 1:
                final FeedbackActivity feedbackActivity = (FeedbackActivity) target;
                try {
                    // Without a captured crash no Sentry event or feedback is sent, but the
                    // thank-you dialog is still shown.
                    if (feedbackActivity.crashException != null) {
                        // The returned event id links the user's feedback to this crash event.
                        final SentryId eventId = Sentry.captureException(feedbackActivity.crashException);
                        final UserFeedback feedback = new UserFeedback(eventId);
                        feedback.setComments(feedbackActivity.messageInput.getText().toString());
                        feedback.setEmail(feedbackActivity.emailInput.getText().toString());
                        feedback.setName(feedbackActivity.nameInput.getText().toString());
                        Sentry.captureUserFeedback(feedback);
                    }
                    // The activity exits only after the user dismisses the thank-you message.
                    DialogUtils.showMessageRes(feedbackActivity, R.string.thanks_for_reporting_an_error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            feedbackActivity.exitAfterCrash();
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    feedbackActivity.exitAfterCrash();
                    return;
                }
            case 2:
                UpdateRequiredActivity updateRequiredActivity = (UpdateRequiredActivity) target;
                FileSizeFormatter.openUrl(updateRequiredActivity, AppConfig.lock.updateUrl);
                return;
            case 3:
                ((MultiselectAdapter) target).clearSelection();
                return;
            case 4:
                final Spinner spinner = ((GallatorSpinnerView) target).spinner;
                // With no inner spinner the click is ignored.
                if (spinner != null) {
                    spinner.performClick();
                    return;
                }
                return;
            case 5:
                ((DialogTask) target).confirm();
                return;
            case 6:
                // getActivity returns null once the fragment is detached, in which case nothing
                // happens; the host is cast to the activity type that offers replaceFragment.
                final GallatorFragmentActivity gallatorFragmentActivity = (GallatorFragmentActivity) ((DeleteFilesTask) target).getActivity();
                if (gallatorFragmentActivity != null) {
                    gallatorFragmentActivity.replaceFragment(new TrashFragment());
                    return;
                }
                return;
            case 7:
                // Same flow as code 6, taken from the mixed delete task.
                final GallatorFragmentActivity gallatorFragmentActivity2 = (GallatorFragmentActivity) ((MixedDeleteTask) target).getActivity();
                if (gallatorFragmentActivity2 != null) {
                    gallatorFragmentActivity2.replaceFragment(new TrashFragment());
                    return;
                }
                return;
            case 8:
                final LocalFilesRow localFilesRow = (LocalFilesRow) target;
                final Context rowContext = view.getContext();
                if (rowContext != null) {
                    final ArrayList<ActionItem> list = new ArrayList<ActionItem>();
                    int icon = R.drawable.v3_ic_vector_edit;
                    // The download state decides which primary entry the popup offers.
                    final int refreshState = localFilesRow.item.refreshState(localFilesRow.getContext());
                    // State 6014 offers Resume.
                    if (refreshState != 6014) {
                        switch (refreshState) {
                            // States 6008 and 6009 offer Pause for paid downloads and Stop
                            // otherwise; a null item counts as not paid.
                            case 6008:
                            case 6009:
                                final FileListItem fileItem = localFilesRow.item;
                                boolean isPaid = false;
                                isPaid = (fileItem != null && fileItem.downloadType == DownloadRequest.DownloadType.Paid);
                                if (isPaid) {
                                    icon = R.drawable.v3_ic_vector_pause;
                                    flag = R.string.pause;
                                    break;
                                } else {
                                    icon = R.drawable.ic_vector_stop;
                                    flag = R.string.stop;
                                    break;
                                }
                            // State 6010 adds Open with and Open folder ahead of the primary
                            // entry, which stays as the edit icon with the rename label.
                            case 6010:
                                list.add(ActionItem.of(R.drawable.ic_vector_open, R.string.open_with));
                                list.add(ActionItem.of(R.drawable.ic_vector_open_folder, R.string.open_folder));
                                break;
                            // Any other state offers Download again.
                            default:
                                icon = R.drawable.v3_ic_vector_cloud_download;
                                flag = R.string.download_again;
                                break;
                        }
                    } else {
                        icon = R.drawable.ic_vector_resume;
                        flag = R.string.resume;
                    }
                    // The primary entry and Delete are always appended, so the list holds 2 items,
                    // or 4 for state 6010 (open with, open folder, rename, delete).
                    list.add(ActionItem.of(icon, flag));
                    list.add(ActionItem.of(R.drawable.v3_ic_vector_trash, R.string.delete));
                    final ActionPopup popup = new ActionPopup(rowContext);
                    final PopupStyle style = popup.popupStyle;
                    style.highlightText = true;
                    // The popup stays open after an item is clicked; closing it is left to
                    // LocalFilesRowMenuListener.
                    style.dismissOnClick = false;
                    popup.showItems(rowContext, list, R.string.more_actions, new LocalFilesRowMenuListener(localFilesRow));
                    return;
                }
                return;
            case 9:
                ((androidx.appcompat.app.AlertDialog) target).cancel();
                return;
            case 10:
                ((FileChooserBase.CheckableFileViewHolder) target).onLongClick(view);
                return;
            case 11:
                final FileChooserBase outer = ((FileChooserBase.ParentDirViewHolder) target).getChooser();
                outer.reloadLoader();
                return;
            case 12:
                final FileListItem fileListItem = (FileListItem) target;
                final Context detailContext = view.getContext();
                if (detailContext != null) {
                    final FileDetailDialog fileDetailDialog = new FileDetailDialog(detailContext);
                    // A null item shows no dialog.
                    if (fileListItem != null) {
                        final ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(detailContext).inflate(R.layout.v3_fragment_filedetail_details, (ViewGroup) null);
                        final Skeleton skeleton = (Skeleton) viewGroup.findViewById(R.id.skeletonLayout);
                        // Hooks the skeleton to the context before it starts showing placeholders.
                        ActivityResultHelper.attach(detailContext, skeleton);
                        // Placeholders stay visible until FileDetailCallback receives the
                        // response.
                        skeleton.showSkeleton();
                        final ShareService shareService = ContextApi.fromContext(detailContext).shareService;
                        // FileInfoHandler passes the result to FileDetailCallback, which holds the
                        // dialog, content view, item and skeleton needed to fill in details.
                        final BaseRequest baseRequest = shareService.newRequest("file_url_v7", new FileInfoHandler(shareService, new FileDetailCallback(fileDetailDialog, viewGroup, detailContext, fileListItem, skeleton)));
                        baseRequest.method = "GET";
                        baseRequest.encodeParams = false;
                        // Path is the item's slug plus a fixed suffix; slug "abc" gives
                        // "abc/parameter-list".
                        baseRequest.setPath(String.format("%s/parameter-list", fileListItem.slug));
                        // Runs in the background, so the dialog below is shown straight away with
                        // the skeleton and filled in later.
                        baseRequest.executeAsync();
                        fileDetailDialog.setContentView(viewGroup);
                        fileDetailDialog.show();
                        return;
                    }
                }
                return;
            case 13:
                ((FullscreenGalleryActivity) target).finish();
                return;
            case 14:
                final FolderListRow folderListRow = (FolderListRow) target;
                final Context folderContext = view.getContext();
                if (folderContext != null) {
                    // The row's selection state supplies the owning fragment; only a fragment that
                    // implements ItemClickHandler gets the click, and any other fragment makes it
                    // a no-op.
                    final Fragment folderFragment = (Fragment) folderListRow.selectionState.fragment;
                    if (folderFragment instanceof DownloadActionMenu.ItemClickHandler) {
                        ((DownloadActionMenu.ItemClickHandler) folderFragment).onItemClick((Activity) folderContext, folderListRow, folderListRow.folder, new MenuSelectListener(folderListRow));
                    }
                }
                return;
            case 15:
                final FileListRow fileListRow = (FileListRow) target;
                final Context fileContext = view.getContext();
                if (fileContext != null) {
                    // Same dispatch as the folder case, passing the file item instead of a folder.
                    final Fragment fileFragment = (Fragment) fileListRow.selectionState.fragment;
                    if (fileFragment instanceof DownloadActionMenu.ItemClickHandler) {
                        ((DownloadActionMenu.ItemClickHandler) fileFragment).onItemClick((Activity) fileContext, fileListRow, fileListRow.fileItem, new MenuSelectListener(fileListRow));
                    }
                }
                return;
            case 16:
                final RowContextActionLayout actionLayout = (RowContextActionLayout) target;
                // Without an action menu the click does nothing.
                if (actionLayout.actionMenu != null) {
                    // The layout's context must be an Activity, because both the rename dialog and
                    // the sheet are shown from it.
                    final Activity activity = (Activity) actionLayout.getContext();
                    final RowContextActionListener callback = new RowContextActionListener(actionLayout, 0);
                    final DownloadActionMenu menu = new DownloadActionMenu();
                    // The sheet holds this single rename entry; choosing it opens the rename
                    // dialog for the row's action menu, with the same callback as the sheet.
                    final DownloadActionMenu.MenuItem2 renameEntry = new DownloadActionMenu.MenuItem2(R.drawable.v3_ic_vector_edit, R.string.rename,
                            v -> new RenameFileDialogTask(activity, actionLayout.actionMenu, callback).showDialog());
                    renameEntry.sortOrder = 2.0F;
                    menu.items.add(renameEntry);
                    menu.showSheet(activity, callback);
                }
                return;
            case 17:
                final SpinnerView spinnerView = (SpinnerView) target;
                final Context spinnerContext = view.getContext();
                if (spinnerContext != null) {
                    // Dismiss-on-click is set after the listener, but before build, which is what
                    // reads the style.
                    final SpinnerView.SpinnerPopup spinnerPopup = spinnerView.new SpinnerPopup(spinnerContext);
                    spinnerPopup.popupStyle.highlightText = true;
                    // The dismiss listener receives both the spinner view and this popup.
                    spinnerPopup.setOnDismissListener(new SpinnerDismissListener(spinnerView, spinnerPopup));
                    final PopupStyle style2 = spinnerPopup.popupStyle;
                    style2.dismissOnClick = true;
                    // Lists the spinner's items under a sort-by title; one listener is built
                    // around the popup for menu selection and another for item clicks.
                    final View contentView = style2.buildSheet(spinnerContext, spinnerView.items, R.string.sort_by, new MenuSelectListener(spinnerPopup), new SpinnerItemListener(spinnerPopup));
                    spinnerPopup.setContentView(contentView);
                    spinnerPopup.show();
                    return;
                }
                return;
            default:
                // Reached by code 18; the click dismisses the sheet.
                final ActionSheetFragment actionSheet = (ActionSheetFragment) target;
                actionSheet.dismiss();
                return;
        }
    }
}
