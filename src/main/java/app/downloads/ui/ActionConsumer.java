/*
 * Success callback for the capability fetch in ActionClickListener: it casts the value to
 * ActionResult and then calls handler.onDownload with the stored activity and item, whatever the
 * result holds.
 */
package app.downloads.ui;

import android.app.Activity;

import java.util.function.Consumer;

import app.api.model.FileListItem;

import api.request.ActionResult;

public final class ActionConsumer implements Consumer
	{
		public final DownloadActionMenu.ActionHandler handler;
		public final Activity activity;
		public final FileListItem download;

		public ActionConsumer(DownloadActionMenu.ActionHandler handler, Activity activity, FileListItem download) {
			this.handler = handler;
			this.activity = activity;
			this.download = download;
		}

		@Override
		public void accept(Object t) {
			ActionResult result = (ActionResult) t;
			handler.onDownload(activity, download);
		}
	}
