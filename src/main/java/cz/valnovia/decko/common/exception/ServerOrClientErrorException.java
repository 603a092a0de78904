/*
 * Unchecked exception that carries an HTTP status code next to its message and can be built
 * directly or from a Retrofit Response.
 */
package cz.valnovia.decko.common.exception;

import lombok.NonNull;
import retrofit2.Response;

public class ServerOrClientErrorException extends RuntimeException {

    private int statusCode;

    public ServerOrClientErrorException(@NonNull Response response) {
        // Takes the status code and the reason phrase from the Retrofit response.
        this(response.code(), response.message());
    }

    public ServerOrClientErrorException(int statusCode, @NonNull String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
