// Stand-in for Minecraft: the client; connecting to a server, the client tick (packets, tasks, END_CLIENT_TICK) and its GUI.
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static Minecraft instance;
    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public final GameRenderer gameRenderer = new GameRenderer(new Camera(this));
    public LocalPlayer player;
    public ClientLevel level;
    public HitResult hitResult;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ClientPacketListener connection;
    private MinecraftServer server;
    private ServerPlayer serverPlayer;
    private boolean singleplayer;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    /** The integrated server while playing singleplayer, else null. */
    public MinecraftServer getSingleplayerServer() { return singleplayer ? server : null; }

    public ClientPacketListener getConnection() { return connection; }

    /** Runs the task on the client thread, at the next tick. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Joins the server as that player, announcing the registered payload receivers. */
    public void connect(MinecraftServer server, ServerPlayer serverPlayer, boolean singleplayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
        this.singleplayer = singleplayer;
        this.connection = new ClientPacketListener(this);
        this.level = new ClientLevel(server.overworld());
        this.player = new LocalPlayer(this, level);
        server.placeNewPlayer(serverPlayer, this, ClientPlayNetworking.getGlobalReceivers());
    }

    public void disconnect() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, this);
        server.removePlayer(serverPlayer);
        connection = null;
        server = null;
        player = null;
        level = null;
    }

    public void tick() {
        if (connection != null) connection.handlePackets();
        // Tasks handed to execute wait for this tick even when queued from the client thread,
        // while Minecraft's own execute runs such a task at once when called on the client thread
        // outside another task.
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
