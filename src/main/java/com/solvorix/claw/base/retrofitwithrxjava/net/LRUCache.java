/*
 * Fixed-capacity map that drops its least recently used entry when a new key arrives while it is
 * full.
 */
package com.solvorix.claw.base.retrofitwithrxjava.net;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache {
    // 容量
    private int capacity;
    // 存储缓存数据的Map
    private Map<Object, Object> cacheMap;

    public LRUCache(int capacity) {
        // Setting accessOrder to true moves each key read by get to the end, so the first entry in
        // iteration order is always the least recently used.
        cacheMap = new LinkedHashMap<Object, Object>(capacity, .75f, true);
        this.capacity = capacity;
    }

    public Object get(Object k) {
        if (cacheMap == null) {
            return -1;
        } else {
            if (cacheMap.containsKey(k)) {
                return cacheMap.get(k);
            } else {
                // A missing key returns the Integer -1, not null.
                return -1;
            }
        }
    }

    public boolean contains(Object k) {
        if (k == null) {
            return false;
        }
        return cacheMap.containsKey(k);
    }

    public void put(Object k, Object v) {
        if (cacheMap == null || capacity == 0) {
            return;
        }
        // 如果超过存储大小，取出近期最少浏览的删掉
        if (cacheMap.size() == capacity && !cacheMap.containsKey(k)) {
            // For example, with capacity 2, put A, put B, get A, then put C evicts B; a call to
            // contains does not count as a use.
            cacheMap.remove(cacheMap.entrySet().iterator().next().getKey());
        }
        cacheMap.put(k, v);
    }

    public void clear(){
        cacheMap.clear();
    }
}
