package javax.enterprise.event;

/**
 * Stand-in: no served version of javax.enterprise.event.Notify has the constant SYNCHRONOUSLY, the
 * default of javax.event.Observes.type(). Only the called constant is here.
 */
public enum Notify {
	SYNCHRONOUSLY
}
