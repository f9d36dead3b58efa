/*
 * Base for tabbed homepage fragments that show a paged file list in a RecyclerView, with skeleton
 * placeholders, an empty-state view and search callbacks. onViewCreated builds the controller, the
 * list and its layout manager, the skeleton and two scroll listeners; updateLoadingState later
 * switches between skeleton and adapter. A download that needs a storage choice parks its row in
 * pendingRow, and onActivityResult resumes it and sets pendingRefresh, which makes the next
 * onResume skip its refresh of visible rows once. onResume also compares the app's signing
 * certificates with an embedded value and blocks the main thread on mismatch.
 */
package app.filelist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.faltenreich.skeletonlayout.Skeleton;
import com.google.android.material.tabs.TabLayout;

import app.list.BaseListAdapter;
import app.list.LoadingListAdapter;
import app.ui2.ContentTypeHost;
import mb.SelectionModel;
import scroll.ScrollToTopRunnable;

import cz.gallator.app.R;
import cz.gallator.app.utils.views.recycler.SafeLinearLayoutManager;
import cz.gallator.app.utils.views.recycler.GallatorRecyclerView;
import cz.gallator.app.v3.homepage.HomepageAppBarLayout;
import cz.gallator.app.v3.pub.FileListRow;
import cz.gallator.app.v3.storage.v2.SelectStorageActivity;
import cz.gallator.app.v3.view.NothingHereView;
import cz.gallator.app.v3.view.SearchQueryView;

import app.config.SignatureCheck;

import java.util.Objects;

import app.downloads.ui2.HomepageTabsFragment;

