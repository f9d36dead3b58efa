/*
 * Answers whether any element of the source satisfies the predicate, as a stream carrying a single
 * Boolean. Each subscription wraps the downstream in a FilterObserver and subscribes it to the
 * source. The observer tests items in order; on the first match it disposes upstream, emits true
 * and completes. If the source completes first, it emits false instead, and a predicate failure
 * disposes upstream and becomes an error.
 */
package app.rx.operators;

import app.util.ActivityResultHelper;

public final class FilterObservable<T> extends SingleSourceObservable<T, Boolean> {
    public final qc.d_2<? super T> predicate;

    public FilterObservable(mc.m_2<T> source, qc.d_2<? super T> predicate) {
        super(source);
        this.predicate = predicate;
    }

    @Override
    public void e(mc.n_2<? super Boolean> t) {
        source.c(new FilterObserver<>(t, predicate));
    }

    public static final class FilterObserver<T> implements mc.n_2<T>, oc.b_2 {

        public final mc.n_2<? super Boolean> downstream;

        public final qc.d_2<? super T> predicate;

        public oc.b_2 upstream;

        public boolean done;

        public FilterObserver(mc.n_2<? super Boolean> actual, qc.d_2<? super T> predicate) {
            this.downstream = actual;
            this.predicate = predicate;
        }

        @Override
        public void b(oc.b_2 d) {
            // Downstream is handed this observer only when the check on the incoming upstream
            // passes.
            if (rc.b_2.r(this.upstream, d)) {
                this.upstream = d;

                downstream.b(this);
            }
        }

        @Override
        public void d(T t) {
            // After a result has been sent, items that still arrive are ignored.
            if (done) {
                return;
            }

            boolean b;

            try {
                b = predicate.test(t);
            } catch (Throwable ex) {
                ActivityResultHelper.rethrowIfFatal(ex);
                // Upstream is disposed before the error is signalled, so no more items are tested;
                // onError then sets done.
                upstream.dispose();
                onError(ex);
                return;
            }

            // A false test does not end the stream. For example, with items 3, 8, 5 and the test x
            // > 4, 3 fails, 8 emits true and completes, and 5 is never tested.
            if (b) {
                done = true;
                upstream.dispose();

                downstream.d(true);
                downstream.a();
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error after the result has been sent goes to fd.a_2.b instead of downstream,
            // which keeps a single terminal event.
            if (done) {
                fd.a_2.b(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void a() {
            // A source that completes without a match, including an empty one, yields false.
            if (!done) {
                done = true;
                downstream.d(false);
                downstream.a();
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }
    }
}
