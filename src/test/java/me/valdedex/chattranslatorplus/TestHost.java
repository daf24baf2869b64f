package me.valdedex.chattranslatorplus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import standin.services.ServiceStandIn;

/**
 * Boots the mod once per test JVM as the stand-in game does: a temporary game directory holding a
 * config with one invalid value, the service stand-in, the loader (entrypoints; the mixins come
 * from the agent), then the first join.
 */
public final class TestHost {
    public static final GameProfile ME = class_310.offlineProfile("Steve");
    public static class_310 client;
    public static Path gameDir;
    /** The screen the first join opened, and the chat lines it showed. */
    public static class_437 firstJoinScreen;
    public static List<String> firstJoinLines;
    /** The config file as the client entrypoint left it. */
    public static String bootConfig;

    private TestHost() {}

    public static synchronized class_310 boot() throws Exception {
        if (client != null) return client;
        gameDir = Files.createTempDirectory("ctp-game");
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/chattranslatorplus.json"), "{\"selectedApi\": \"retired-api\"}");
        StandInLoader.setGameDir(gameDir);
        ServiceStandIn.start();
        client = new class_310(new class_1041(0L));
        StandInLoader.launch();
        bootConfig = Files.readString(gameDir.resolve("config/chattranslatorplus.json"));
        client.join(ME, List.of("Alex"));
        client.tick();
        firstJoinScreen = client.field_1755;
        firstJoinLines = chatLines();
        client.method_1507(null);
        return client;
    }

    /** A config with the defaults, as the tests expect it, saved. */
    public static TranslatorConfig config() {
        TranslatorConfig cfg = TranslatorConfig.get();
        cfg.enabled = true;
        cfg.selectedApi = "google";
        cfg.sourceLanguage = "auto";
        cfg.targetLanguage = "it";
        TranslatorConfig.save();
        return cfg;
    }

    public static List<String> chatLines() {
        return client.field_1705.method_1743().lines().stream().map(class_2561::getString).toList();
    }

    /** Ticks the client until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            client.tick();
            Thread.sleep(20);
        }
        client.tick();
        assertTrue(condition.getAsBoolean(), "condition not reached in 10 s");
    }

    public static void key(int glfwKey) {
        client.onKey(glfwKey, GLFW.GLFW_PRESS);
        client.onKey(glfwKey, GLFW.GLFW_RELEASE);
        client.tick();
    }

    public static void type(String text) {
        text.codePoints().forEach(client::onChar);
    }

    /** The current screen's widget whose label starts with the given text. */
    public static class_339 widget(String label) {
        for (class_364 child : client.field_1755.method_25396()) {
            if (child instanceof class_339 w && w.method_25369().getString().startsWith(label)) return w;
        }
        throw new AssertionError("no widget '" + label + "' on " + client.field_1755);
    }

    /** Clicks the middle of a widget, as the mouse does. */
    public static void click(class_339 w) {
        double x = w.method_46426() + w.method_25368() / 2.0, y = w.method_46427() + w.method_25364() / 2.0;
        client.onMouseButton(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS);
        client.onMouseButton(x, y, GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE);
        client.tick();
    }

    public static void click(String label) {
        click(widget(label));
    }
}
