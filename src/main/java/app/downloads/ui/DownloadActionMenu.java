/*
 * Builds a bottom-sheet menu of download actions. Each addAction call reads the item's current
 * state, picks one icon, title and ActionClickListener for it and records a sort order. showSheet
 * then sorts the collected items, shows them in an ActionPopup and routes a row click back to the
 * matching item's listener by its title resource. The actions themselves are carried out through
 * the ActionHandler subclass passed in.
 */
package app.downloads.ui;

import adapters.ListenerAdapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import cz.gallator.app.R;

import cz.gallator.app.v3.downloads.v2.DownloadRequest;

import app.api.model.FileListItem;

import app.bottomsheet.ActionAdapter;
import app.bottomsheet.ActionItem;
import app.bottomsheet.ActionPopup;
import app.bottomsheet.PopupStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DownloadActionMenu
	{
		public final List<MenuItem2> items;

		public DownloadActionMenu() {
			items = new ArrayList<MenuItem2>();
		}

		/**
		 * Returns this so calls can be chained. refreshState is evaluated once per call, so the
		 * chosen entry reflects the state at that moment; codes other than the four handled ones
		 * get the download entry.
		 */
		public DownloadActionMenu addAction(final Activity activity, final FileListItem download, final int sortOrder, final ActionHandler handler) {
			final MenuItem2 menuItem;
			switch (download.refreshState(activity)) {
				case 6008:
				case 6009:
					// In states 6008 and 6009 a Paid download offers pause and any other type
					// offers stop.
					if (download.downloadType == DownloadRequest.DownloadType.Paid) {
						menuItem = new MenuItem2(R.drawable.v3_ic_vector_pause,
						                  R.string.pause,
						                  new ActionClickListener(handler,
						                	     activity,
						                	     download,
						                	     0));
					} else {
						menuItem = new MenuItem2(R.drawable.ic_vector_stop,
						                  R.string.stop,
						                  new ActionClickListener(handler,
						                	     activity,
						                	     download,
						                	     1));
					}
					break;
				case 6010:
					menuItem = new MenuItem2(R.drawable.ic_vector_open_folder,
					                  R.string.open,
					                  new ActionClickListener(handler,
					                	     activity,
					                	     download,
					                	     3));
					break;
				case 6014:
					menuItem = new MenuItem2(R.drawable.ic_vector_resume,
					                  R.string.resume,
					                  new ActionClickListener(handler,
					                	     activity,
					                	     download,
					                	     2));
					break;
				default:
					menuItem = new MenuItem2(R.drawable.v3_ic_vector_cloud_download,
					                  R.string.download,
					                  new ActionClickListener(activity,
						                              download,
						                              handler));
			}
			// The int order replaces the default of 99 on every item added here.
			menuItem.sortOrder = (float) sortOrder;
			items.add(menuItem);
			return this;
		}

		public ActionPopup showSheet(final Activity activity, final BitmapProvider iconProvider) {
			// An empty menu shows nothing and returns null, so callers must check the result.
			if (items.size() < 1) return null;
			final Map<Integer, MenuItem2> map = new LinkedHashMap();
			final List<ActionItem> actionItems = new ArrayList<ActionItem>();
			// Sorting happens in place on items and is stable, so equal sort orders keep the order
			// in which addAction was called.
			Collections.sort(items, (a, b) -> Float.compare(a.sortOrder, b.sortOrder));
			for (MenuItem2 menuItem : items) {
				// The map is keyed by title resource, so two items with the same title collapse.
				// For example, two downloads both in state 6010 each add an open entry; the second
				// replaces the first in the map, and clicking either row runs the second one's
				// listener.
				map.put(menuItem.titleRes, menuItem);
				actionItems.add(ActionItem.of(menuItem.iconRes, menuItem.titleRes));
			}
			final ActionPopup actionPopup = new ActionPopup(activity);
			final PopupStyle style = actionPopup.popupStyle;
			// The popup closes itself after a row is clicked.
			style.dismissOnClick = true;
			actionPopup.setContentView(style.inflateSheet(activity, actionItems,
			                               R.layout.v3_dialog_uloztobottomsheet_container,
			                               R.layout.v3_dialog_uloztobottomsheet_imageview_header,
			                               new ListenerAdapter(iconProvider),
			                               null,
			                               new ActionAdapter.ActionItemListener() {
				                               @Override
				                               public void onItemClick(ActionAdapter adapter, int position, ActionItem actionItem, View view) {
					                               // The item id is taken to be the title resource
					                               // passed to ActionItem.of, which the map lookup
					                               // depends on.
					                               final int intValue = (int) actionItem.tag;
					                               final MenuItem2 menuItem = map.get(intValue);
					                               if (menuItem != null) {
						                               // A null view is passed because ActionClickListener
						                               // ignores its argument.
						                               menuItem.clickListener.onClick(null);
					                               }
				                               }

				                               @Override
				                               public boolean isSelected(int position, ActionItem actionItem, View view) {
					                               // No row is ever drawn as selected.
					                               return false;
				                               }
			                               }));
			actionPopup.show();
			return actionPopup;
		}

		public static class MenuItem2
		{
			public float sortOrder = 99.0F;
			public final int iconRes;
			public final int titleRes;
			public final View.OnClickListener clickListener;

			public MenuItem2(int iconRes, int titleRes, View.OnClickListener clickListener) {
				this.iconRes = iconRes;
				this.titleRes = titleRes;
				this.clickListener = clickListener;
			}
		}

		/**
		 * onResume serves the resume entry directly, while onDownload is reached only after a
		 * successful capability fetch in ActionConsumer.
		 */
		public abstract static class ActionHandler
		{
			public abstract void onResume(Activity activity, FileListItem download);

			public abstract void onDownload(Activity activity, FileListItem download);
		}

		public interface ItemClickHandler
		{
			public void onItemClick(Activity activity, View view, Object obj, BitmapProvider iconProvider);
		}

		public interface BitmapProvider
		{
			public Bitmap createIcon();
		}
	}
