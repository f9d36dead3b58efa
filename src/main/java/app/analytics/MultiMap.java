package app.analytics;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is just a simple implementation
 * of a multimap that keeps the values of
 * each key in a list in insertion order.
 */
public final class MultiMap<K, V> {

    public final Map<K, List<V>> entries = new HashMap<>();

    public Collection<Map.Entry<K, V>> flatten() {
        Collection<Map.Entry<K, V>> builder = new ArrayList<>();
        for (Map.Entry<K, List<V>> entry : entries.entrySet()) {
            for (V v : entry.getValue()) {
                builder.add(new AbstractMap.SimpleImmutableEntry<>(entry.getKey(), v));
            }
        }

        return builder;
    }

    public List<V> listFor(K key, boolean create) {
        List<V> list = this.entries.get(key);
        if ( create && (list == null) ) {
            list = new ArrayList<V>();
            this.entries.put(key, list);
        }

        return list;
    }

    public void put(K key, V value) {
        if ( key != null ) {
            this.listFor(key, true).add(value);
        }
    }
}
