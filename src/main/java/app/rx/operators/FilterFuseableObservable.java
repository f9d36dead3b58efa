/*
 * Filter that passes downstream only the source items that satisfy the predicate. It works in two
 * ways: items pushed through d are tested on arrival, while in the other mode items are pulled
 * through poll, which skips non-matching ones. A predicate failure during a push disposes upstream
 * and becomes an error.
 */
package app.rx.operators;

import app.util.ActivityResultHelper;

public final class FilterFuseableObservable<T> extends SingleSourceObservable<T, T> {
    public final qc.d_2<? super T> predicate;

    public FilterFuseableObservable(mc.m_2<T> source, qc.d_2<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void e(mc.n_2<? super T> t) {
        source.c(new FilterFuseableObserver<>(t, predicate));
    }

    public static final class FilterFuseableObserver<T> extends uc.a_2<T, T> {

        public final qc.d_2<? super T> predicate;

        public FilterFuseableObserver(mc.n_2<? super T> actual, qc.d_2<? super T> predicate) {
            super(actual);
            this.predicate = predicate;
        }

        @Override
        public int l(int mode) {
            // Mode negotiation is left to the base class's c(mode).
            return c(mode);
        }

        @Override
        public void d(T t) {
            // When q is 0, each item is tested here; otherwise b.d(null) is sent and the filtering
            // happens in poll.
            if (q == 0) {

                boolean b;

                try {
                    b = predicate.test(t);
                } catch (Throwable ex) {
                    ActivityResultHelper.rethrowIfFatal(ex);
                    n.dispose();
                    onError(ex);
                    return;
                }

                // A non-matching item is simply dropped, with no request for a replacement.
                if (b) {
                    this.b.d(t);
                }
            } else {
                b.d(null);
            }
        }

        @Override
        public T poll() {

            T v;

            // Skips items that fail the test and returns the first match, or null when o is empty.
            // For example, with a queue of 1, 2, 6 and an even-number test, the first poll drops 1
            // and returns 2, the next returns 6, and the next returns null.
            for (; ; ) {
                v = (T) o.poll();
                if (v == null || predicate.test(v)) {
                    break;
                }
            }

            return v;
        }
    }
}
