/*
 * Shared consumer that either logs a throwable or blanks a notification's content text, depending
 * on kind. Instances hold nothing but kind, so the five static logging constants can be reused
 * across any number of calls. The kinds that clear text are built through the constructor.
 */
package app.autoupload;

import java.util.regex.Pattern;

import androidx.core.util.Consumer;

import cz.gallator.app.v3.upload.service.autoupload.AutoUploadProvider;

import app.log.Logger;

import androidx.core.app.NotificationCompat;

public final class ErrorHandlingConsumer implements Consumer, io.reactivex.functions.Consumer {
    public static final ErrorHandlingConsumer LOG_ERROR_KIND_0 = new ErrorHandlingConsumer(
            0);
    public static final ErrorHandlingConsumer LOG_ERROR_KIND_1 = new ErrorHandlingConsumer(
            1);
    public static final ErrorHandlingConsumer LOG_ERROR_KIND_6 = new ErrorHandlingConsumer(
            6);
    public static final ErrorHandlingConsumer LOG_ERROR_KIND_5 = new ErrorHandlingConsumer(
            5);
    public static final ErrorHandlingConsumer LOG_ERROR_KIND_4 = new ErrorHandlingConsumer(
            4);

    // Kinds 2, 3 and 7 clear the notification text, the others log a throwable.
    public final int kind;

    /**
     * Any kind above 6 or below 0 takes the default branch and clears the text, so kind 7 behaves
     * like any other out-of-range value.
     */
    public ErrorHandlingConsumer(int i) {
        kind = i;
    }

    @Override
    public final void accept(Object obj) {
        Pattern pattern;
        // The argument must fit the kind: a non-Throwable given to a logging kind, or a
        // non-NotificationCompat.Builder given to a clearing kind, fails with ClassCastException.
        switch (kind) {
            case 0: {
                Logger.exception((Throwable) obj);
                return;
            }
            case 1: {
                Logger.exception((Throwable) obj);
                return;
            }
            case 2: {
                NotificationCompat.Builder builder = (NotificationCompat.Builder) obj;
                pattern = AutoUploadProvider.FILE_ID_PATTERN;
                // The content text becomes an empty string, not null.
                builder.setContentText("");
                return;
            }
            case 3: {
                NotificationCompat.Builder builder2 = (NotificationCompat.Builder) obj;
                pattern = AutoUploadProvider.FILE_ID_PATTERN;
                builder2.setContentText("");
                return;
            }
            case 4: {
                Logger.exception((Throwable) obj);
                return;
            }
            case 5: {
                Logger.exception((Throwable) obj);
                return;
            }
            case 6: {
                Logger.exception((Throwable) obj);
                return;
            }
            default: {
                ((NotificationCompat.Builder) obj).setContentText("");
                return;
            }
        }
    }
}
