package zenmefen.runtime.connector;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Priority(n) on a connector: connectors with a higher priority advise first (outermost).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Priority {

	/**
	 * RUNTIME retention lets initPriority read this by reflection; a connector without it counts
	 * as 0.
	 */
	int value();
}
