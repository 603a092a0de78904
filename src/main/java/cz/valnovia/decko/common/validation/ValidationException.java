/*
 * Unchecked exception for validation failures; its constructors forward an optional message and
 * cause unchanged to RuntimeException.
 */
package cz.valnovia.decko.common.validation;

public class ValidationException extends RuntimeException {

    public ValidationException(String message) {
        super(message);
    }

    public ValidationException() {
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }

    public ValidationException(Throwable cause) {
        super(cause);
    }
}
