/*
 * Annotation for method parameters, readable at runtime, whose type element chooses a Notify value
 * and defaults to SYNCHRONOUSLY.
 */
package javax.event;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.enterprise.event.Notify;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Observes {
	Notify type() default Notify.SYNCHRONOUSLY;
}
