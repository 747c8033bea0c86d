/*
 * Keeps the registry of observers, each filed under an event class with binding strings, and
 * dispatches fired events to them synchronously on the caller's thread. An observer is reached
 * when its class key is the event's runtime class, a superclass below Object, or a direct
 * interface of one of these, and all its bindings appear among the event's. Three maps index each
 * observer by event class, descriptor and class, and a fourth groups method proxies by target so
 * removeObservedObject can drop them together. The single instance is created lazily and shares
 * EventManager's statistics.
 */
package it.smi.palmax.event.impl;

import it.smi.palmax.event.Annotations;
import it.smi.palmax.event.EventManager;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.event.Observer;
import javax.event.ObserverException;

import org.apache.log4j.Logger;

public class ObserverManager {
	
	private static final Logger log = Logger.getLogger(ObserverManager.class);
		
	/*
	 * SingletonHolder is loaded on the first execution of 
	 * ObserverManager.getInstance() or the first access to SingletonHolder.INSTANCE,
	 * not before.
	 */
	private static class SingletonHolder { 
		private static final ObserverManager INSTANCE = new ObserverManager();		
	}


	/**
	 * Pairs an observer with the bindings it was registered under; omap stores these, and remove
	 * finds the exact one through oodMap.
	 */
	private static class ObserverDescriptor<T> {
		
		private final Observer<T> observerRef;
		final String[] bindings;
		
		public ObserverDescriptor(Observer<T> observer, String... bindings) {
			super();
			this.observerRef = observer;
			this.bindings = bindings;
		}

		public Observer<T> getObserver() {
			return observerRef;
		}

		public String[] getBindings() {
			return bindings;
		}
		
	}
	

	public static ObserverManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private final EventManager.Statistics statistics;
	/**
	 * Event class to the descriptors registered for it; get returns a copy, so dispatch can
	 * iterate while observers are removed.
	 */
	private final ConcurrentMultiMap<Class<?>, ObserverDescriptor<?>> omap;
	private final Map<Observer<?>, ObserverDescriptor<?>> oodMap;
	private final Map<Observer<?>, Class<?>> oecMap;
	private final Map<Object, List<ObserverMethodProxy<?>>> observedObjectToObserverMethodProxiesMap;
	/**
	 * Event runtime class to its flattened type hierarchy, built once per class by
	 * getObserverTypes.
	 */
	private final Map<Class<?>, Class<?>[]> observerTypesCache;
	/**
	 * Live observer count, used only to update statistics.maxObservers.
	 */
	private int currentNbObserver;
	
	protected ObserverManager() {	
		statistics = EventManager.getStatistics();
		omap = new ConcurrentMultiMap<Class<?>, ObserverManager.ObserverDescriptor<?>>();
		oodMap = new ConcurrentHashMap<Observer<?>, ObserverDescriptor<?>>();
		oecMap = new ConcurrentHashMap<Observer<?>, Class<?>>();
		observedObjectToObserverMethodProxiesMap = new ConcurrentHashMap<Object, List<ObserverMethodProxy<?>>>();
		observerTypesCache = new ConcurrentHashMap<Class<?>, Class<?>[]>();
		
		if (log.isDebugEnabled())
			log.debug("ObserverManager is up and running");
	}
	
	
	public <T> void add(Observer<T> observer, String... bindings) {
		// The event class is the first type argument of the observer's generic superclass, so the
		// observer must be an instance of a subclass, such as an anonymous class, that fixes that
		// argument; otherwise the cast throws ClassCastException.
		Type gclass = observer.getClass().getGenericSuperclass();
		ParameterizedType ptype = (ParameterizedType) gclass;
		Class<T> eventClass = (Class<T>) ptype.getActualTypeArguments()[0];

		ObserverDescriptor<T> descriptor = new ObserverDescriptor<T>(observer, bindings);
		omap.put(eventClass, descriptor);
		oodMap.put(observer, descriptor);
		oecMap.put(observer, eventClass);
		
		currentNbObserver ++;
		statistics.addedObserver ++;
		statistics.maxObservers = Math.max(statistics.maxObservers, currentNbObserver);
	}
	
