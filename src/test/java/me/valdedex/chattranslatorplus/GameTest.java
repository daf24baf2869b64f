/*
 * Runs the packaged game in a child JVM with the agent jar, feeds it a console script, then checks
 * both the printed chat and a screenshot. play() blocks until the process exits, so every script
 * must end with quit. hasColour looks for exact RGB values in the saved image.
 */
package me.valdedex.chattranslatorplus;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** The stand-in game program run as a player runs it: console script in, what the player sees out. */
class GameTest {
    private static String play(Path gameDir, String script) throws Exception {
        // Uses this JVM's java binary and test classpath. jdk.net.hosts.file makes host lookups
        // resolve from the given file rather than DNS.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-javaagent:target/chattranslatorplus-1.2-standins.jar", "-Djdk.net.hosts.file=stubs/hosts",
            "-cp", System.getProperty("java.class.path"), "standin.game.StandInGame", "--gameDir", gameDir.toString())
            .redirectErrorStream(true).start();
        game.getOutputStream().write(script.getBytes(StandardCharsets.UTF_8));
        // Closing stdin marks the end of the script. stderr is merged into the output read after
        // exit.
        game.getOutputStream().close();
        assertTrue(game.waitFor(60, TimeUnit.SECONDS), "the game did not quit");
        return new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean hasColour(BufferedImage image, int rgb) {
        // Scans only rows from the middle down. The alpha byte is masked off, so a pixel matches
        // whatever its opacity.
        for (int y = image.getHeight() / 2; y < image.getHeight(); y++)
            for (int x = 0; x < image.getWidth(); x++)
                if ((image.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
        return false;
    }

    @Test
    void overlayShowsTheTranslationAndTabAppliesIt() throws Exception {
        Path dir = Files.createTempDirectory("ctp-game");
        Files.createDirectories(dir.resolve("config"));
        // firstLaunch false and a lastSeenVersion equal to the current one keep the welcome and
        // update screens from opening over the chat.
        Files.writeString(dir.resolve("config/chattranslatorplus.json"),
            "{\"firstLaunch\": false, \"lastSeenVersion\": \"1.2\", \"selectedApi\": \"google\", \"targetLanguage\": \"it\"}");
        File shot = dir.resolve("overlay.png").toFile();
        // Joins as Steve with Alex online and opens chat with T. It types a line tagged [formal],
        // waits 3 s for the overlay and screenshots it. TAB then applies the translation and ENTER
        // sends it.
        String out = play(dir, String.join("\n", List.of("join Steve Alex", "key T", "text [formal] hello friend Alex",
            "sleep 3000", "shot " + shot, "key TAB", "sleep 300", "key ENTER", "sleep 300", "quit", "")));
        // The sent line is in Italian, has lost the [formal] tag, and keeps the player name Alex
        // as written.
        assertTrue(out.contains("[chat] <Steve> ciao amico Alex"), out);
        BufferedImage image = ImageIO.read(shot);
        assertTrue(hasColour(image, 0x55FF55), "translation text");
        assertTrue(hasColour(image, 0xFFAA00), "highlighted player name");
        assertTrue(hasColour(image, 0x7799CC), "tone badge");
    }
}
