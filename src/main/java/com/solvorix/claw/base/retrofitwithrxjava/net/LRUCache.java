package com.solvorix.claw.base.retrofitwithrxjava.net;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LRUCache {
    // 容量
    private int capcity;
    // 存储缓存数据的Map
    private Map<Object, Object> cacheMap;

    public LRUCache(int capcity) {
        cacheMap = new LinkedHashMap<Object, Object>(capcity, .75f, true);
        this.capcity = capcity;
    }

    public Object get(Object k) {
        if (cacheMap == null) {
            return -1;
        } else {
            if (cacheMap.containsKey(k)) {
                return cacheMap.get(k);
            } else {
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
        if (cacheMap == null || capcity == 0) {
            return;
        }
        // 如果超过存储大小，取出近期最少浏览的删掉
        if (cacheMap.size() == capcity && !cacheMap.containsKey(k)) {
            Set s = cacheMap.entrySet();
            Iterator iterator = s.iterator();
            Object next = iterator.next();
            cacheMap.remove(((Map.Entry)next).getKey());
        }
        cacheMap.put(k, v);
    }

    public void clear(){
        cacheMap.clear();
    }
}
