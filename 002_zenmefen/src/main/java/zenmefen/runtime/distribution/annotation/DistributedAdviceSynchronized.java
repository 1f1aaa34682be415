package zenmefen.runtime.distribution.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a hook whose advice is synchronized over distribution; it gets a copy hook.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DistributedAdviceSynchronized {
}
