/*
 * Unchecked exception for broken application state; each constructor forwards its optional message
 * and cause unchanged to RuntimeException.
 */
package cz.valnovia.decko.common.exception;

import lombok.NonNull;

public class AppStateIntegrityException extends RuntimeException {

    public AppStateIntegrityException() {
    }

    public AppStateIntegrityException(String message) {
        super(message);
    }

    public AppStateIntegrityException(@NonNull String message, Throwable cause) {
        super(message, cause);
    }

    public AppStateIntegrityException(Throwable cause) {
        super(cause);
    }
}
