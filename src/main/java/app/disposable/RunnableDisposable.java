/*
 * A Disposable holding a Runnable that runs at most once, on the first dispose; a null reference
 * means disposed, so constructing with null gives an already disposed instance.
 */
package app.disposable;

import java.util.concurrent.atomic.AtomicReference;

public final class RunnableDisposable extends AtomicReference<Runnable> implements Disposable {

    public RunnableDisposable(Runnable run) {
        super(run);
    }

    public final boolean isDisposed() {
        return get() == null;
    }

    @Override
    public final void dispose() {
        if (get() != null) {
            // getAndSet lets only one caller obtain the non-null Runnable; the get check above
            // skips the write once disposal has happened.
            Runnable u = getAndSet(null);
            if (u != null) {
                u.run();
            }
        }
    }

    @Override
    public String toString() {

        return "RunnableDisposable(disposed=" + isDisposed() + ", " + get() + ")";
    }
}
