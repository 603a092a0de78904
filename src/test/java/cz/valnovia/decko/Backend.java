package cz.valnovia.decko;

import backend.BackendServer;

import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.EnvironmentEnum;

import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;
import org.lukhnos.nnio.file.Paths;

/**
 * Starts the backend replacement once per class loader and points DpApi at it, with an empty app state and store.
 */
public final class Backend {

    private static BackendServer server;

    private Backend() {
    }

    /** Keeps the app state in memory, starting empty. */
    public static final class MemoryPersister implements BackendConfig.AppStatePersister {
        public String state = "{}";
        private final Map<String, String> hashCodes = new HashMap<>();

        @Override public boolean save(String value) { state = value; return true; }
        @Override public String load() { return state; }
        @Override public String loadHashCodes(String sourceCode, int tag) { return hashCodes.get(sourceCode + "/" + tag); }
        @Override public boolean saveHashCodes(String sourceCode, int tag, String value) { hashCodes.put(sourceCode + "/" + tag, value); return true; }
    }

    public static synchronized BackendServer server() throws IOException {
        if (server == null) {
            server = new BackendServer(0);
            server.start();
        }
        return server;
    }

    /** A fresh app state and sync store, with DpApi online and synchronous. */
    public static BackendServer fresh() throws IOException {
        Map<String, Pair<String, String>> content = new HashMap<>();
        content.put("model", Pair.of("dataModel", "packageUrnPath"));
        content.put("stickers", Pair.of("stickers", "packageUrnPath"));
        BackendConfig config = BackendConfig.builder()
                .appUuid("00000000-0000-0000-0000-000000000000")
                .environment(EnvironmentEnum.PRODUCTION)
                .serverUrl(server().url().substring("http:".length()))
                .ssl(false)
                .clientId("test-device")
                .appStatePersister(new MemoryPersister())
                .syncLocalStorePath(Paths.get(Files.createTempDirectory("store").toString()))
                .syncContentConfig(content)
                .guiNotificationsQueue(new LinkedList<>())
                .build();
        DpApi.setOfflineMode(false);
        DpApi.setAsyncMode(false);
        DpApi.setBackendConfig(config, true);
        return server;
    }

    /** Moves a date of the round, in days from now, until closed: e.g. "toDays" -1 ends the round. */
    public static AutoCloseable roundDays(String key, long days) throws IOException {
        com.google.gson.JsonObject round = server().data.getAsJsonArray("rounds").get(0).getAsJsonObject();
        long before = round.get(key).getAsLong();
        round.addProperty(key, days);
        return () -> round.addProperty(key, before);
    }
}
