package cz.valnovia.decko.common.di;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * [Singleton] Component. Enable dependency injection.
 * <p>
 * Component usage:
 * <p>
 * 1. Annotate component with {@link Component} annotation.
 * 2. Follow singleton pattern. Component constructor must be public and without parameters.
 * 3. Request component instance by {@link Di#singleton(Class)} method
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Component {
}
