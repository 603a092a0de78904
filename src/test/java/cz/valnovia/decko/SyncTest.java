/*
 * Tests the first synchronization against the backend replacement: the files it stores for the
 * "model" and "stickers" packages, the sync intervals it reads, and the behaviour of AppState
 * afterwards. Each test starts from Backend.fresh, with an empty memory persister and a new
 * temporary store. DpApi is online and synchronous there, so each tick("synchronize") has finished
 * before the asserts run.
 */
package cz.valnovia.decko;

import cz.valnovia.decko.api.AppState;
import cz.valnovia.decko.api.BackendConfig;
import cz.valnovia.decko.api.DpApi;
import cz.valnovia.decko.api.GuiNotification;
import cz.valnovia.decko.staticfiles.ChecksumsFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.Before;
import org.junit.Test;
import org.lukhnos.nnio.file.Paths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SyncTest {

    @Before
    public void setUp() throws Exception {
        Backend.fresh();
    }

    @Test
    public void firstSyncStoresBothPackagesAndReadsTheSettings() throws Exception {
        DpApi.tick("synchronize");

        File locations = DpApi.StaticFiles.getFile("model", Paths.get("dat/locations.xml"));
        // The stored locations file must equal the copy under stubs/backend/data/files/model byte
        // for byte.
        assertArrayEquals(Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data/files/model/dat/locations.xml")),
                Files.readAllBytes(locations.toPath()));
        File stickers = DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/2026"));
        assertEquals(12, stickers.listFiles().length);
        assertEquals(Long.valueOf(600), DpApi.AppConfig.getSyncIntervalForegroundSec());
        assertEquals(Long.valueOf(1800), DpApi.AppConfig.getSyncIntervalBackgroundSec());
    }

    @Test
    public void theSyncedStateSurvivesJavaSerialization() throws Exception {
        DpApi.tick("synchronize");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(AppState.current());
        }
        AppState state;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            state = (AppState) in.readObject();
        }
        // After deserialization the notification queue must be usable and empty, so a single
        // notifyGui gives size 1. The offline config must also still hold the synced foreground
        // interval of 600.
        state.notifyGui(GuiNotification.builder().code("test").message("test").status(GuiNotification.StatusEnum.INFO).build());
        assertEquals(1, state.getGuiNotificationsQueue().size());
        assertEquals(Long.valueOf(600), state.getConfigOffline().getValueLong("settings", "syncIntervalForegroundSec"));
    }

    @Test
    public void aCopiedStateKeepsItsOwnFileRegisters() throws Exception {
        DpApi.tick("synchronize");
        AppState state = AppState.current();
        Long synced = state.getFilesRepositoryRegisters().get("model").getLastVersion();
        AppState copy = state.copy();
        // Adding version synced + 1 to the copy's "model" register must leave the original at
        // synced, so copy() must not share register objects.
        copy.getFilesRepositoryRegisters().get("model").addRepository(synced + 1, new ChecksumsFile());
        assertEquals(synced, state.getFilesRepositoryRegisters().get("model").getLastVersion());
    }

    @Test
    public void aServerUrlIsUsedWithoutAnEnvironment() {
        // serverUrl begins with "//" and no environment is given. The expected result is "http:"
        // put in front, the same form Backend.fresh builds by cutting "http:" from the server url.
        DpApi.setBackendConfig(BackendConfig.builder().serverUrl("//127.0.0.1:9/").syncLocalStorePath(Paths.get("."))
                .appStatePersister(new Backend.MemoryPersister()).guiNotificationsQueue(new LinkedList<>()).build(), false);
        assertEquals("http://127.0.0.1:9/", BackendConfig.getServerUrlStatic());
    }
}
