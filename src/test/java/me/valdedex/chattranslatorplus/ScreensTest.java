/*
 * Opens the settings screen with the backslash key before each test, then clicks, types and
 * scrolls through it as a player would, checking the config both in memory and on disk. Widgets
 * are found by label prefix, so exact button texts such as [ON]/[OFF] and the translated Save are
 * part of what is tested. close() clears the screen and resets the GUI language, because one test
 * switches it to Italian on the shared client.
 */
package me.valdedex.chattranslatorplus;

import static me.valdedex.chattranslatorplus.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;
import me.valdedex.chattranslatorplus.client.gui.LanguagePickerScreen;
import me.valdedex.chattranslatorplus.client.gui.TranslatorSettingsScreen;

import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_364;
import net.minecraft.class_408;
import net.minecraft.class_458;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class ScreensTest {
    @BeforeEach
    void openSettings() throws Exception {
        boot();
        config();
        client.method_1507(null);
        key(GLFW.GLFW_KEY_BACKSLASH);
        assertInstanceOf(TranslatorSettingsScreen.class, client.field_1755);
    }

    @AfterEach
    void close() {
        client.method_1507(null);
        TranslatorConfig.get().guiLanguage = "en";
    }

    private static class_342 firstField() {
        // Returns the first child that is a text field with field_22764 set, and fails the test if
        // none exists.
        for (class_364 c : client.field_1755.method_25396()) if (c instanceof class_342 f && f.field_22764) return f;
        throw new AssertionError("no text field");
    }

    private static void scrollToBottom() {
        // Scrolls by a large negative amount at (200, 200) to reach the end of the list.
        client.onScroll(200, 200, -100);
    }

    private static String configFile() throws Exception {
        return Files.readString(gameDir.resolve("config/chattranslatorplus.json"));
    }

    @Test
    void savedKeyPersistsAndABlankFieldKeepsIt() throws Exception {
        click("DeepL");
        // Choosing DeepL makes its key field the first one shown.
        click(firstField());
        type("my-deepl-key:fx");
        click("Save");
        assertNull(client.field_1755);
        // Save closes the screen and writes both the key and the chosen API to the file.
        assertTrue(configFile().contains("\"deeplApiKey\": \"my-deepl-key:fx\""));
        assertTrue(configFile().contains("\"selectedApi\": \"deepl\""));

        key(GLFW.GLFW_KEY_BACKSLASH);
        class_342 field = firstField();
        assertEquals("my-deepl-key:fx", field.method_1882());
        click(field);
        // 20 backspaces are more than enough to clear the 15-character key.
        for (int i = 0; i < 20; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        assertEquals("", field.method_1882());
        click("Save");
        // Saving with the key field blank keeps the stored key rather than erasing it.
        assertTrue(configFile().contains("\"deeplApiKey\": \"my-deepl-key:fx\""));
    }

    @Test
    void geminiLoadModelsAddsModelButtonsAndTonesOpenTheChat() throws Exception {
        click("Gemini");
        click(firstField());
        type("standin-gemini-key");
        click("Load Models");
        // Model buttons appear only after the model list answers, so await() ticks until one
        // exists.
        await(() -> client.field_1755.method_25396().stream()
            .anyMatch(c -> c instanceof class_339 w && w.method_25369().getString().equals("gemini-2.5-pro")));
        click("gemini-2.5-pro");
        click("Save");
        assertEquals("gemini-2.5-pro", TranslatorConfig.get().geminiModel);

        key(GLFW.GLFW_KEY_BACKSLASH);
        scrollToBottom();
        // A tone button at the bottom opens the chat field with its tag already typed.
        click("pirate");
        assertInstanceOf(class_408.class, client.field_1755);
        assertEquals("[pirate] ", firstField().method_1882());
    }

    @Test
    void incomingToggleMicrophoneAndGuiLanguageButtons() throws Exception {
        click("Translate Incoming Messages  [OFF]");
        // The toggle writes the file at once, with no Save needed.
        assertTrue(configFile().contains("\"translateIncoming\": true"));
        click("Translate Incoming Messages  [ON]");
        scrollToBottom();
        click("System default");
        // Clicking System default changes the microphone button. widget() clicks nothing here; it
        // only checks that the label now names the other microphone, which Save then stores.
        widget("Stand-in Microphone");
        // The language button moves from English to Italian, and the labels change at once, so
        // Save is now found as Salva.
        click("English  ▼");
        assertEquals("it", TranslatorConfig.get().guiLanguage);
        click("Salva");
        assertEquals("Stand-in Microphone", TranslatorConfig.get().sttMicrophone);
        assertFalse(TranslatorConfig.get().translateIncoming);
    }

    @Test
    void languagePickerSearchesScrollsAndSelects() throws Exception {
        click("Auto-detect");
        assertInstanceOf(LanguagePickerScreen.class, client.field_1755);
        type("ital");
        assertEquals("Italian", widget("Ital").method_25369().getString());
        // Four backspaces clear "ital" before the next search.
        for (int i = 0; i < 4; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        type("ja");
        widget("Japanese");
        for (int i = 0; i < 2; i++) key(GLFW.GLFW_KEY_BACKSPACE);
        class_339 first = widget("Auto-detect");
        // One scroll step down over the first entry moves Auto-detect out of the visible list, so
        // looking it up fails.
        client.onScroll(first.method_46426() + 5, first.method_46427() + 5, -1);
        assertThrows(AssertionError.class, () -> widget("Auto-detect"));
        // Filtering by "it" and clicking Italian returns to settings with it picked as source.
        // Save then stores the code "it".
        type("it");
        click("Italian");
        assertInstanceOf(TranslatorSettingsScreen.class, client.field_1755);
        click("Save");
        assertEquals("it", TranslatorConfig.get().sourceLanguage);
    }

    @Test
    void controlsBindTheToggleKeyWhichSwitchesTranslationOff() throws Exception {
        scrollToBottom();
        click("Assign key in Controls");
        assertInstanceOf(class_458.class, client.field_1755);
        // NONE is the unbound toggle key's button. The next key press, F8, binds it.
        click("NONE");
        key(GLFW.GLFW_KEY_F8);
        click("Done");
        client.method_1507(null);
        key(GLFW.GLFW_KEY_F8);
        // F8 pressed with no screen open turns translation off, saves that, and reports it in the
        // overlay. A second press turns it back on.
        assertFalse(TranslatorConfig.get().enabled);
        assertTrue(configFile().contains("\"enabled\": false"));
        assertEquals("§7ChatTranslatorPlus: §cOFF", client.field_1705.overlayMessage().getString());
        key(GLFW.GLFW_KEY_F8);
        assertTrue(TranslatorConfig.get().enabled);
    }
}
