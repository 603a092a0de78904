package cz.valnovia.decko.common.validation;

import java.lang.annotation.Annotation;

/**
 *
 * @param <A> annotation type {@link Annotation}
 * @param <T> annotated field type
 */
public interface ConstraintValidator<A extends Annotation, T> {
    /**
     * Optional hook that receives the annotation instance; by default it does nothing.
     */
    default void initialize(A annotation) {}

    boolean isValid(T target);
}
