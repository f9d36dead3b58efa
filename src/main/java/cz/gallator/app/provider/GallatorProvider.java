/*
 * Installs the app's crash handler when the content provider is created, which Android does at
 * process start before Application.onCreate, and first saves the previous default handler for
 * FeedbackActivity.
 */
package cz.gallator.app.provider;

import android.content.Context;

import content.BaseContentProvider;

import crash.CrashHandler;

import cz.gallator.app.analytics.feedback.FeedbackActivity;

public class GallatorProvider extends BaseContentProvider {
    @Override
    public boolean onCreate() {
        Context applicationContext = getContext();
        // With no context the handler is left unchanged.
        if (applicationContext != null) {
            // Remember the previous default handler before installing the crash handler
            FeedbackActivity.defaultUncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(applicationContext));
        }

        return true;
    }
}
