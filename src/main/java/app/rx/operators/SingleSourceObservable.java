/*
 * Base for operators that read exactly one upstream source and may emit a different element type
 * downstream.
 */
package app.rx.operators;

public abstract class SingleSourceObservable<T, U> extends mc.l_2<U> {

    /** The source signal-push-based Observable. */
    public final mc.m_2<T> source;

    /**
     * Constructor that stores the source Observable.
     * @param source the source Observable
     */
    public SingleSourceObservable(mc.m_2<T> source) {
        this.source = source;
    }
}
