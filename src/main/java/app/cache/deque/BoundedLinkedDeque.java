package app.cache.deque;

import com.nostra13.universalimageloader.core.assist.deque.a_2;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Deque whose offer() and remove() both work on the head, giving LIFO order.
 *
 * @param <T> the object type
 */
public class BoundedLinkedDeque<T> extends a_2<T> {

    @Override
    public boolean offer(T e) {
        Objects.requireNonNull(e);
        a_2.d_2<T> node = new a_2.d_2<T>(e);
        final ReentrantLock lock = this.q;
        lock.lock();
        try {
            // When the count has reached the capacity the element is dropped and false is
            // returned, without blocking.
            if (o >= p)
                return false;
            // link the new node in front of the current head
            a_2.d_2<T> oldFirst = this.b;
            node.c = oldFirst;
            this.b = node;
            // On an empty deque the new node is also the tail; otherwise the old head's back link
            // must point to it.
            if (n == null)
                n = node;
            else
                oldFirst.b = node;
            o++;
            // Wakes one waiter on the condition after the count has been raised.
            r.signal();
            return true;
        } finally {
            lock.unlock();
        }
    }

    @Override
    public T remove() {
        final ReentrantLock lock = this.q;
        lock.lock();
        try {
        	// A null result means the deque was empty, so it is reported as
        	// NoSuchElementException.
        	T x = f();
            if (x != null)
                return x;
            else throw new NoSuchElementException();
        } finally {
            lock.unlock();
        }
    }
}
