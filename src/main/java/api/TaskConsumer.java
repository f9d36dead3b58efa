/*
 * A single Consumer implementation serves three unrelated tasks, chosen by the kind that the
 * constructor sets. first and second hold the arguments captured for that task, and accept
 * receives the value produced later. Kind 0 splits a message list into unread and read comments
 * for a MessagesListener. Kind 1 writes a message into a LogSink using a Context. Kind 2 sets an
 * auto-upload notification to indeterminate progress with the file count. The constructors differ
 * only in parameter types, so the static argument types at the call site pick the kind.
 */
package api;

import android.content.Context;

import cz.gallator.app.R;
import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import listeners.MessagesListener;
import app.api.model.ApiException;
import app.api.model.Comment;
import app.log.LogSink;
import app.log.Logger;
import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

public final class TaskConsumer implements java.util.function.Consumer<Object> {
    public final int kind;
    public final Object first;
    public final Object second;

    @Override
    @SuppressWarnings("ConstantConditions") // Casts of first/second always succeed.
    public final void accept(Object result) {
        // Any kind other than 0 or 1 falls to the notification branch; the third constructor sets
        // 2.
        switch (kind) {
            case 0:
                MessagesListener callback = (MessagesListener) first;
                String login = (String) second;
                // With a null listener the result is ignored.
                if (callback != null) {
                    // The result is either an ApiException, which is passed to onError, or is
                    // treated as a List of Comment.
                    if (result instanceof ApiException) {
                        callback.onError((ApiException) result);
                    } else {
                        ArrayList<Comment> unreadComments = new ArrayList<>();
                        ArrayList<Comment> readComments = new ArrayList<>();
                        for (Comment comment : (List<Comment>) result) {
                            // Null entries are skipped rather than failing the whole list.
                            if (comment == null) {
                                continue;
                            }
                            Comment.Author author = comment.author;
                            // Comments by the captured login are left out of both lists; login
                            // must be non-null, and a comment without an author is kept.
                            if (author != null && login.equals(author.login)) {
                                continue;
                            }
                            if (comment.read) {
                                readComments.add(comment);
                            } else {
                                unreadComments.add(comment);
                            }
                        }
                        callback.onLoaded(unreadComments, readComments);
                        return;
                    }
                }
                return;
            case 1:
                Context context = (Context) first;
                String message = (String) second;
                // For this kind the result must be the LogSink, and the message is logged with the
                // captured Context.
                LogSink store = (LogSink) result;
                String tag = Logger.TAG;
                store.log(context, message);
                return;
            default:
                AutoUploadProvider provider = (AutoUploadProvider) first;
                List fileList = (List) second;
                NotificationCompat.Builder builder = (NotificationCompat.Builder) result;
                Pattern pattern = AutoUploadProvider.FILE_ID_PATTERN;
                Objects.requireNonNull(provider);
                // A maximum and progress of 0 with indeterminate set to true show a moving bar
                // with no percentage.
                builder.setProgress(0, 0, true);
                // The list size is formatted into the uploading text, so three files give the
                // string with 3.
                builder.setContentText(provider.context
                        .getString(R.string.auto_upload_notification_uploading, fileList.size()));
                return;
        }
    }

    public TaskConsumer(final MessagesListener callbackObject, final String nameObject) {
        this.kind = 0;
        this.first = callbackObject;
        this.second = nameObject;
    }

    public TaskConsumer(final Context contextObject, final String messageObject) {
        this.kind = 1;
        this.first = contextObject;
        this.second = messageObject;
    }

    public TaskConsumer(final AutoUploadProvider providerObject, final List filesObject) {
        this.kind = 2;
        this.first = providerObject;
        this.second = filesObject;
    }
}
