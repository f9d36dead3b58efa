/*
 * Final holder letting one call hand back two typed results.
 */
package util;

/** Two results delivered together. */
public class ResultPair<A, B> {
    public final A first;
    public final B second;

    public ResultPair(A first, B second) {
        this.first = first;
        this.second = second;
    }
}
