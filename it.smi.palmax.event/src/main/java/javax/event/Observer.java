/*
 * Callback that receives a fired event in notify and returns a boolean.
 */
package javax.event;

public interface Observer<T> {
	public boolean notify(T event);
}
