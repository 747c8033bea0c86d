/*
 * Marks a public one-argument method for EventManager to register as an observer; its topics
 * become bindings an event must all carry to reach it.
 */
package it.smi.palmax.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Observes {
	
	public String[] topics();

}
