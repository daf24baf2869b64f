/*
 * Checks the state the shared boot left behind, plus the config's save, load and repair paths.
 * boot() writes a config naming an API that does not exist. The first test can then see the
 * repaired file and the single warning from the first join. Every test shares one game directory
 * and one client, so tests that rewrite the config file restore it or re-save the defaults.
 */
package me.valdedex.chattranslatorplus;

import static me.valdedex.chattranslatorplus.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import me.valdedex.chattranslatorplus.client.ConfigValidator;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;
import me.valdedex.chattranslatorplus.client.gui.UpdateInfoScreen;
import me.valdedex.chattranslatorplus.client.gui.WelcomeScreen;

import net.minecraft.class_304;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LoadTest {
    @BeforeAll
    static void start() throws Exception {
        boot();
    }

    private static JsonObject configFile() throws Exception {
        // Reads the file on disk, not the in-memory config, so the assertions prove that a save
        // happened.
        return JsonParser.parseString(Files.readString(gameDir.resolve("config/chattranslatorplus.json"))).getAsJsonObject();
    }

    @Test
    void clientEntrypointLoadsRepairsAndRegisters() throws Exception {
        // The invalid API in the file was repaired and saved; missing fields got their defaults.
        JsonObject file = JsonParser.parseString(bootConfig).getAsJsonObject();
        // bootConfig is the file as it stood right after launch, before the first join. These
        // values therefore come from the entrypoint's repair and from defaults filled in for
        // missing fields.
        assertEquals("mymemory", file.get("selectedApi").getAsString());
        assertEquals("google_free", file.get("sttProvider").getAsString());
        List<String> keys = class_304.all().stream().map(class_304::getTranslationKey).toList();
        assertTrue(keys.containsAll(List.of("key.chattranslatorplus.open_settings",
            "key.chattranslatorplus.toggle", "key.chattranslatorplus.push_to_talk")));
        // The warning reached the chat on the first join only.
        assertEquals(1, firstJoinLines.stream().filter(l -> l.contains("retired-api")).count());
        // A second join must not repeat the warning, so the count across the whole chat stays at
        // 1.
        client.join(ME, List.of("Alex"));
        client.tick();
        assertEquals(1, chatLines().stream().filter(l -> l.contains("retired-api")).count());
        // Clears any screen the join opened, so later tests start with none.
        client.method_1507(null);
    }

    @Test
    void configRoundTripKeepsDefaultsForMissingFields() throws Exception {
        Path path = gameDir.resolve("config/chattranslatorplus.json");
        String saved = Files.readString(path);
        TranslatorConfig cfg = config();
        // Both values differ from the defaults, so reading them back after save() and load()
        // proves the round trip.
        cfg.deeplApiKey = "k:fx";
        cfg.translateIncoming = true;
        TranslatorConfig.save();
        TranslatorConfig.load();
        assertEquals("k:fx", TranslatorConfig.get().deeplApiKey);
        assertTrue(TranslatorConfig.get().translateIncoming);

        // A file naming only targetLanguage: that field is read, and sourceLanguage keeps its
        // default "auto".
        Files.writeString(path, "{\"targetLanguage\": \"de\"}");
        TranslatorConfig.load();
        assertEquals("de", TranslatorConfig.get().targetLanguage);
        assertEquals("auto", TranslatorConfig.get().sourceLanguage);
        // Unparsable JSON: load() swallows the error and keeps the fresh defaults, so
        // targetLanguage reverts from "de" to "en".
        Files.writeString(path, "not json");
        TranslatorConfig.load();
        assertEquals("en", TranslatorConfig.get().targetLanguage);
        // Puts back the file as it was before this test, so later tests load the same settings.
        Files.writeString(path, saved);
        TranslatorConfig.load();
    }

    @Test
    void validatorRepairsEveryInvalidValueAndSaves() throws Exception {
        TranslatorConfig cfg = config();
        cfg.sttProvider = "morse";
        cfg.sourceLanguage = "xx";
        cfg.targetLanguage = "yy";
        cfg.incomingTargetLang = "zz";
        // Four invalid fields give four reported fixes. The checks on the file below show the
        // validator also saved.
        assertEquals(4, ConfigValidator.validateAndFix().size());
        JsonObject file = configFile();
        assertEquals("google_free", file.get("sttProvider").getAsString());
        assertEquals("auto", file.get("sourceLanguage").getAsString());
        assertEquals("en", file.get("targetLanguage").getAsString());
        assertEquals("en", file.get("incomingTargetLang").getAsString());
        // Run again on the repaired config, the validator finds nothing to fix.
        assertTrue(ConfigValidator.validateAndFix().isEmpty());
        config();
    }

    @Test
    void welcomeOnFirstJoinThenUpdateNotesUntilDismissed() throws Exception {
        // The join during boot opened the welcome screen, because firstLaunch defaults to true.
        assertInstanceOf(WelcomeScreen.class, firstJoinScreen);
        client.method_1507(firstJoinScreen);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // The link button's output goes to stdout here. stdout is captured only for the click and
        // restored even if the click throws.
        System.setOut(new PrintStream(out, true));
        try {
            click("Wiki");
        } finally {
            System.setOut(stdout);
        }
        assertTrue(out.toString().startsWith("[link] https://"), out.toString());
        click("Close");
        assertNull(client.field_1755);
        TranslatorConfig cfg = config();
        assertFalse(cfg.firstLaunch);
        // An older lastSeenVersion makes the next join open the update notes and record "1.2".
        cfg.lastSeenVersion = "1.1";
        client.join(ME, List.of("Alex"));
        client.tick();
        assertInstanceOf(UpdateInfoScreen.class, client.field_1755);
        assertEquals("1.2", cfg.lastSeenVersion);
        click("Don't show again");
        assertNull(client.field_1755);
        // The button turns showUpdateNotes off and writes that to the file.
        assertFalse(configFile().get("showUpdateNotes").getAsBoolean());
        cfg.lastSeenVersion = "1.0";
        client.join(ME, List.of("Alex"));
        client.tick();
        // With showUpdateNotes off, an older version no longer opens the notes.
        assertNull(client.field_1755);
        // Restored in memory only, for the tests that follow.
        cfg.showUpdateNotes = true;
    }
}
