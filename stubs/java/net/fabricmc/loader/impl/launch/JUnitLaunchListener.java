// Stand-in for Fabric Loader: its JUnit support; tests are loaded through the transforming class
// loader, so they run with the mixins applied.
package net.fabricmc.loader.impl.launch;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

public final class JUnitLaunchListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        Thread.currentThread().setContextClassLoader(Launch.loader());
    }
}
