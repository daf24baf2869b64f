/*
 * Client entry point that sets everything up at startup: it loads and repairs the config,
 * registers incoming translation, then adds three key bindings, a per-tick handler, a HUD element
 * and a join handler. The tick handler turns key input into opening the settings screen, flipping
 * the enabled flag, and push-to-talk start and stop calls on PushToTalkManager, whose state the
 * HUD element reads each frame to decide whether to draw the mic. Config warnings gathered at
 * startup wait in a static field until a join with a player present.
 */
package me.valdedex.chattranslatorplus.client;

import java.util.List;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;
import me.valdedex.chattranslatorplus.client.gui.TranslatorSettingsScreen;
import me.valdedex.chattranslatorplus.client.gui.UpdateInfoScreen;
import me.valdedex.chattranslatorplus.client.gui.WelcomeScreen;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class ChatTranslatorPlusClient implements ClientModInitializer {

    /** Identifier for the microphone HUD icon, a single 14x23 PNG. */
    private static final class_2960 MIC_ICON =
        class_2960.method_60655("chattranslatorplus", "textures/gui/microphone.png");
    private static final int MIC_W = 14;
    private static final int MIC_H = 23;

    /**
     * Null until onInitializeClient assigns them.
     */
    public static class_304 openSettingsKey;
    public static class_304 toggleKey;
    public static class_304 pushToTalkKey;

    /** Tracks previous PTT key state for edge detection each tick. */
    private static boolean pttWasHeld = false;

    /** Warnings collected during config validation, shown to the player on first join. */
    private static List<String> configWarnings = List.of();

    @Override
    public void onInitializeClient() {
        // Loading comes first because the validator reads the config through
        // TranslatorConfig.get() and rewrites any invalid values it finds.
        TranslatorConfig.load(); // carica config
        // Kept for the join handler, which prints them once a player exists to receive chat lines.
        configWarnings = ConfigValidator.validateAndFix(); // corregge valori invalidi
        IncomingTranslator.register();

        class_304.class_11900 category = new class_304.class_11900(
            class_2960.method_60655("chattranslatorplus", "key_category")
        );

        // Backslash is the default for opening settings; the other two keys start unbound.
        openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.chattranslatorplus.open_settings",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_BACKSLASH,
            category
        ));

        toggleKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.chattranslatorplus.toggle",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            category
        ));

        pushToTalkKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.chattranslatorplus.push_to_talk",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_UNKNOWN,
            category
        ));

        // Tick-based key handling: open screen, toggle, and push-to-talk edge detection.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The while loop drains every press queued since the last tick; each one opens a new
            // settings screen, passing the current screen.
            while (openSettingsKey.method_1436()) {
                client.method_1507(new TranslatorSettingsScreen(client.field_1755));
            }
            while (toggleKey.method_1436()) {
                TranslatorConfig cfg = TranslatorConfig.get();
                // Flipped and saved at once so the toggle persists; the status line is skipped
                // when no player exists.
                cfg.enabled = !cfg.enabled;
                TranslatorConfig.save();
                class_310 mc = class_310.method_1551();
                if (mc.field_1724 != null) {
                    // §a and §c are Minecraft colour codes for green and red; §7 makes the prefix
                    // grey.
                    String state = cfg.enabled ? "§aON" : "§cOFF";
                    mc.field_1724.method_7353(class_2561.method_43470("§7ChatTranslatorPlus: " + state), true);
                }
            }

            // Push-to-talk: detect rising and falling edges.
            boolean held = pushToTalkKey.method_1434();
            // Trace: ticks with held false, true, true, false call onKeyDown on the second tick
            // and onKeyUp on the fourth, never on the repeated true. pttWasHeld is updated only
            // after both checks, so each transition fires once.
            if (held && !pttWasHeld) PushToTalkManager.onKeyDown();
            if (!held && pttWasHeld)  PushToTalkManager.onKeyUp();
            pttWasHeld = held;
        });

        // HUD mic icon, drawn at the real PNG size in the top-right corner.
        HudElementRegistry.addLast(
            class_2960.method_60655("chattranslatorplus", "push_to_talk_icon"),
            (context, tickCounter) -> {
                PushToTalkManager.State state = PushToTalkManager.getState();
                if (state == PushToTalkManager.State.IDLE) return;

                // Right-aligned with a 10 px margin: on a 427-wide scaled screen, x = 427 - 14 -
                // 10 = 403.
                int x = context.method_51421() - MIC_W - 10;
                int y = 10;

                // Dark backdrop plus an accent top border by state: red while
                // recording, orange otherwise.
                int accent = state == PushToTalkManager.State.RECORDING
                    ? 0xFFFF5555 : 0xFFFFAA33;

                // With y = 10 the backdrop spans x-3 to x+17 and y 7 to 36, padding the icon by 3
                // px; the next fill is a 1 px strip along its top row in the accent colour.
                context.method_25294(x - 3, y - 3, x + MIC_W + 3, y + MIC_H + 3, 0xAA0B0B14);
                context.method_25294(x - 3, y - 3, x + MIC_W + 3, y - 2, accent);

                // UV starts at 0,0 and both region and texture size are the icon dimensions, so
                // the whole image is drawn once at 1:1.
                context.method_25290(
                    class_10799.field_56883,
                    MIC_ICON,
                    x, y,
                    0f, 0f,
                    MIC_W, MIC_H,
                    MIC_W, MIC_H
                );
            }
        );

        // ── Auto-open welcome / update screen on join ──────────────────────────
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Mostra gli avvisi di configurazione prima del welcome screen
            if (!configWarnings.isEmpty() && client.field_1724 != null) {
                for (String warning : configWarnings) {
                    client.field_1724.method_7353(
                        class_2561.method_43470("§e[ChatTranslatorPlus] " + warning),
                        false
                    );
                }
                // Cleared so later joins repeat nothing; if no player existed at join time the
                // outer check fails and the warnings wait for the next join.
                configWarnings = List.of();
            }

            TranslatorConfig cfg = TranslatorConfig.get();
            String currentVersion = currentVersion();
            // First launch wins over the update check and also stores the current version, so the
            // update screen does not follow on the next join.
            if (cfg.firstLaunch) {
                cfg.firstLaunch = false;
                cfg.lastSeenVersion = currentVersion;
                TranslatorConfig.save();
                // The screen is opened through client.execute as a queued task, after the config
                // has been saved.
                client.execute(() -> client.method_1507(new WelcomeScreen()));
            } else if (cfg.showUpdateNotes && !currentVersion.equals(cfg.lastSeenVersion)) {
                // Runs at most once per version change: a stored older version opens the screen
                // and is replaced by the current one. With showUpdateNotes off, lastSeenVersion is
                // left as it was.
                cfg.lastSeenVersion = currentVersion;
                TranslatorConfig.save();
                client.execute(() -> client.method_1507(new UpdateInfoScreen()));
            }
        });
    }

    /**
     * Reads the friendly version string from this mod's metadata; if the container is not found it
     * yields an empty string, which compares unequal to any nonempty stored version.
     */
    private static String currentVersion() {
        return FabricLoader.getInstance()
            .getModContainer("chattranslatorplus")
            .map(c -> c.getMetadata().getVersion().getFriendlyString())
            .orElse("");
    }
}
