/*
 * Shared stateless stream that completes at once without items; every subscriber gets the same
 * disposable before completion.
 */
package app.rx.operators;

public final class EmptyObservable extends mc.l_2<Object> implements tc.h_2<Object> {

    public static final mc.l_2<Object> INSTANCE = new EmptyObservable();

    @Override
    public void e(mc.n_2<? super Object> t) {
        t.b(rc.c_2.INSTANCE);
        t.a();
    }

    @Override
    public Object call() {
        // null here means no value.
        return null;
    }
}
