/*
 * Sends events to observers through the shared ObserverManager singleton, tagging each fire and
 * registration with this event's binding names, which are class canonical names or strings kept as
 * given. select returns a new Event with more bindings appended, and removal passes only the
 * observer.
 */
package javax.event;

import it.smi.palmax.event.impl.ObserverManager;

public final class Event<T> {

	private final String[] bindings;

	public Event() {
		bindings = new String[0];
	}

	public Event(Class<?>... bindings) {
		this.bindings = new String[bindings.length];
		for (int i = 0; i < bindings.length; i++)
			this.bindings[i] = bindings[i].getCanonicalName();
	}

	public Event(String... bindings) {
		this.bindings = bindings;
	}

	public void fire(T event) {
		ObserverManager.getInstance().fire(event, bindings);
	}

	public void addObserver(Observer<T> observer) {
		ObserverManager.getInstance().add(observer, bindings);
	}

	public void removeObserver(Observer<T> observer) {
		ObserverManager.getInstance().remove(observer);
	}

	public Event<T> select(Class<?>... bindings) {
		if (this.bindings.length > 0) {
			// existing bindings followed by the names of the added ones
			String[] bs = new String[this.bindings.length + bindings.length];
			System.arraycopy(this.bindings, 0, bs, 0, this.bindings.length);
			for (int i = 0; i < bindings.length; i++)
				bs[this.bindings.length + i] = bindings[i].getCanonicalName();

			return new Event<T>(bs);
		} else {
			// With no existing bindings this goes to the Class constructor, so the new event holds
			// just the added names.
			return new Event<T>(bindings);
		}
	}
}
