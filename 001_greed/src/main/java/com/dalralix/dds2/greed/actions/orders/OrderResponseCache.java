package com.dalralix.dds2.greed.actions.orders;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The requests waiting for an answer, by id; safe to use from several threads. A null key is
 * ignored.
 */
public class OrderResponseCache<K, V> {

    private final Map<K, V> items = new ConcurrentHashMap<K, V>();

    public void put(K key, V value) {
        if (key != null) {
            items.put(key, value);
        }
    }

    public V remove(K key) {
        return key == null ? null : items.remove(key);
    }

    public void clear() {
        items.clear();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** A live view: removing through its iterator removes the request. */
    public Set<Map.Entry<K, V>> entrySet() {
        return items.entrySet();
    }
}
