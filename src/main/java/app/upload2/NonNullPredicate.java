/*
 * A shared, stateless predicate that accepts every non-null value and rejects null.
 */
package app.upload2;

import java.util.function.Predicate;

public final class NonNullPredicate implements Predicate<Object> {
    public static final NonNullPredicate INSTANCE = new NonNullPredicate();

    @Override
    public boolean test(Object o) {
        return o != null;
    }
}
