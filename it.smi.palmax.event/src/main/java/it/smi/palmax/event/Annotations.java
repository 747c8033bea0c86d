/*
 * Holds a runtime-visible type annotation; ObserverManager skips its debug log lines for events
 * whose class carries ExcludeDebug.
 */
package it.smi.palmax.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class Annotations {

	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface ExcludeDebug {
		
	}

}
