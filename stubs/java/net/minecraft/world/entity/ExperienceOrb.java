// Stand-in for Minecraft: an experience orb that falls and is absorbed by a player it touches.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    private final int value;

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        super(level, x, y, z);
        this.value = value;
    }

    @Override public void tick() {
        super.tick();
        move();
        touchPlayers();
    }

    @Override public void playerTouch(Player player) {
        // No pickup delay here, unlike Minecraft.
        player.giveExperiencePoints(value);
        discard();
    }
}
