/*
 * Registers an object's observer methods with the ObserverManager singleton, each wrapped in an
 * ObserverMethodProxy, and exposes the Statistics counters that manager updates. The first
 * registration for a class scans its methods and caches each observer method with its bindings, so
 * later objects of that class get proxies without a rescan. Removal goes through the manager,
 * which drops every proxy recorded for the object.
 */
package it.smi.palmax.event;

import it.smi.palmax.event.impl.ObserverManager;
import it.smi.palmax.event.impl.ObserverMethodProxy;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.inject.BindingType;

public class EventManager {
	
	/**
	 * Plain public counters, read and incremented directly by ObserverManager through the single
	 * static instance below.
	 */
	public static class Statistics {
		
		public long executedSyncCalls;
		public long enqueuedAsyncCalls;
		public long orphansRemoved;
		public long afterCallRemovedObserver;
		public long addedObserver;
		public long removedObserver;
		/**
		 * Peak number of observers registered at the same time, as counted by the manager.
		 */
		public long maxObservers;
		public long firedEvents;
		public long executedAsyncCalls;
		
		public String toString() {
			StringBuilder buf = new StringBuilder();
			buf.append("--- EventManager Statistics ---\n");
			addToString(buf, "Fired events            : ", firedEvents);
			addToString(buf, "Added observers         : ", addedObserver);
			addToString(buf, "Removed observers       : ", removedObserver);
			addToString(buf, "Max subscribed observers: ", maxObservers);
			addToString(buf, "Executed sync calls     : ", executedSyncCalls);
			addToString(buf, "Enqueued async calls    : ", enqueuedAsyncCalls);
			addToString(buf, "Executed async calls    : ", executedAsyncCalls);
			addToString(buf, "Removed orphan observers: ", orphansRemoved);
			
			return buf.toString();
		}
		
		private void addToString(StringBuilder buf, String desc, long value) {
			buf.append(desc).append(value).append("\n");
		}
		
	}

	/**
	 * One observer method of a scanned class, with the bindings it registers under.
	 */
	private static class ObservableMethodRegistration {
		public Method method;
		public String[] bindings;

		public ObservableMethodRegistration(Method method, String[] bindings) {
			super();
			this.method = method;
			this.bindings = bindings;
		}

	}

	private static final Map<Class<?>, ObservableMethodRegistration[]> observableMethodsCache = new ConcurrentHashMap<Class<?>, ObservableMethodRegistration[]>();
	private static final Statistics statistics = new Statistics();
	
	public static Statistics getStatistics() {
		return statistics;
	}

	public static void registerObserver(Object target) {
		// A cache hit means the class was already scanned, and the else branch only builds a fresh
		// proxy per cached method, bound to this target.
		ObservableMethodRegistration[] methodRegs = observableMethodsCache
				.get(target.getClass());
		if (methodRegs == null) {
			// getMethods returns public methods, inherited ones included, so non-public observer
			// methods are not found.
			Method[] methods = target.getClass().getMethods();
			List<ObservableMethodRegistration> regList = new LinkedList<ObservableMethodRegistration>();
			for (Method m : methods)
				if (m.getParameterTypes().length == 1) {
					// method annotated with @Observes //
					Observes newObs = m.getAnnotation(Observes.class);
					if (newObs != null) {
						ObserverMethodProxy<?> observer = new ObserverMethodProxy<Object>(
								target, m, (Class<Object>) m
										.getParameterTypes()[0]);
						// The annotation's topics serve as the bindings, and continue skips the
						// parameter check so the method is not registered a second time.
						regList.add(new ObservableMethodRegistration(m, newObs
								.topics()));
						ObserverManager.getInstance().addProxy(observer,
								newObs.topics());
						continue;
					}

					// parameter annotated with javax.event.Observes //

					Annotation[] paramAnnotations = m
							.getParameterAnnotations()[0];
					// Only the first annotation on the parameter is tested for
					// javax.event.Observes.
					if (paramAnnotations.length != 0
							&& paramAnnotations[0].annotationType().equals(
									javax.event.Observes.class)) {
						List<String> bindingsAnn = new LinkedList<String>();
						ObserverMethodProxy<?> observer = new ObserverMethodProxy<Object>(
								target, m, (Class<Object>) m
										.getParameterTypes()[0]);
						// Collects the canonical name of each parameter annotation whose type is
						// meta-annotated with BindingType; other annotations are not used as
						// bindings.
						for (Annotation ann : paramAnnotations) {
							if (ann.annotationType().isAnnotationPresent(
									BindingType.class)) {
								bindingsAnn.add(ann.annotationType()
										.getCanonicalName());
							}
						}

						String[] bindingsAnnArray = bindingsAnn
								.toArray(new String[0]);
						ObserverManager.getInstance().addProxy(observer,
								bindingsAnnArray);
						regList.add(new ObservableMethodRegistration(m,
								bindingsAnnArray));
					}
				}

			// Stored even when empty, so a class with no observer methods is not scanned again.
			observableMethodsCache.put(target.getClass(), regList
					.toArray(new ObservableMethodRegistration[regList.size()]));
		} else

			for (ObservableMethodRegistration reg : methodRegs) {
				ObserverMethodProxy<?> observer = new ObserverMethodProxy<Object>(
						target, reg.method, (Class<Object>) reg.method
								.getParameterTypes()[0]);
				ObserverManager.getInstance().addProxy(observer, reg.bindings);
			}
	}

	public static void removeObserver(Object object) {
		ObserverManager.getInstance().removeObservedObject(object);
		observableMethodsCache.remove(object);
	}

}
