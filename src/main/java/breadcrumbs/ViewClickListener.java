package breadcrumbs;

import android.view.View;

import app.api.model.FolderInfo;

import cz.gallator.app.v3.myfiles.BreadcrumbsView;

/**
 * Click on a breadcrumb: reports its folder to the view's folder listener.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final BreadcrumbsView view;
    public final FolderInfo folder;

    public ViewClickListener(BreadcrumbsView view, FolderInfo folder) {
        this.view = view;
        this.folder = folder;
    }

    @Override
    public void onClick(View v) {
        if (view.listener != null) {
            view.listener.onFolderClick(folder);
        }
    }
}
