/*
 * Keeps the latest unread and read message lists and is reached app-wide through
 * GallatorApplication. load starts a fetch only when the loading flag shows none is running, and
 * passes this cache into the TaskConsumer. onLoaded and onError each reset the flag, notify every
 * registered listener once and then drop them all. Listeners sit in a synchronized set backed by a
 * WeakHashMap, so registering alone does not keep a listener reachable.
 */
package app.messages;

import android.content.Context;

import api.ContextApi;
import api.TaskConsumer;
import api.UserService;

import cz.gallator.app.GallatorApplication;


import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import listeners.MessagesListener;

import app.api.model.ApiException;
import app.api.model.Comment;

import api.request.Request;

public class MessagesCache implements MessagesListener {
    public final Set<MessagesListener> listeners = Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));
    public List<Comment> unreadMessages = new ArrayList<>();
    public List<Comment> readMessages = new ArrayList<>();
    public boolean loading = false;

    public static MessagesCache get(Context context) {
        if (context == null)
            return null;
        return GallatorApplication.getApp(context).configLoader;
    }

    public void load(Context context) {
        if (this.loading)
            return;
        this.loading = true;

        UserService userService = ContextApi.fromContext(context).userService;
        if (userService.getUser() == null) {
            // With nobody signed in the fetch is skipped and error 602 goes through onError, which
            // clears loading so a later call can try again.
            onError(ApiException.fromCode(602));
            return;
        }
        String userId = userService.getUser().login;
        Request request = new Request();
        // At most 100 messages per request.
        request.limit = 100;
        userService.fetchMessages(request, new ArrayList<>(), new TaskConsumer(this, userId));
    }

    @Override
    public void onLoaded(List<Comment> unread, List<Comment> read) {
        // Replaces the stored lists outright instead of merging.
        this.unreadMessages = unread;
        this.readMessages = read;

        this.loading = false;

        for (MessagesListener listener : this.listeners) {
            if (listener != null) {
                listener.onLoaded(unread, read);
            }
        }
        // Registrations are one-shot; a listener must add itself again to hear about the next
        // load.
        this.listeners.clear();
    }

    @Override
    public void onError(ApiException e) {
        // On failure the stored lists stay as they were.
        for (MessagesListener listener : this.listeners) {
            if (listener != null) {
                listener.onError(e);
            }
        }
        this.listeners.clear();

        this.loading = false;
    }
}
