/*
 * Tests event dispatch through the static EventManager. A registered object's methods are called
 * for fired events when they carry Observes with topics, or when they have a parameter marked
 * javax.event.Observes. Matching goes by the event's class, superclass and interfaces, and by
 * topics and binding annotations. Observers added to an Event instance depend on its selected
 * bindings. The tests share one manager, so each test removes what it registers.
 */
package it.smi.palmax.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.event.Event;
import javax.event.Observer;
import javax.event.ObserverException;
import javax.inject.BindingType;

import org.junit.Test;

public class EventManagerTest {

	/**
	 * A binding annotation that restricts which observers receive an event.
	 */
	@BindingType
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Urgent {
	}

	public interface Tagged {
	}

	public static class Base {
	}

	public static class Msg extends Base implements Tagged {
	}

	public static class Other {
	}

	public static class Listener {
		final List<String> got = new ArrayList<String>();

		/**
		 * An empty topic list receives the event whatever topics it is fired with.
		 */
		@Observes(topics = {})
		public void any(Msg m) {
			got.add("any");
		}

		/**
		 * Called only when the event is fired with topic a among its topics.
		 */
		@Observes(topics = { "a" })
		public void topicA(Msg m) {
			got.add("a");
		}

		/**
		 * Called only for events fired with the Urgent binding.
		 */
		public void urgent(@javax.event.Observes @Urgent Msg m) {
			got.add("urgent");
		}

		public void base(@javax.event.Observes Base b) {
			got.add("base");
		}

		public void tagged(@javax.event.Observes Tagged t) {
			got.add("tagged");
		}

		/**
		 * Returning true means this method is not called again for later events.
		 */
		public boolean once(@javax.event.Observes Other o) {
			got.add("once");
			return true;
		}
	}

	public static class Failing {
		public void boom(@javax.event.Observes Failing f) {
			throw new IllegalStateException("boom");
		}
	}

	/**
	 * Counts calls; returning false keeps it registered.
	 */
	static class Counting<T> implements Observer<T> {
		int calls;

		public boolean notify(T event) {
			calls++;
			return false;
		}
	}

	@Test
	public void registeredMethodsReceiveMatchingEvents() {
		Listener l = new Listener();
		EventManager.registerObserver(l);
		// The count is read relative to the current total, because other tests fire on the same
		// manager.
		long fired = EventManager.getStatistics().firedEvents;

		new Event<Msg>().fire(new Msg());
		// With no topic and no binding, only the untargeted methods run: the one with empty
		// topics, the superclass one and the interface one. The list is sorted because the
		// dispatch order is not fixed.
		assertEquals(List.of("any", "base", "tagged"), sorted(l.got));

		l.got.clear();
		// Firing with topics a and b adds the topic-a method; no method listens to b.
		new Event<Msg>("a", "b").fire(new Msg());
		assertEquals(List.of("a", "any", "base", "tagged"), sorted(l.got));

		l.got.clear();
		new Event<Msg>(Urgent.class).fire(new Msg());
		assertEquals(List.of("any", "base", "tagged", "urgent"), sorted(l.got));
		// Three fires add exactly three counted events.
		assertEquals(fired + 3, EventManager.getStatistics().firedEvents);

		EventManager.removeObserver(l);
		l.got.clear();
		new Event<Msg>("a").fire(new Msg());
		assertTrue(l.got.isEmpty());
	}

	@Test
	public void observerReturningTrueIsRemoved() {
		Listener l = new Listener();
		EventManager.registerObserver(l);
		new Event<Other>().fire(new Other());
		new Event<Other>().fire(new Other());
		assertEquals(List.of("once"), l.got);
		EventManager.removeObserver(l);
	}

	@Test
	public void failingObserverStopsDispatch() {
		Failing f = new Failing();
		EventManager.registerObserver(f);
		try {
			// The observer's exception comes back wrapped in an ObserverException, with the
			// original as its cause.
			new Event<Failing>().fire(f);
			fail();
		} catch (ObserverException e) {
			assertTrue(e.getCause() instanceof RuntimeException);
		} finally {
			EventManager.removeObserver(f);
		}
		// After removal, the same event fires without error.
		new Event<Failing>().fire(f);
	}

	@Test
	public void eventObserversAndSelect() {
		Counting<Base> plain = new Counting<Base>() {
		};
		Counting<Base> bound = new Counting<Base>() {
		};
		Event<Base> event = new Event<Base>();
		event.addObserver(plain);
		// select returns an Event bound to Urgent, and observers added to it receive only events
		// that carry that binding.
		Event<Base> urgent = event.select(Urgent.class);
		urgent.addObserver(bound);

		// An unbound fire reaches only plain.
		event.fire(new Base());
		assertEquals(1, plain.calls);
		assertEquals(0, bound.calls);
		// A fire with more bindings reaches both: plain has no binding, and Urgent, the binding
		// bound needs, is present.
		urgent.select(Tagged.class).fire(new Base());
		assertEquals(2, plain.calls);
		assertEquals(1, bound.calls);

		event.removeObserver(plain);
		urgent.removeObserver(bound);
		// After both removals, nothing is called.
		urgent.fire(new Base());
		assertEquals(2, plain.calls);
		assertEquals(1, bound.calls);
	}

	@Test
	public void registrationFromTwoThreadsWhileFiring() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(2);
		try {
			// Runs 2000 rounds to expose races. Two threads register the same listener at once
			// while the main thread keeps firing, and a single removeObserver must then leave the
			// listener receiving nothing.
			for (int i = 0; i < 2000; i++) {
				Listener l = new Listener();
				// The latch releases both registrations together.
				CountDownLatch go = new CountDownLatch(1);
				Callable<Void> register = () -> {
					go.await();
					EventManager.registerObserver(l);
					return null;
				};
				Future<Void> a = pool.submit(register);
				Future<Void> b = pool.submit(register);
				go.countDown();
				while (!a.isDone() || !b.isDone())
					new Event<Msg>().fire(new Msg());
				a.get();
				b.get();
				EventManager.removeObserver(l);
				l.got.clear();
				new Event<Msg>().fire(new Msg());
				assertTrue(l.got.isEmpty());
			}
		} finally {
			pool.shutdown();
		}
	}

	private static List<String> sorted(List<String> l) {
		List<String> s = new ArrayList<String>(l);
		java.util.Collections.sort(s);
		return s;
	}
}
