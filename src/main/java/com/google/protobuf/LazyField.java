/*
 * Makes map entries whose values are LazyField objects look as if they held the result of c()
 * instead. LazyIterator wraps a map's entry iterator and returns LazyEntry for each such entry.
 * LazyEntry reads through c() and writes a new message straight into the stored field. LazyField's
 * own equals, hashCode and toString also go through c(), so a field compares, hashes and prints as
 * that result.
 */
package com.google.protobuf;

import java.util.Iterator$_CC;
import java.util.function.Consumer;

import java.util.Iterator;
import java.util.Map;

public class LazyField extends LazyFieldLite {
    public MessageLite c() {
        return a(null);
    }

    @Override
    public boolean equals(Object obj) {
        return c().equals(obj);
    }

    @Override
    public int hashCode() {
        return c().hashCode();
    }

    @Override
    public String toString() {
        return c().toString();
    }

    public static class LazyIterator<K> implements Iterator, j$.util.Iterator {
        public Iterator<Map.Entry<K, Object>> b;

        @Override
        public void forEachRemaining(Consumer consumer) {
            // The shared default drives this iterator's own hasNext and next, so the remaining
            // entries are wrapped just as in a manual loop.
            Iterator$_CC.$default$forEachRemaining(this, consumer);
        }

        @Override
        public Object next() {
            Map.Entry<K, Object> next = this.b.next();
            // Only entries holding a LazyField are wrapped; any other entry is returned unchanged.
            if (next.getValue() instanceof LazyField) {
                return new LazyEntry(next);
            }
            return next;
        }

        public LazyIterator(Iterator<Map.Entry<K, Object>> it) {
            this.b = it;
        }

        @Override
        public boolean hasNext() {
            return this.b.hasNext();
        }

        @Override
        public void remove() {
            // Removal goes to the wrapped iterator, so it removes the entry from the backing map.
            this.b.remove();
        }
    }

    public static class LazyEntry<K> implements Map.Entry<K, Object> {
        public Map.Entry<K, LazyField> b;

        public LazyEntry(Map.Entry entry) {
            this.b = entry;
        }

        @Override
        public Object setValue(Object obj) {
            if (obj instanceof MessageLite) {
                MessageLite newValue = (MessageLite) obj;
                // The cast relies on the entry holding a LazyField, which LazyIterator checks
                // before wrapping.
                LazyFieldLite field = (LazyField) this.b.getValue();
                MessageLite oldValue = field.a;
                // Clears b and replaces a in place, then returns the previous a rather than the
                // previous c() result.
                field.b = null;
                field.a = newValue;
                return oldValue;
            }
            throw new IllegalArgumentException("LazyField now only used for MessageSet, and the value of MessageSet must be an instance of MessageLite");
        }

        @Override
        public K getKey() {
            return this.b.getKey();
        }

        @Override
        public Object getValue() {
            LazyField value = this.b.getValue();
            // An entry whose field is null reads as null instead of calling c().
            if (value == null) {
                return null;
            }
            return value.c();
        }
    }
}
