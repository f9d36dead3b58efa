/*
 * Runs one download-menu action when its row is clicked. actionType picks pausing, stopping or
 * opening the folder on the item itself, or resuming through the handler. Any other value starts a
 * capability fetch for the item's slug: on success ActionConsumer calls handler.onDownload, and on
 * error NoOpConsumer drops the error.
 */
package app.downloads.ui;

import android.app.Activity;
import android.view.View;

import api.ContextApi;

import api.callback.CapabilitiesCallback;
import api.request.ActionResult;

import app.api.model.ApiException;
import app.api.model.FileListItem;

import java.util.Collections;

public final class ActionClickListener implements View.OnClickListener
	{
		public final Activity activity;
		public final FileListItem download;
		public final DownloadActionMenu.ActionHandler handler;
		public final int actionType;

		public ActionClickListener(Activity activity,
		                    FileListItem download,
		                    DownloadActionMenu.ActionHandler handler) {
			// This constructor always builds the download entry: 4 is outside the explicit cases
			// and falls to the default branch.
			this.actionType = 4;
			this.activity = activity;
			this.download = download;
			this.handler = handler;
		}

		public ActionClickListener(DownloadActionMenu.ActionHandler handler, Activity activity, FileListItem download, int actionType) {
			this.actionType = actionType;
			this.handler = handler;
			this.activity = activity;
			this.download = download;
		}

		@Override
		public void onClick(View v) {
			// Types 0-3 are the pause, stop, resume and open entries; any other value is the download entry.
			switch (actionType) {
				case 0:
					download.pause(activity);
					break;
				case 1:
					download.stop(activity);
					break;
				case 2:
					handler.onResume(activity, download);
					break;
				case 3:
					download.openFolder(activity);
					break;
				default:
					// With a null activity the download entry does nothing, as no API can be
					// obtained. The clicked view is never read, so showSheet can pass null.
					if (activity != null) {
						final ContextApi api = ContextApi.fromContext(activity);
						api.userService.fetchCapabilities(Collections.singletonList(download.slug), new CapabilitiesCallback() {
							@Override
							public void onSuccess(ActionResult result) {
								new ActionConsumer(handler, activity, download).accept(result);
							}

							@Override
							public void onError(ApiException error) {
								NoOpConsumer.INSTANCE.accept(error);
							}
						});
					}
			}
		}
	}
