/*
 * Checks that the first start, run once per JVM by TestGame, wrote the default config file.
 */
package com.drabenix.exothermbutveinminer;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void startWritesTheDefaultConfig() {
        TestGame.start();
        assertTrue(TestGame.defaultsWrittenOnStart);
    }
}
