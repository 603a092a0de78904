/*
 * Result type for Validation.perform, with a shared UNSUPPORTED instance.
 */
package cz.valnovia.decko.common.validation;

import java.util.List;

public class ValidationContext {

    private static final ValidationContext UNSUPPORTED = new ValidationContext();

    private final List<?> items = null;
}