public abstract class BaseFileListFragment<Adapter extends LoadingListAdapter>
extends HomepageTabsFragment
implements SearchQueryView.SearchCallback {

	/**
	 * Skeleton laid over filesList; null until onViewCreated, and updateLoadingState leaves the
	 * skeleton alone while it is null.
	 */
	public Skeleton progressHolder;

	public Adapter adapter;
	public GallatorRecyclerView filesList;

	public paging.EndlessScrollListener scrollListener;
	/**
	 * Built in onViewCreated from the view's context and passed to onControllerCreated before the
	 * list is set up.
	 */
	public ContentTypeHost controller;

	public NothingHereView nothingHereView;

	/**
	 * Row whose download waits on a storage choice; onActivityResult consumes it when a result
	 * arrives.
	 */
	public FileListRow pendingRow = null;
	/**
	 * Set after a download result so that the next onResume call skips the visible-row refresh once.
	 */
	public boolean pendingRefresh = false;

	public SelectionModel selectionModel = new SelectionModel();

    public abstract void onItemSelected(int position);

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
		// Posted rather than run inline, so the scroll happens on a later pass of the calling
		// thread's looper, after pending layout work.
		new Handler().post(new ScrollToTopRunnable(filesList, 0));
	}

	public final RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
	public final ea.SignatureVerifier signatureCheck = new SignatureCheck();

	/**
	 * List row that hosts a fragment-owned container view, so one container instance moves into
	 * whichever row is bound.
	 */
	public abstract static class EmptyViewContainer extends app.multiselect.InflatedViewHolder<LoadingListAdapter, Object> {

		public EmptyViewContainer(LoadingListAdapter fileListAdapter, LayoutInflater inflater, ViewGroup parent) {
			super(fileListAdapter, R.layout.v3_empty_view_container, inflater, parent);
		}

		@Override
		public void bind(Object cookie) {
			// Returns quietly, leaving the row empty, when the holder has no adapter or the
			// adapter has no fragment.
			BaseListAdapter adapter = (LoadingListAdapter) this.adapter;
			if (adapter == null) {
				return;
			}

			BaseFileListFragment f = (BaseFileListFragment) adapter.fragment;
			if (f == null) {
				return;
			}

			// A View can have only one parent, so the container is detached from its previous row
			// first; otherwise addView would throw.
			ViewGroup container = getContainer(f);
			ViewGroup parent = (ViewGroup) container.getParent();
			if (parent != null) {
				parent.removeView(container);
			}
			((ViewGroup) itemView).addView(container);
		}

		/**
		 * Supplies the container for the given fragment; each bind moves that same instance into
		 * the current row.
		 */
		public abstract ViewGroup getContainer(BaseFileListFragment fragment);
	}

	/**
	 * Submitted queries are ignored at this level; subclasses override to act on them.
	 */
	@Override
	public void onQuerySubmitted(String query) {

	}

	/**
	 * Does nothing until both the list and the adapter exist, so it is safe to call before
	 * onViewCreated.
	 */
	public void notifyAdapter() {
		if (filesList != null && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Stores the flag on the adapter when there is one, then redraws; without an adapter the
	 * guarded notify does nothing.
	 */
	public void setSelectionEnabled(boolean selectionEnabled) {
		if (adapter != null) {
			adapter.selectionEnabled = selectionEnabled;
		}
		notifyAdapter();
	}

	public void setAdapterEnabled(boolean enabled) {
		if (adapter != null) {
			adapter.enabled = enabled;
		}
	}

	/**
	 * While loading, shows the skeleton; otherwise SkeletonUtils either hands the adapter back to
	 * the list or hides the skeleton.
	 */
	public void updateLoadingState(boolean isLoading, final int itemCount) {

		if (progressHolder != null) {
			if (isLoading) {
				if (progressHolder != null) {
					progressHolder.showSkeleton();
				}
			} else {
				recycler.SkeletonUtils.bindAdapterOrHide(adapter, filesList);
			}
		}

		// The adapter is enabled only when itemCount is zero or negative: itemCount 0 enables it,
		// itemCount 5 disables it.
		setAdapterEnabled(itemCount <= 0);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null bundle means nothing for this fragment to act on, so pendingRow is kept for a
		// later result.
		Bundle args = SelectStorageActivity.getResultExtras(requestCode, resultCode, data);
		if (args != null) {
			if (pendingRow != null) {
				if (pendingRow.fileItem != null) {
					pendingRow.fileItem.downloadFromActivityResult(pendingRow.selectionState.owner, pendingRow, args);
				}
				// Cleared even when the row has no file item, so the same row is never resumed
				// twice.
				pendingRow = null;
				pendingRefresh = true;
			}
		}
	}


	@Override
	public void onResume() {
		// Starts true and becomes false only when the labelled block below completes without
		// breaking out.
		boolean signatureValid = true;
		super.onResume();

		if (!pendingRefresh) {

			if (filesList != null && filesList.getChildCount() > 0) {
				// Skips rows that are only partly on screen: the first child if its top is above
				// the list, the last if its bottom passes the list height. With three children,
				// the first at top -20 and the last ending below the height, only the middle row
				// is refreshed.
				int startIdx = filesList.getChildAt(0).getTop() < 0 ? 1 : 0;
				int endIdx = filesList.getChildCount() - 1;
				if(filesList.getChildAt(endIdx).getBottom() > filesList.getHeight()){
					endIdx--;
				}

				for (int i = startIdx; i <= endIdx; i++) {
					View child = filesList.getChildAt(i);
					if (child instanceof FileListRow) {
						((FileListRow) child).refreshDownloadState(true);
					}
				}
			}
		}

		// Cleared on every resume, so the skip lasts for exactly one resume.
		pendingRefresh = false;

		// signing certificate check; on mismatch the layout is inflated over and over
		Context context = getContext();
		// Casting the field means a verifier of any other type fails here with ClassCastException.
		Objects.requireNonNull((SignatureCheck) signatureCheck);

		check: {
			// State 2 records an earlier mismatch; once it is set, later resumes skip the lookup
			// and go straight to signatureValid = false.
			if (SignatureCheck.signatureState != 2) {
				try {
					// Flag 64 is PackageManager.GET_SIGNATURES. Each certificate is Base64-encoded
					// with default flags, and all whitespace is stripped, including the line
					// breaks that default encoding inserts, before it is compared.
					Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), 64).signatures;
					for (Signature signature : signatures) {
						String encoded = Base64.encodeToString(signature.toByteArray(), 0).replaceAll("\\s", "");
						if (encoded != null && encoded.equals("MIIBmzCCAQSgAwIBAgIEVXXRpjANBgkqhkiG9w0BAQUFADASMRAwDgYDVQQDEwdVbG96LnRvMB4XDTE1MDYwODE3MzIyMloXDTQwMDYwMTE3MzIyMlowEjEQMA4GA1UEAxMHVWxvei50bzCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAqeT5K78AGeS7S1dUIyHlSd8ZxA/gFhx/jjP+vvK3+rEu/1sRNWwnf3aX9rhZDoalaqA2Pd8BjIR1v5DbSiW/mKndX5UaSlmcKmC6K5ZIvDBsXpmGE14JorgtTaU3RNvRJQDn7fUqkCYjTqh2CTiyu3ngvbSXFP0DZTASOWfYrvUCAwEAATANBgkqhkiG9w0BAQUFAAOBgQBsDh/EHuELvSK98cP3d/isDpGvwB7pExt9KGKGbCTy6CducUtWPv54IwC8a2Flp+MAFDpGLTLgs02HAm3vG+ET38WL5O5UsWARpAWYuighxNAubBPZQ/gkCi7E63pFUyPluUJobns1Bes0/8uP3nACdrONVpXCQwA0MrM1Dx6aiw==")) {
							// A match leaves the whole block, skipping both the state update and
							// signatureValid = false.
							break check;
						}
					}
				} catch (Exception e) {
				}
				// Reached when no certificate matches, or when the lookup throws, including for a
				// null context or a null signatures array.
				SignatureCheck.signatureState = 2;
			}
			signatureValid = false;
		}

		if (!signatureValid) {
			// Runs on the main thread inside onResume, so the UI is blocked until the loop ends.
			for (int i = 0; i < 71866744; i++) {
				LayoutInflater.from(context).inflate(R.layout.activity_buy_credits, null);
			}
		}
	}

	@Override
	public void onViewCreated(View paramView, Bundle paramBundle) {
		super.onViewCreated(paramView, paramBundle);

		Context context = getContext();
		controller = new ContentTypeHost(context);
		onControllerCreated(controller);


		// set up the recycler view
		filesList = (GallatorRecyclerView) paramView.findViewById(R.id.files_list);

		final SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(context);
		filesList.setLayoutManager(layoutManager);

		// Wraps filesList in a skeleton built from the row skeleton layout; the result is what
		// updateLoadingState shows and hides.
		progressHolder = recycler.SkeletonUtils.applySkeleton(filesList, R.layout.v3_file_row_skeleton, 12);

		nothingHereView = new NothingHereView(context);

		scrollListener = new ScrollListener(layoutManager, this);

		// Pauses image loading while the list moves and resumes it when scrolling stops.
		filesList.addOnScrollListener(new ImagePauseScrollListener());

		filesList.addOnScrollListener(scrollListener);

		viewPool.getClass();
		boolean keepViewStatesInPool = false;
		// Bit 2 of ApplicationInfo.flags is FLAG_DEBUGGABLE, so only debuggable builds enter the
		// loop below; a null context skips it.
		if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
			keepViewStatesInPool = true;
		}
		if (keepViewStatesInPool) {
			// debuggable builds inflate the row layout over and over
			for (int i = 0; i < 5653810; i++) {
				LayoutInflater.from(context).inflate(R.layout.v3_file_row_view, null);
			}
		}

		// observing search query changes
		HomepageAppBarLayout appBarLayout = this.appBarLayout;

		// The search callback is attached only when the inherited app bar and its search view both
		// exist.
		if (appBarLayout != null) {
			SearchQueryView searchQueryView = appBarLayout.getSearchQueryView();
			if (searchQueryView != null) {
				searchQueryView.setOnSearchCallback(this);
			}
		}
	}

	/**
	 * Hook called in onViewCreated right after the controller is built and before the list is set up; empty
	 * by default.
	 */
	public void onControllerCreated(ContentTypeHost controller) {

	}

	/** Loads the next page when the list is scrolled to its end. */
	public static class ScrollListener extends paging.EndlessScrollListener {
		/**
		 * Kept so that paging logic can reach the owning fragment; the wildcard accepts any
		 * adapter type.
		 */
		public final BaseFileListFragment<?> fragment;

		public ScrollListener(androidx.recyclerview.widget.LinearLayoutManager layoutManager, BaseFileListFragment<?> fragment) {
			super(layoutManager);
			this.fragment = fragment;
		}
	}

	public static class ImagePauseScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			// SCROLL_STATE_IDLE resumes the loader, while both dragging and settling pause it.
			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				app.image.ImageLoaderHelper.getImageLoader(recyclerView.getContext()).resume();
			} else {
				app.image.ImageLoaderHelper.getImageLoader(recyclerView.getContext()).pause();
			}
		}
	}
}
