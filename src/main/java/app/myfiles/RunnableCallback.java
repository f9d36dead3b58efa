/*
 * Adapts a plain Runnable to the value-changed listeners of the spinner and content-type filter
 * views, so one action runs whenever either value changes.
 */
package app.myfiles;

import cz.gallator.app.v3.myfiles.MyFilesFragment;
import cz.gallator.app.v3.view.ContentTypeFilterView;
import cz.gallator.app.v3.view.SpinnerView;

import java.util.Set;

public final class RunnableCallback implements SpinnerView.ValueChangedListener, ContentTypeFilterView.ValueChangedListener {
    /**
     * Picks a branch in onChanged; both branches run the callback and ignore the new value.
     */
    public final int kind;

    public final Runnable callback;

    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                Runnable runnable = this.callback;
                Set<String> set = MyFilesFragment.SORT_OPTION_KEYS;
                runnable.run();
                return;
            default:
                Runnable runnable2 = this.callback;
                Set<String> set2 = MyFilesFragment.SORT_OPTION_KEYS;
                runnable2.run();
                return;
        }
    }

    public RunnableCallback(Runnable runnable, int i) {
        this.kind = i;
        this.callback = runnable;
    }
}
