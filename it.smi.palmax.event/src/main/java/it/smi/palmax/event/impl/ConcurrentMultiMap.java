package it.smi.palmax.event.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ConcurrentMultiMap<K, V> {

	private final HashMap<K, List<V>> map = new HashMap<K, List<V>>();
	
	public synchronized void put(K key, V value) {
		List<V> vs = map.get(key);
		if (vs == null) {
			vs = new ArrayList<V>();
			map.put(key, vs);
		}
		vs.add(value);
	}
	
	public synchronized boolean remove(K key, V value) {
		List<V> vs = map.get(key);
		if (vs == null) return false;		
		return vs.remove(value);
	}
	
	/**
	 * Returns a copy of the stored list, taken under the lock, so callers can iterate it while
	 * other threads put or remove. An absent key yields an empty list.
	 */
	public synchronized List<V> get(K key) {
		List<V> vs = map.get(key);
		if (vs == null)
			vs = Collections.emptyList();
		return new ArrayList<V>(vs);
	}
}
