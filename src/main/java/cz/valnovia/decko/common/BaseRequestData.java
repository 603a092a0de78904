/*
 * Base payload for requests: carries the session token and, outside production, a stack trace of
 * where the request object was created; both fields are marked for Gson serialization.
 */
package cz.valnovia.decko.common;

import com.google.gson.annotations.Expose;

import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.EnvironmentEnum;

import java.io.Serializable;

import lombok.AccessLevel;
import lombok.Builder;
import lombok.Data;
import lombok.Getter;
import lombok.experimental.SuperBuilder;

/**
 * Base request data for inheritance.
 */
@Data
@SuperBuilder
public class BaseRequestData implements Serializable {

    @Expose
    private String token;

    @Expose
    @Getter(AccessLevel.NONE)
    @Builder.Default
    private String stackTrace = defaultStackTrace();

    public BaseRequestData() {
        // Set explicitly because @Builder.Default moves the field initializer into the builder, so
        // without this line the no-argument constructor would leave the field null.
        stackTrace = defaultStackTrace();
    }

    public BaseRequestData(String token) {
        this.token = token;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    private static String defaultStackTrace() {
        BackendConfig cfg = BackendConfig.current();
        // A missing backend config or the production environment yields null, so no trace is
        // captured.
        if ((cfg != null) && (cfg.getEnvironment() != EnvironmentEnum.PRODUCTION)) {
            return Helper.createStackTrace(2);
        }
        return null;
    }
}
