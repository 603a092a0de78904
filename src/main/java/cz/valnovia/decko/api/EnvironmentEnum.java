/*
 * Backend environments, each holding a server URL without a scheme; BackendConfig prefixes it with
 * http: or https:.
 */
package cz.valnovia.decko.api;

import lombok.Getter;
import lombok.Setter;

public enum EnvironmentEnum {

    DEVELOPMENT("//localhost:8080/"),
    TEST("//test.app-backend.example/"),
    PRODUCTION("//app-backend.example/"),

    ;

    @Getter
    private final String serverUrl;

    /**
     * A mutable field on an enum constant, so setting it changes the value for every user of that
     * constant.
     */
    @Getter
    @Setter
    private boolean contestTestingMode = false;

    EnvironmentEnum(String serverUrl) {
        this(serverUrl, false);
    }

    EnvironmentEnum(String serverUrl, boolean contestTestingMode) {
        this.serverUrl = serverUrl;
        this.contestTestingMode = contestTestingMode;
    }

}
