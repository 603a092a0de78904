package cz.valnovia.decko;

import cz.valnovia.decko.api.DpApi;

import java.io.File;
import java.nio.file.Files;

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
        assertArrayEquals(Files.readAllBytes(java.nio.file.Paths.get("stubs/backend/data/files/model/dat/locations.xml")),
                Files.readAllBytes(locations.toPath()));
        File stickers = DpApi.StaticFiles.getFile("stickers", Paths.get("dat/stickers/2026"));
        assertEquals(12, stickers.listFiles().length);
        assertEquals(Long.valueOf(600), DpApi.AppConfig.getSyncIntervalForegroundSec());
        assertEquals(Long.valueOf(1800), DpApi.AppConfig.getSyncIntervalBackgroundSec());
    }
}
