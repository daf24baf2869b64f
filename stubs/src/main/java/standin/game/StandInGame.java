// Stand-in game program: boots the loader stand-in, opens a GLFW window (on Xvfb when there is no display),
// runs the client loop and reads console commands that play the person, the server and the camera.
package standin.game;

import static org.lwjgl.glfw.GLFW.*;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import com.mojang.authlib.GameProfile;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.class_1041;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_634;
import net.minecraft.class_640;

import org.lwjgl.glfw.GLFWErrorCallback;
import org.lwjgl.glfw.GLFWNativeX11;

import standin.services.ServiceStandIn;

public final class StandInGame {
    private static final String XVFB_DISPLAY = ":99";
    /** GLFW key names (as in GLFW_KEY_<NAME>) whose X keysym differs; letters, digits and F-keys map directly. */
    private static final Map<String, String> KEYSYMS = Map.ofEntries(
            Map.entry("TAB", "Tab"), Map.entry("ENTER", "Return"), Map.entry("KP_ENTER", "KP_Enter"),
            Map.entry("ESCAPE", "Escape"), Map.entry("BACKSPACE", "BackSpace"), Map.entry("DELETE", "Delete"),
            Map.entry("SPACE", "space"), Map.entry("BACKSLASH", "backslash"), Map.entry("SLASH", "slash"),
            Map.entry("MINUS", "minus"), Map.entry("EQUAL", "equal"), Map.entry("COMMA", "comma"),
            Map.entry("PERIOD", "period"), Map.entry("SEMICOLON", "semicolon"), Map.entry("APOSTROPHE", "apostrophe"),
            Map.entry("GRAVE_ACCENT", "grave"), Map.entry("LEFT_BRACKET", "bracketleft"),
            Map.entry("RIGHT_BRACKET", "bracketright"), Map.entry("LEFT_SHIFT", "Shift_L"),
            Map.entry("RIGHT_SHIFT", "Shift_R"), Map.entry("LEFT_CONTROL", "Control_L"),
            Map.entry("RIGHT_CONTROL", "Control_R"), Map.entry("LEFT_ALT", "Alt_L"), Map.entry("RIGHT_ALT", "Alt_R"),
            Map.entry("UP", "Up"), Map.entry("DOWN", "Down"), Map.entry("LEFT", "Left"), Map.entry("RIGHT", "Right"),
            Map.entry("HOME", "Home"), Map.entry("END", "End"), Map.entry("PAGE_UP", "Prior"),
            Map.entry("PAGE_DOWN", "Next"), Map.entry("INSERT", "Insert"));

    private static volatile boolean running = true;
    private static volatile BufferedImage frame;
    private static class_310 client;
    private static String windowId;
    /** Cursor position in GUI coordinates. */
    private static double mouseX, mouseY;

