/*
 * Holds the current user and the foreground activity, and passes sign-in results and user changes
 * on to registered callbacks. Both listener sets are synchronized weak-keyed maps viewed as sets,
 * so a listener drops out once nothing else references it.
 */
package app.session3;

import app.api.model.ApiException;
import app.api.model.UserInfo;


import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import listeners.Listener;
import listeners.ResponseCallback;

/**
 * Helper třída pro oznamování výsledků přihlášení posluchačům
 */
public class LoginObserver {
    public UserInfo user;
    /** The activity in the foreground, while one of the app's is. */
    public android.app.Activity resumedActivity;

    public final Set<Listener> listeners;
    public final Set<ResponseCallback> userListeners;

    public LoginObserver() {
        // Weak keys mean each caller must keep its own strong reference; a listener held only here
        // can disappear at any garbage collection.
        listeners = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
        userListeners = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    }

    public void notifyError(ApiException error, Listener listener, boolean notifyAll) {
        if (listener != null)
            listener.onError(error);
        if (notifyAll) {
            for (Listener l : listeners) {
                // The direct listener was already called above, so skipping it here keeps it from
                // running twice when it is also registered.
                if (l != null && l != listener)
                    l.onError(error);
            }
        }
    }

    /**
     * Same order as notifyError: the direct listener first, then, only when notifyAll is set,
     * every other registered listener once.
     */
    public void notifySuccess(Listener listener, UserInfo info, boolean notifyAll) {
        if (listener != null)
            listener.onSuccess(info);
        if (notifyAll) {
            for (Listener l : listeners) {
                if (l != null && l != listener)
                    l.onSuccess(info);
            }
        }
    }

    /**
     * Unlike the result notifications, user changes always go to every registered user listener.
     */
    public void notifyUserChanged(UserInfo newUser) {
        for (ResponseCallback userListener : userListeners) {
            if (userListener != null)
                userListener.onResponse(newUser);
        }
    }

    /**
     * Null is ignored, and adding the same listener twice stores it once.
     */
    public void addListener(Listener l) {
        if (l != null)
            listeners.add(l);
    }

    public void removeListener(Listener l) {
        if (l != null)
            listeners.remove(l);
    }

    public void onResumed(android.app.Activity activity) {
        resumedActivity = activity;
    }

    /**
     * Clears only when the paused activity is the recorded one, so a late pause does not erase an
     * activity that has already resumed.
     */
    public void onPaused(android.app.Activity activity) {
        if (resumedActivity == activity)
            resumedActivity = null;
    }
}
