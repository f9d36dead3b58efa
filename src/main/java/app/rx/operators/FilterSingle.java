/*
 * Same any-match test as FilterObservable, but delivered as a single Boolean through the
 * downstream's c method, with no separate completion. b() offers the same test as an observable
 * stream. Each subscription subscribes a FilterSingleObserver to the source; the observer stops at
 * the first matching item with true, or gives false when the source completes with no match, and
 * the done flag keeps it to one answer.
 */
package app.rx.operators;

import app.util.ActivityResultHelper;
import mc.p_2;
import mc.q_2;

public final class FilterSingle<T> extends p_2<Boolean> implements tc.d_2<Boolean> {

    public final mc.m_2<T> source;

    public final qc.d_2<? super T> predicate;

    public FilterSingle(mc.m_2<T> source, qc.d_2<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public mc.l_2<Boolean> b() {
        return new FilterObservable<>(source, predicate);
    }

    @Override
    public void d(q_2<? super Boolean> t) {
        source.c(new FilterSingleObserver<>(t, predicate));
    }

    public static final class FilterSingleObserver<T> implements mc.n_2<T>, oc.b_2 {

        public final q_2<? super Boolean> downstream;

        public final qc.d_2<? super T> predicate;

        public oc.b_2 upstream;

        public boolean done;

        public FilterSingleObserver(q_2<? super Boolean> actual, qc.d_2<? super T> predicate) {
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
        public void d(T value) {
            if (done) {
                return;
            }

            boolean b;

            try {
                b = predicate.test(value);
            } catch (Throwable ex) {
                ActivityResultHelper.rethrowIfFatal(ex);
                // Upstream is disposed first so no further items are tested, then onError marks
                // done.
                upstream.dispose();
                onError(ex);
                return;
            }

            // On a match, done is set before upstream is disposed, so any item still in flight is
            // ignored; a single value ends the result by itself.
            if (b) {
                done = true;
                upstream.dispose();

                downstream.c(true);
            }
        }

        @Override
        public void onError(Throwable e) {
            // An error arriving after the answer is handed to fd.a_2.b, not downstream.
            if (done) {
                fd.a_2.b(e);
                return;
            }
            done = true;
            downstream.onError(e);
        }

        @Override
        public void a() {
            // An empty source, or one with no match, answers false.
            if (!done) {
                done = true;
                downstream.c(false);
            }
        }

        @Override
        public void dispose() {
            upstream.dispose();
        }
    }
}
