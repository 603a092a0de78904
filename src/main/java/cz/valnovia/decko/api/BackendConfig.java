/*
 * Holds the backend settings as an immutable value built through a builder, with syncContentConfig
 * the only field that can be replaced afterwards. getServerUrlStatic reads the current config from
 * DpApi and builds the server address from the ssl flag and either the explicit serverUrl or the
 * environment's URL.
 */
package cz.valnovia.decko.api;

import java.util.Map;
import java.util.Queue;

import java8.util.Objects;
import java8.util.Optional;

import lombok.Builder;
import lombok.NonNull;
import lombok.Setter;
import lombok.Value;
import lombok.experimental.NonFinal;

import org.apache.commons.lang3.tuple.Pair;
import org.lukhnos.nnio.file.Path;

/**
 * Backend Configuration.
 *
 */
@Value
@Builder
public class BackendConfig {

    private String appUuid;
    private EnvironmentEnum environment;

    private String serverUrl;

    private boolean ssl;

    private String clientId;

    @NonNull
    private Path syncLocalStorePath;

    /**
     * Not final and has a setter, so this map can be swapped after the builder has run.
     */
    @NonFinal
    @Setter
    private Map<String, Pair<String, String>> syncContentConfig;

    @NonNull
    private AppStatePersister appStatePersister;

    @NonNull
    private Queue<GuiNotification> guiNotificationsQueue;


    public static BackendConfig current() {
        return DpApi.currentBackendConfig();
    }

    public static String getServerUrlStatic() {
        // Throws a NullPointerException with this message when no current config is set.
        BackendConfig backendConfig = Objects.requireNonNull(current(), "Backend config is null.");
        boolean ssl = backendConfig.isSsl();
        // For example, ssl true with serverUrl null under PRODUCTION gives "https:" +
        // "//app-backend.example/".
        return (ssl ? "https:" : "http:")
                + Optional.ofNullable(backendConfig.getServerUrl()).orElseGet(() -> backendConfig.getEnvironment().getServerUrl());
    }


    /**
     * Stores the app state and the hash codes as strings, with hash codes keyed by source code and
     * tag.
     */
    public interface AppStatePersister {

        boolean save(String value);
        String load();

        String loadHashCodes(String sourceCode, int tag);
        boolean saveHashCodes(String sourceCode, int tag, String value);
    }

}
