/*
 * Checks how Config takes its settings, from a file written under TestGame's config paths and read
 * by Config.load, or from a sync payload. setUp deletes the config dir first, so each load sees
 * only the file the test wrote.
 */
package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ConfigTest {
    @BeforeEach
    void setUp() { TestGame.reset(); }

    private static void write(Path file, String json) throws IOException {
        // The parent can be the exotherm folder, which setUp's reset has deleted.
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    @Test
    void outOfRangeValuesAreClampedOnLoad() throws IOException {
        write(TestGame.CONFIG_FILE, "{\"chainSizeScale\": 9, \"durabilityReserve\": -3, \"leafDecayRange\": 99, \"triggerMode\": -1}");
        Config.load();
        assertEquals(Config.MAX_CHAIN_SCALE, Config.chainSizeScale);
        assertEquals(Config.MIN_DURABILITY_RESERVE, Config.durabilityReserve);
        assertEquals(Config.MAX_LEAF_DECAY_RANGE, Config.leafDecayRange);
        // A trigger mode of -1 comes out as 0.
        assertEquals(0, Config.triggerMode);
    }

    @Test
    void legacyFileIsMovedAndItsLegacyKeysRead() throws IOException {
        // The legacy file sits directly in the config dir rather than the exotherm folder; load
        // moves it there and reads its old keys.
        Path legacy = TestGame.CONFIG_DIR.resolve("exothermbutveinminer.json");
        write(legacy, "{\"invertTrigger\": false, \"hardnessMode\": 1, \"durabilityReserve\": 5}");
        Config.load();
        assertFalse(Files.exists(legacy));
        assertTrue(Files.exists(TestGame.CONFIG_FILE));
        assertEquals(5, Config.durabilityReserve);
        assertEquals(1, Config.triggerMode, "invertTrigger false means chain while sneaking");
        assertTrue(Config.hardnessScalingEnabled);
    }

    @Test
    void malformedSyncChangesNothing() {
        Config.durabilityReserve = 4;
        // Unparsable JSON leaves the current values and the synced flag as they were.
        Config.applySyncJson("{not json");
        assertEquals(4, Config.durabilityReserve);
        assertFalse(Config.syncedFromServer);
    }
}
