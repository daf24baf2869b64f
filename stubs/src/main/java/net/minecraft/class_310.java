// Stand-in for Minecraft's MinecraftClient (net.minecraft.class_310): screens, HUD, task queue, input routing and frame rendering.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.networking.v1.PacketSender;

import org.lwjgl.glfw.GLFW;

public class class_310 {
    private static class_310 instance;

    /** Player (null until join), current screen, HUD, text renderer, options. */
    public class_746 field_1724;
    public class_437 field_1755;
    public final class_329 field_1705 = new class_329();
    public final class_327 field_1772 = new class_327();
    public final class_315 field_1690 = new class_315();

    private final class_1041 window;
    private class_634 network;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private double mouseX, mouseY;
    private class_2561 lastActionBar;
    private long actionBarUntil;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() { return instance; }

    public class_1041 method_22683() { return window; }

    /** Network handler, null until join. */
    public class_634 method_1562() { return network; }

    public int scaledWidth() { return class_1041.WIDTH / class_1041.SCALE; }

    public int scaledHeight() { return class_1041.HEIGHT / class_1041.SCALE; }

    /** Queue a task for the client thread (run by tick). */
    public void execute(Runnable task) { tasks.add(task); }

    /** Set the screen (null closes): the old one is told it is removed, the new one is built. */
    public void method_1507(class_437 screen) {
        // Closing with no world joined leaves no screen here; Minecraft opens the title screen
        // instead.
        class_437 old = field_1755;
        if (old != null) old.method_25432();
        field_1755 = screen;
        if (screen != null) {
            screen.method_25423(this, scaledWidth(), scaledHeight());
            System.out.println("[screen] opened " + screen.getClass().getSimpleName());
        } else if (old != null) {
            System.out.println("[screen] closed");
        }
    }

    /** Join a world: the player list holds you and the others; fires JOIN. */
    public void join(GameProfile you, List<String> others) {
        network = new class_634(this);
        network.addPlayer(you);
        for (String name : others) network.addPlayer(offlineProfile(name));
        field_1724 = new class_746(this, you);
        System.out.println("[world] joined as " + you.name() + " with " + others);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(network, new PacketSender() {}, this);
    }

    /** The profile an offline-mode server gives a name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes()), name);
    }

    /** One client tick: END_CLIENT_TICK, then the queued tasks. */
    public void tick() {
        // Only END_CLIENT_TICK fires; Fabric also fires START_CLIENT_TICK at the start of
        // Minecraft's tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // Queued tasks always wait for a tick here; Minecraft's execute runs a task at once when
        // called on the client thread outside another task.
        for (Runnable r; (r = tasks.poll()) != null; ) r.run();
    }

    /** Draw a frame: HUD elements, chat lines, action bar, then the screen. */
    public BufferedImage render() {
        BufferedImage image = new BufferedImage(class_1041.WIDTH, class_1041.HEIGHT, BufferedImage.TYPE_INT_RGB);
        class_332 ctx = new class_332(image, class_1041.SCALE);
        int w = scaledWidth(), h = scaledHeight();
        ctx.method_25294(0, 0, w, h / 2, 0xFF78A7FF);
        ctx.method_25294(0, h / 2, w, h, 0xFF5D9B3A);
        HudElementRegistry.renderAll(ctx, class_9779.ZERO);
        List<class_2561> lines = field_1705.method_1743().lines();
        int lh = field_1772.field_2000;
        for (int i = 0; i < Math.min(10, lines.size()); i++) {
            class_2561 line = lines.get(lines.size() - 1 - i);
            int y = h - 40 - i * lh;
            ctx.method_25294(0, y, Math.max(320, field_1772.method_1727(line.getString()) + 4), y + lh, 0x80000000);
            ctx.method_51439(field_1772, line, 2, y + 1, 0xFFFFFFFF, true);
        }
        // The action-bar message shows for 3 seconds after it is set.
        class_2561 bar = field_1705.overlayMessage();
        if (bar != lastActionBar) {
            lastActionBar = bar;
            actionBarUntil = System.currentTimeMillis() + 3000;
        }
        if (bar != null && System.currentTimeMillis() < actionBarUntil) ctx.method_27534(field_1772, bar, w / 2, h - 68, 0xFFFFFFFF);
        if (field_1755 != null) field_1755.method_25394(ctx, (int) mouseX, (int) mouseY, 0f);
        return image;
    }

    /**
     * A key event (GLFW key and action). Releases always reach the key bindings; presses go to the
     * open screen, or with no screen to the key bindings (T opens the chat).
     */
    public void onKey(int glfwKey, int action) {
        if (action == GLFW.GLFW_RELEASE) {
            class_304.onKey(glfwKey, false);
        } else if (field_1755 != null) {
            field_1755.method_25404(glfwKey);
        } else if (action == GLFW.GLFW_PRESS) {
            class_304.onKey(glfwKey, true);
            // Opened at the next tick, so the 't' typed with this key does not reach the field.
            if (glfwKey == GLFW.GLFW_KEY_T) execute(() -> method_1507(new class_408("", false)));
        }
    }

    /** A typed character, to the open screen's focused field. */
    public void onChar(int codepoint) {
        if (field_1755 != null) field_1755.method_25400(new class_11905(codepoint, 0));
    }

    /** Mouse moved (GUI coordinates). */
    public void onMouseMove(double guiX, double guiY) {
        mouseX = guiX;
        mouseY = guiY;
    }

    /** Mouse button (GLFW button and action) at GUI coordinates; presses go to the screen. */
    public void onMouseButton(double guiX, double guiY, int button, int action) {
        onMouseMove(guiX, guiY);
        if (field_1755 != null && action == GLFW.GLFW_PRESS) field_1755.method_25402(new class_11909(guiX, guiY, button), false);
    }

    /** Mouse wheel at GUI coordinates. */
    public void onScroll(double guiX, double guiY, double dy) {
        onMouseMove(guiX, guiY);
        if (field_1755 != null) field_1755.method_25401(guiX, guiY, 0, dy);
    }
}
