// Stand-in for Fabric Loader: starts Mixin once per JVM and runs a named class through the
// Mixin-transforming class loader.
package net.fabricmc.loader.impl.launch;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.MixinEnvironment.Side;
import org.spongepowered.asm.mixin.Mixins;

public final class Launch {
    static final TransformingClassLoader LOADER = new TransformingClassLoader(Launch.class.getClassLoader());
    private static boolean started;

    private Launch() {
    }

    /** args[0]: the class whose main runs through the transforming loader; the rest are its args. */
    public static void main(String[] args) throws Throwable {
        ClassLoader loader = loader();
        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName(args[0], false, loader).getMethod("main", String[].class);
        try {
            main.invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The transforming class loader, with Mixin started on first use. */
    static synchronized ClassLoader loader() {
        if (!started) {
            started = true;
            try {
                start();
            } catch (Exception e) {
                throw new IllegalStateException("Mixin start-up failed", e);
            }
        }
        return LOADER;
    }

    private static void start() throws Exception {
        MixinBootstrap.init();
        LOADER.transformer = MixinLaunchService.transformerFactory.createTransformer();
        MixinEnvironment.getDefaultEnvironment().setSide(Side.CLIENT); // so "client" mixins apply
        Enumeration<URL> modFiles = LOADER.getResources("fabric.mod.json");
        while (modFiles.hasMoreElements()) {
            try (Reader reader = new InputStreamReader(modFiles.nextElement().openStream(), StandardCharsets.UTF_8)) {
                JsonArray configs = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("mixins");
                if (configs == null) continue;
                // Entries must be plain config names here; Fabric Loader also accepts objects with
                // a config and an environment.
                for (JsonElement config : configs) Mixins.addConfiguration(config.getAsString());
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, Phase.INIT);
        gotoPhase.invoke(null, Phase.DEFAULT);
    }
}
