package cz.valnovia.decko.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks an API type or method that works without a connection to the backend.
 */
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface Offline {
}
