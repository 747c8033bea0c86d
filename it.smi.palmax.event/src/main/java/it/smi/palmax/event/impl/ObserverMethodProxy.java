/*
 * Adapts one reflected method on a target object to the Observer interface, so ObserverManager can
 * notify it like any other observer.
 */
package it.smi.palmax.event.impl;

import java.lang.reflect.Method;

import javax.event.Observer;

public class ObserverMethodProxy<T> implements Observer<T> {

	private final Method method;
	private final Object target;
	private final Class<T> eventClass;
	
	public ObserverMethodProxy(Object target, Method method,
			Class<T> eventClass) {
		super();
		assert(target != null);
		
		this.target = target;
		this.method = method;
		this.eventClass = eventClass;
	}

	public boolean notify(T event) {
		try {
			method.setAccessible(true);
			// A true result asks the manager to unregister this observer after the call, while
			// void or any non-Boolean result counts as false. Reflection failures, including an
			// exception thrown by the method, surface as RuntimeException.
			Object result = method.invoke(target, new Object[] { event });
			if (!(result instanceof Boolean))
				return false;
			else
				return ((Boolean) result).booleanValue(); 
		} catch (Exception e) {
			throw new RuntimeException(e);
		} 
	}
	
	public Class<T> getEventClass() {
		return eventClass;
	}

	public Object getTarget() {
		return target;
	}
	
	public Method getMethod() {
		return method;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("Observer proxy [method->").append(method).append(", object ->").append(target).append("]").toString();
	}

}
