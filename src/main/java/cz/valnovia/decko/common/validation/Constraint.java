/*
 * Runtime meta-annotation that marks annotation types as constraints and names their
 * ConstraintValidator classes; Validation finds the marked types by a classpath scan.
 */
package cz.valnovia.decko.common.validation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Constraint {
    Class<? extends ConstraintValidator>[] validatedBy();
}
