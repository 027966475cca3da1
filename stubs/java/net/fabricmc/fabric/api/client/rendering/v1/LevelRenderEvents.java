// Stand-in for Fabric API: level render events.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;

public final class LevelRenderEvents {
    public static final Event<EndMain> END_MAIN = new Event<>(listeners -> context -> {
        for (EndMain l : listeners) l.endMain(context);
    });

    private LevelRenderEvents() {}

    @FunctionalInterface
    public interface EndMain {
        void endMain(LevelRenderContext context);
    }
}
