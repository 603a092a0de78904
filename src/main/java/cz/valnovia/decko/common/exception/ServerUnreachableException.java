/*
 * Unchecked exception whose construction itself switches the API to offline mode through
 * DpApi.continueOffline.
 */
package cz.valnovia.decko.common.exception;

import cz.valnovia.decko.api.DpApi;
import lombok.NonNull;

public class ServerUnreachableException extends RuntimeException {

    public ServerUnreachableException() {
        super();
        // All three constructors make this call, so just creating the exception, even without
        // throwing it, triggers offline mode.
        DpApi.continueOffline();
    }

    public ServerUnreachableException(Throwable cause) {
        super(cause);
        DpApi.continueOffline();
    }

    public ServerUnreachableException(@NonNull String message, Throwable cause) {
        super(message, cause);
        DpApi.continueOffline();
    }
}