    private StandInGame() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i++) if (args[i].equals("--gameDir")) gameDir = Path.of(args[i + 1]);
        // GLFW takes the X display from the environment, so without one the program runs itself again on Xvfb.
        if (System.getenv("DISPLAY") == null) System.exit(relaunchOnXvfb());

        StandInLoader.setGameDir(gameDir);
        ServiceStandIn.start();

        GLFWErrorCallback.createPrint(System.err).set();
        if (!glfwInit()) throw new IllegalStateException("GLFW could not start on display " + System.getenv("DISPLAY"));
        // This stub makes no graphics context and keeps the window at a fixed size, whereas the
        // game opens an OpenGL context and lets its window be resized.
        glfwWindowHint(GLFW_CLIENT_API, GLFW_NO_API);
        glfwWindowHint(GLFW_RESIZABLE, GLFW_FALSE);
        long window = glfwCreateWindow(class_1041.WIDTH, class_1041.HEIGHT, "Minecraft (stand-in)", 0, 0);
        if (window == 0) throw new IllegalStateException("GLFW could not open the window");
        windowId = Long.toString(GLFWNativeX11.glfwGetX11Window(window));

        // The client exists before the entrypoints run, as in the game.
        client = new class_310(new class_1041(window));
        StandInLoader.launch();

        int scale = class_1041.SCALE;
        glfwSetKeyCallback(window, (w, key, scancode, action, mods) -> client.onKey(key, action));
        glfwSetCharCallback(window, (w, codepoint) -> client.onChar(codepoint));
        glfwSetCursorPosCallback(window, (w, x, y) -> {
            mouseX = x / scale;
            mouseY = y / scale;
            client.onMouseMove(mouseX, mouseY);
        });
        glfwSetMouseButtonCallback(window, (w, button, action, mods) -> client.onMouseButton(mouseX, mouseY, button, action));
        glfwSetScrollCallback(window, (w, dx, dy) -> client.onScroll(mouseX, mouseY, dy));

        frame = client.render();
        Thread console = new Thread(StandInGame::console, "console");
        console.setDaemon(true);
        console.start();
        System.out.println("[game] ready (window " + windowId + ", display " + System.getenv("DISPLAY") + ")");

        // 20 ticks per second (tick, then frame); input events are handled as they arrive in between.
        long next = System.nanoTime();
        // One frame is rendered per tick here, so the picture changes 20 times a second, whereas
        // the game renders frames apart from its 20 ticks per second, as often as its frame limit
        // allows.
        while (running && !glfwWindowShouldClose(window)) {
            client.tick();
            frame = client.render();
            next = Math.max(next + 50_000_000L, System.nanoTime());
            for (long wait; (wait = next - System.nanoTime()) > 0; ) glfwWaitEventsTimeout(wait / 1e9);
            glfwPollEvents();
        }
        glfwDestroyWindow(window);
        glfwTerminate();
        System.out.println("[game] quit");
        System.exit(0);
    }

    /** Start Xvfb (unless it already runs), run this same command with DISPLAY set, return its exit code. */
    private static int relaunchOnXvfb() throws Exception {
        Process xvfb = null;
        Path socket = Path.of("/tmp/.X11-unix/X" + XVFB_DISPLAY.substring(1));
        if (!Files.exists(socket)) {
            try {
                xvfb = new ProcessBuilder("Xvfb", XVFB_DISPLAY, "-screen", "0", "1920x1080x24")
                        .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            } catch (IOException e) {
                System.err.println("[game] no DISPLAY and Xvfb could not start (Debian package xvfb): " + e.getMessage());
                return 1;
            }
            for (int i = 0; i < 100 && !Files.exists(socket); i++) Thread.sleep(50);
        }
        ProcessHandle.Info me = ProcessHandle.current().info();
        List<String> command = new ArrayList<>();
        command.add(me.command().orElseThrow());
        command.addAll(Arrays.asList(me.arguments().orElseThrow()));
        ProcessBuilder pb = new ProcessBuilder(command).inheritIO();
        pb.environment().put("DISPLAY", XVFB_DISPLAY);
        Process game = pb.start();
        Process x = xvfb;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            game.destroy();
            if (x != null) x.destroy();
        }));
        return game.waitFor();
    }

    /** Read commands from standard input until quit or end of input. */
    private static void console() {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        try {
            for (String line; running && (line = in.readLine()) != null; ) {
                try {
                    command(line.strip());
                } catch (Exception e) {
                    System.out.println("[console] failed: " + line + " (" + e + ")");
                }
            }
        } catch (IOException ignored) {
            // input closed
        }
        running = false;
    }

    private static void command(String line) throws Exception {
        if (line.isEmpty() || line.startsWith("#")) return;
        String[] w = line.split("\\s+");
        // Text after the first and after the second word, spacing kept.
        String rest1 = line.substring(w[0].length()).strip();
        String rest2 = w.length > 1 ? rest1.substring(w[1].length()).strip() : "";
        switch (w[0]) {
            case "key" -> {
                String keysym = keysym(w[1]);
                xdotool("keydown", "--window", windowId, keysym);
                Thread.sleep(100); // held like a real press, so the game sees it for at least one frame
                xdotool("keyup", "--window", windowId, keysym);
            }
            case "keydown" -> xdotool("keydown", "--window", windowId, keysym(w[1]));
            case "keyup" -> xdotool("keyup", "--window", windowId, keysym(w[1]));
            case "text" -> xdotool("type", "--window", windowId, "--delay", "20", "--", rest1);
            case "click" -> pointer(w[1], w[2], "click", "1");
            case "wheel" -> {
                int dy = Integer.parseInt(w[3]);
                if (dy != 0) pointer(w[1], w[2], "click", "--repeat", Integer.toString(Math.abs(dy)), dy > 0 ? "4" : "5");
            }
            case "sleep" -> Thread.sleep(Long.parseLong(w[1]));
            case "join" -> {
                List<String> others = List.of(w).subList(2, w.length);
                client.execute(() -> client.join(class_310.offlineProfile(w[1]), others));
            }
            case "chat" -> client.execute(() -> {
                class_634 network = client.method_1562();
                if (network == null) System.out.println("[console] not in a world");
                else network.onChatMessage(profile(network, w[1]), rest2);
            });
            case "game" -> client.execute(() -> {
                class_634 network = client.method_1562();
                if (network == null) System.out.println("[console] not in a world");
                else network.onGameMessage(class_2561.method_43470(rest1), false);
            });
            case "shot" -> {
                ImageIO.write(frame, "png", new File(w[1]));
                System.out.println("[shot] " + w[1]);
            }
            case "quit" -> running = false;
            default -> System.out.println("[console] unknown command");
        }
    }

    /** The player named so in the player list, else the profile an offline server would give. */
    private static GameProfile profile(class_634 network, String name) {
        for (class_640 entry : network.method_2880()) {
            if (entry.method_2966().name().equals(name)) return entry.method_2966();
        }
        return class_310.offlineProfile(name);
    }

    /** X keysym for a GLFW key name. */
    private static String keysym(String name) {
        String n = name.toUpperCase();
        if (Keys.code(n) < 0) throw new IllegalArgumentException("unknown key " + name);
        return KEYSYMS.getOrDefault(n, n.length() == 1 ? n.toLowerCase() : n);
    }

    /** Move the pointer over the window at GUI coordinates (x, y), then run the given pointer action. */
    private static void pointer(String x, String y, String... action) throws Exception {
        int s = class_1041.SCALE;
        List<String> args = new ArrayList<>(List.of("mousemove", "--window", windowId,
                Integer.toString((int) (Double.parseDouble(x) * s)), Integer.toString((int) (Double.parseDouble(y) * s))));
        args.addAll(List.of(action));
        xdotool(args.toArray(String[]::new));
    }

    private static void xdotool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of("xdotool"));
        command.addAll(List.of(args));
        // Standard input stays with the console.
        int rc = new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.INHERIT)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start().waitFor();
        if (rc != 0) System.out.println("[console] xdotool failed (" + rc + ")");
    }
}