	public <T> void addProxy(ObserverMethodProxy<T> observerProxy, String... bindings) {		
		ObserverDescriptor<T> descriptor = new ObserverDescriptor<T>(observerProxy, bindings);
		omap.put(observerProxy.getEventClass(), descriptor);
		oodMap.put(observerProxy, descriptor);
		oecMap.put(observerProxy, observerProxy.getEventClass());
		
		// Under the map's lock, so two threads registering for the same target share one list.
		synchronized (observedObjectToObserverMethodProxiesMap) {
			List<ObserverMethodProxy<?>> observers = observedObjectToObserverMethodProxiesMap.get(observerProxy.getTarget());
			// contains compares with equals, which ObserverMethodProxy does not override, so one
			// proxy instance is not listed twice while two proxies for the same method are.
			if (observers == null || !observers.contains(observerProxy)) {
				if (observers == null)
					observers = new LinkedList<ObserverMethodProxy<?>>();
				observers.add(observerProxy);
				observedObjectToObserverMethodProxiesMap.put(observerProxy.getTarget(), observers);
			}		
		}
		
		currentNbObserver ++;
		statistics.addedObserver ++;
		statistics.maxObservers = Math.max(statistics.maxObservers, currentNbObserver);
		
		if (log.isDebugEnabled())
			log.debug(new StringBuilder("Registrato ").append(observerProxy).toString());
	}

	public <T> void remove(Observer<T> observer) {
		Class<?> eventClass = oecMap.get(observer);
		if (eventClass == null) return; // observer not registered
		ObserverDescriptor<?> od = oodMap.get(observer);		
		if (od == null) return; // observer not registered
		omap.remove(eventClass, od);
		oodMap.remove(observer);
		oecMap.remove(observer);
		// Drops the cached hierarchy keyed by this class, so getObserverTypes rebuilds it on the
		// next fire of that exact event class.
		observerTypesCache.remove(eventClass);
		currentNbObserver --;
		statistics.removedObserver ++;
		
		if (log.isDebugEnabled())
			log.debug("Removed observer " + observer);
	}
	
	public void removeObservedObject (Object object) {
		List<ObserverMethodProxy<?>> observers = observedObjectToObserverMethodProxiesMap.get(object);
		if (observers != null) {
			// Each proxy is unregistered through remove before the target's entry is dropped.
			for (ObserverMethodProxy<?> observer : observers)
				remove(observer);

			observedObjectToObserverMethodProxiesMap.remove(object);
		}
	}
	
	private boolean excludeFromDebug(Class<?> clazz) {
		if (clazz.getAnnotation(Annotations.ExcludeDebug.class) != null)
			return true;
		return false;
	}
	
