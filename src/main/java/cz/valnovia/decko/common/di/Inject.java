package cz.valnovia.decko.common.di;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.annotation.Nonnull;

/**
 * Indicate that field is candidate for injecting dependency. If dependency is a {@link Component},
 * its singleton instance (see {@link Di#singleton}) is injected, otherwise a new instance is created.
 */
@Nonnull
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Inject {
}
