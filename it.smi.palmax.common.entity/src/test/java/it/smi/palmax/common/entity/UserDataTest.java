/*
 * Checks that UserData stores named properties per item and returns null for an unknown name or an
 * unknown item. It also checks that an item's property map is dropped once the item is no longer
 * strongly reachable.
 */
package it.smi.palmax.common.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.junit.Test;

public class UserDataTest {

	@Test
	public void propertiesVanishWithTheItem() throws Exception {
		UserData<Object> data = new UserData<Object>();
		Object item = new Object();
		data.put(item, "colore", "rosso");
		assertEquals("rosso", data.get(item, "colore"));
		assertNull(data.get(item, "altro"));
		assertNull(data.get(new Object(), "colore"));

		// Only a weak reference to the map is held, so the test itself does not keep the map
		// alive.
		WeakReference<Map<String, Object>> map = new WeakReference<Map<String, Object>>(data.getMap(item));
		item = null;
		// Up to 50 rounds of about 20 ms give the collector time to run; the loop ends early once
		// the map is gone.
		for (int i = 0; i < 50 && map.get() != null; i++) {
			System.gc();
			// a WeakHashMap drops its stale entries when it is next used
			data.get(new Object(), "colore");
			Thread.sleep(20);
		}
		assertNull(map.get());
	}
}
