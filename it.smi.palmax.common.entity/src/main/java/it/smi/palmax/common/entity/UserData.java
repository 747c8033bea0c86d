/*
 * Attaches named values to arbitrary objects without changing them, keeping one property map per
 * object in a weak-keyed table, so an entry can vanish once its object is otherwise unreachable.
 */
package it.smi.palmax.common.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class UserData<T> {

	// Per-item property maps; entries are dropped once the item is no longer referenced
	private final WeakHashMap<T, Map<String, Object>> properties = new WeakHashMap<>();

	public Object get(T item, String property) {
		Map<String, Object> itemProperties = properties.get(item);
		// Null means either no map for the item, an absent property, or a stored null.
		if (itemProperties == null) return null;

		return itemProperties.get(property);
	}

	public void put(T item, String property, Object value) {
		Map<String, Object> itemProperties = properties.get(item);
		// The per-item map is created lazily on the first put.
		if (itemProperties == null) {
			itemProperties = new HashMap<>();
			properties.put(item, itemProperties);
		}
		itemProperties.put(property, value);
	}

	public void clear() {
		properties.clear();
	}

	public Map<String, Object> getMap(T item) {
		// The live map is returned, so edits to it change the stored properties; null if none
		// exist.
		return properties.get(item);
	}

	public void putMap(T item, Map<String, Object> map) {
		properties.put(item, map);
	}
}
