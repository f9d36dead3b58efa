/*
 * Shows long Material snackbars on an activity. createSnackbar climbs from the content view to a
 * parent it can attach to, and the show methods tint the background with an error or an ok color
 * and may add an action. The show methods return silently on a null activity and log failures
 * instead of throwing.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.snackbar.SnackbarContentLayout;

import cz.gallator.app.R;
import app.log.Logger;
import text.StringUtils;

import java.util.Objects;

public class SnackbarUtils {

    public static Snackbar createSnackbar(Activity act, String message) {
        Snackbar bar = null;
        View view = act.findViewById(android.R.id.content);

        // nearest CoordinatorLayout, else the content frame or the outermost FrameLayout below it
        ViewGroup targetView = null;
        // The walk starts at the content view itself, so a content FrameLayout is chosen at once.
        // Otherwise, parents are climbed until a CoordinatorLayout or the content FrameLayout is
        // found, keeping the outermost other FrameLayout as a fallback.
        do {
            if (view instanceof CoordinatorLayout) {
                targetView = (ViewGroup) view;
                break;
            }
            if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    targetView = (ViewGroup) view;
                    break;
                }
                targetView = (ViewGroup) view;
            }
            if (view != null) {
                ViewParent parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);

        // This is reached when no view on the path is a CoordinatorLayout or FrameLayout,
        // including when the content view is missing. The show methods catch it and only log it.
        if (targetView == null) {
            throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
        }

        bar = Snackbar.make(targetView, message, Snackbar.LENGTH_LONG);

        return bar;
    }

    public static void showErrorSnackbarRes(final Activity activity, final int messageRes) {
        if (activity == null) {
            return;
        }

        // getString runs outside the try, so an invalid resource id throws to the caller, unlike
        // failures while building or showing.
        final String message = activity.getString(messageRes);
        try {
            final Snackbar snackbar = SnackbarUtils.createSnackbar(activity, message);
            final int color = ContextCompat.getColor(activity, R.color.v3_snackbar_error);
            Objects.requireNonNull(snackbar).getView().setBackgroundTintList(ColorStateList.valueOf(color));
            snackbar.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }
    }

    /**
     * obecny snackbar
     */
    public static void showSnackbarRes(final Activity activity, final int messageRes) {
        if (activity == null) {
            return;
        }
        showSnackbar(activity, activity.getString(messageRes), null, null);
    }

    /**
     * snackbar s akci
     */
    public static void showSnackbar(final Activity activity, final String message, final String actionTitle, final View.OnClickListener actionListener) {
        if (activity == null) {
            return;
        }

        try {
            final Snackbar snackbar = SnackbarUtils.createSnackbar(activity, message);
            final int color = ContextCompat.getColor(activity, R.color.v3_snackbar_ok);
            Objects.requireNonNull(snackbar).getView().setBackgroundTintList(ColorStateList.valueOf(color));
            // The action is added only with both a non-empty title and a listener, so
            // showSnackbarRes, which passes nulls, shows a plain message.
            if (!StringUtils.isEmpty(actionTitle) && actionListener != null) {
                snackbar.setAction(actionTitle, actionListener);
            }
            snackbar.show();
        } catch (Exception ex) {
            Logger.logException(ex);
        }

    }

}
