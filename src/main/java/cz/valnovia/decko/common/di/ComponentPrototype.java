package cz.valnovia.decko.common.di;

/**
 * [Prototype] Component. Enable dependency injection.
 * <p>
 * Component usage:
 * <p>
 * 1. Annotate component with {@link ComponentPrototype} annotation.
 * 2. Create component instance by {@link Di#prototype(Class)} method.
 */
@Component
public @interface ComponentPrototype {
}