	public <T> void fire(T event, String... bindings) {	
		if (log.isDebugEnabled() && !excludeFromDebug(event.getClass()))
			log.debug(new StringBuilder("Inizio dispatching evento di tipo ").append(event.getClass()).append(" su bindings ").append(Arrays.toString(bindings)).toString());
		
		// collectObservers returns a fresh set, so removals during dispatch do not disturb this
		// loop, and a descriptor reached through a repeated type is notified once.
		Set<ObserverDescriptor<?>> observers = collectObservers(event, bindings);		
		List<ObserverDescriptor<?>> orphans = null;
		
		for (ObserverDescriptor<?> od : observers) {
			Observer<T> observer = (Observer<T>) od.getObserver();
			// A descriptor with no observer is gathered as an orphan and counted in orphansRemoved
			// after the loop.
			if (observer == null) {
				if (orphans == null)
					orphans = new LinkedList<ObserverDescriptor<?>>();
				orphans.add(od);
			} else
				try {
					// A true return marks a one-shot observer, removed right after its call.
					boolean result = observer.notify(event);
					statistics.executedSyncCalls ++;
	
					if (result) {
						remove(observer);
						statistics.afterCallRemovedObserver ++;
					}
				} catch (Throwable t) {
					// Any failure in an observer is wrapped in ObserverException and ends
					// dispatch, so later observers are skipped and firedEvents is not incremented.
					throw new ObserverException(t);
				}
		}
		
		if (orphans != null) {
			for (ObserverDescriptor<?> orphan : orphans) {
				Observer<?> observer = orphan.getObserver();
				if (observer != null)
					remove(observer);
			}
			statistics.orphansRemoved += orphans.size();
		}
		
		statistics.firedEvents ++;
		if (log.isDebugEnabled() && !excludeFromDebug(event.getClass()))
			log.debug(new StringBuilder("Terminato dispatching evento di tipo ").append(event.getClass()).append(" con bindings ").append(Arrays.toString(bindings)).toString());
	}

	
	/**
	 * Adds the class and its directly implemented interfaces, then recurses into the superclass;
	 * Object is never added and interfaces of interfaces are not followed. For ArrayList this
	 * yields ArrayList, List, RandomAccess, Cloneable, Serializable, AbstractList, List,
	 * AbstractCollection, Collection, with List repeated.
	 */
	private void enlistTypesHierarchy(List<Class<?>> accumulationList, Class<?> clazz) {
		accumulationList.add(clazz);
		for (Class<?> itf : clazz.getInterfaces())
			accumulationList.add(itf);
		Class<?> superClass = clazz.getSuperclass();
		if (superClass != Object.class) 
			enlistTypesHierarchy(accumulationList, superClass);
	}
	
	private Class<?>[] getTypesHierarchy(Class<?> clazz) {
		List<Class<?>> list = new  LinkedList<Class<?>>();
		enlistTypesHierarchy(list, clazz);
		return list.toArray(new Class<?>[list.size()]);
	}
	
	private <T> Set<ObserverDescriptor<?>> collectObservers(T event, String... bindings) { 
		Class<?> eventClass = event.getClass();
		
		Set<ObserverDescriptor<?>> observers = new HashSet<ObserverDescriptor<?>>();
		for (Class<?> observerType : getObserverTypes(eventClass))
			collectObserversByType(observerType, bindings, observers);
		return observers;
	}
	
	private Class<?>[] getObserverTypes(Class<?> eventClass) {
		Class<?>[] types = observerTypesCache.get(eventClass);
		if (types == null) {
			types = getTypesHierarchy(eventClass);
			observerTypesCache.put(eventClass, types);
		}
		return types;
	}

	
	private void collectObserversByType(Class<?> observerClass, String[] bindings, Set<ObserverDescriptor<?>> observers) {
		Collection<ObserverDescriptor<?>> ods = omap.get(observerClass);
		if (ods == null) return;
		
		for (ObserverDescriptor<?> od : ods)
			if (matchBindings(od.getBindings(), bindings))
				observers.add(od);
	}


	private boolean matchBindings(String[] observerAnnotations,
			String[] eventAnnotations) 
	{
		// An observer with no bindings matches every event; otherwise each of its bindings must
		// equal one of the event's. Observer {a,b} matches event {b,a,c} but not {a}, and an event
		// with no bindings reaches only binding-free observers.
		if (observerAnnotations == null || observerAnnotations.length == 0)
			return true;
		else
		if (eventAnnotations == null || eventAnnotations.length == 0)
			return false;
		
		for (String observerAnnotation : observerAnnotations) {
			boolean found = false;
			for (String eventAnnotation : eventAnnotations) {
				if (eventAnnotation.equals(observerAnnotation)) {
					found = true;
					break;
				}
			}
			if (!found) return false;
		}
		
		return true;
	}
	
}
