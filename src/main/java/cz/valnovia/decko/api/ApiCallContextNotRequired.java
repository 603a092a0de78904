package cz.valnovia.decko.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an API type or method that may be used outside of a {@link DpApi#call} context.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface ApiCallContextNotRequired {
}
