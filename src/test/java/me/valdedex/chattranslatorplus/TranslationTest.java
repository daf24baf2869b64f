package me.valdedex.chattranslatorplus;

import static me.valdedex.chattranslatorplus.TestHost.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import me.valdedex.chattranslatorplus.client.TranslationManager;
import me.valdedex.chattranslatorplus.client.api.GeminiAPI;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.services.ServiceStandIn;

class TranslationTest {
    @BeforeAll
    static void start() throws Exception {
        boot();
    }

    @BeforeEach
    void clean() {
        config();
        TranslationManager.reset();
        ServiceStandIn.clearRequests();
    }

    @AfterEach
    void restore() {
        ServiceStandIn.reset();
    }

    /** Types the text as the chat field does and waits for the translation. */
    private static String translate(String text) throws InterruptedException {
        // Waiting until isPending is false means the returned value belongs to this text and not
        // to an earlier input.
        TranslationManager.onInputChanged(text);
        await(() -> !TranslationManager.isPending());
        return TranslationManager.getCurrentTranslation();
    }

    private static List<String> hosts() {
        // Only hosts are kept, in request order, so a whole retry and fallback sequence can be
        // compared with one List.of.
        return ServiceStandIn.requests().stream().map(ServiceStandIn.Request::host).toList();
    }

    @Test
    void blankCommandsAndSameLanguageSendNothing() throws Exception {
        TranslatorConfig cfg = config();
        // Blank text and a slash command both give an empty translation.
        assertEquals("", translate("   "));
        assertEquals("", translate("/tp Alex"));
        // Italian text with source language IT gives an empty translation as well.
        cfg.sourceLanguage = "IT";
        assertEquals("", translate("ciao amico"));
        // The pause lets any late request arrive before the test checks that none was made.
        Thread.sleep(400);
        assertTrue(ServiceStandIn.requests().isEmpty());
    }

    @Test
    void everyBackendTranslatesAsSelected() throws Exception {
        TranslatorConfig cfg = config();
        // The ":fx" suffix marks a DeepL free key, which is why the expected host is
        // api-free.deepl.com.
        cfg.deeplApiKey = "standin-deepl-key:fx";
        cfg.geminiApiKey = "standin-gemini-key";
        cfg.claudeApiKey = "standin-claude-key";
        cfg.openaiApiKey = "standin-openai-key";
        cfg.deepseekApiKey = "standin-deepseek-key";
        Map<String, String> hostOf = Map.of("mymemory", "api.mymemory.translated.net", "google", "translate.googleapis.com",
            "lingva", "lingva.ml", "libretranslate", "libretranslate.com", "deepl", "api-free.deepl.com",
            "gemini", "generativelanguage.googleapis.com", "claude", "api.anthropic.com", "openai", "api.openai.com",
            "deepseek", "api.deepseek.com");
        // Map.of has no fixed order, so the log is cleared on each pass and each backend's
        // requests are checked on their own.
        for (var e : hostOf.entrySet()) {
            cfg.selectedApi = e.getKey();
            ServiceStandIn.clearRequests();
            // Each input ends with the backend's name, so every backend has its own expected
            // output, and the message names the backend that failed.
            assertEquals("ciao amico mio " + e.getKey(), translate("hello friend mio " + e.getKey()), e.getKey());
            assertEquals(List.of(e.getValue()), hosts(), e.getKey());
        }
    }

    @Test
    void repeatedInputComesFromTheCacheWhichIsSaved() throws Exception {
        assertEquals("ciao gatto", translate("hello cat"));
        // The manager is reset and the log is emptied, yet the same result arrives with no
        // request, so the cache survives reset().
        TranslationManager.reset();
        ServiceStandIn.clearRequests();
        assertEquals("ciao gatto", translate("hello cat"));
        assertTrue(ServiceStandIn.requests().isEmpty());
        Path cache = gameDir.resolve("config/chattranslatorplus_cache.json");
        // The saved entry carries the default google backend, source "auto", target "it" and the
        // text.
        await(() -> { // saved 3 s after the last change
            try { return Files.readString(cache).contains("google auto it hello cat"); } catch (IOException e) { return false; }
        });
    }

    @Test
    void missingKeyFallsBackToGoogle() throws Exception {
        TranslatorConfig cfg = config();
        cfg.selectedApi = "claude";
        // An empty key counts as missing.
        cfg.claudeApiKey = "";
        assertEquals("ciao mondo", translate("hello world"));
        assertEquals(List.of("translate.googleapis.com"), hosts());
    }

    @Test
    void serviceErrorIsRetriedOnceThenFallsBack() throws Exception {
        ServiceStandIn.failHost("translate.googleapis.com");
        assertEquals("grazie amico", translate("thanks friend"));
        // Google fails twice, which is the first try and one retry. Because google is the failing
        // backend here, the fallback goes to MyMemory rather than to google.
        assertEquals(List.of("translate.googleapis.com", "translate.googleapis.com", "api.mymemory.translated.net"), hosts());
    }

    @Test
    void refusedKeyEndsInTheFallbackToo() throws Exception {
        TranslatorConfig cfg = config();
        cfg.selectedApi = "deepl";
        // A key without ":fx" goes to api.deepl.com. It is refused twice and then google answers.
        cfg.deeplApiKey = "stolen-key";
        assertEquals("sì grazie", translate("yes thanks"));
        assertEquals(List.of("api.deepl.com", "api.deepl.com", "translate.googleapis.com"), hosts());
    }

    @Test
    void tonePrefixReachesTheAiPrompt() throws Exception {
        TranslatorConfig cfg = config();
        cfg.selectedApi = "openai";
        cfg.openaiApiKey = "standin-openai-key";
        assertEquals("ciao amici", translate("hello friends"));
        ServiceStandIn.clearRequests();
        // The "[formal]" prefix is removed before translating, so the text matches the plain run
        // while the tone is recorded.
        assertEquals("ciao amici", translate("[formal] hello friends"));
        assertEquals("formal", TranslationManager.getCurrentTone());
        // The log was cleared, so request 0 is the prefixed one.
        String body = ServiceStandIn.requests().get(0).bodyText();
        assertTrue(body.contains("into Italian"), body);
        assertTrue(body.contains(TranslationManager.getToneInstruction("formal")), body);
    }

    @Test
    void geminiListsModelsForAGoodKeyOnly() throws Exception {
        // listModels returns a future, and get() blocks until it completes.
        List<String> models = GeminiAPI.listModels("standin-gemini-key").get();
        assertTrue(models.contains("gemini-2.5-flash"), models.toString());
        assertTrue(models.stream().noneMatch(m -> m.contains("embedding")), models.toString());
        // A rejected key gives an empty list rather than a failed future.
        assertEquals(List.of(), GeminiAPI.listModels("wrong-key").get());
    }
}
