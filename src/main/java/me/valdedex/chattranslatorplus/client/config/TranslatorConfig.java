/*
 * Holds the client settings as one shared mutable instance, read and changed through get(), and
 * persists it as pretty-printed JSON in the loader's config directory. load() first resets to
 * defaults. It then writes those defaults when no file exists, or otherwise swaps in what Gson
 * parsed. save() writes the current instance back. Both methods swallow every error, so an
 * unreadable or unparsable file silently leaves the defaults in memory.
 */
package me.valdedex.chattranslatorplus.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * The mod's settings, kept as JSON in the config directory. Fields missing from the file keep
 * their defaults.
 */
@Environment(EnvType.CLIENT)
public class TranslatorConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults so get() works before load(). Callers change this object in place, so
     * their edits reach disk only through save().
     */
    private static TranslatorConfig instance = new TranslatorConfig();

    public boolean enabled = true;
    public boolean translateIncoming = false;
    public boolean firstLaunch = true;
    public boolean showUpdateNotes = true;

    public String selectedApi = "mymemory";
    public String sourceLanguage = "auto";
    public String targetLanguage = "en";
    public String incomingTargetLang = "en";
    public String guiLanguage = "en";
    public String lastSeenVersion = "";

    public String deeplApiKey = "";
    public String geminiApiKey = "";
    public String claudeApiKey = "";
    public String openaiApiKey = "";
    public String deepseekApiKey = "";
    public String libreTranslateApiKey = "";
    public String witaiApiKey = "";
    public String deepgramApiKey = "";

    // Blank: the backends use their public instance.
    public String lingvaUrl = "";
    public String libreTranslateUrl = "";

    // Blank: the backends use their default model.
    public String geminiModel = "";
    public String claudeModel = "";
    public String openaiModel = "";
    public String deepseekModel = "";

    public String aiPrompt = "Translate the following chat message into {lang}. Reply with the translation only.";
    // Blank: Gemini uses aiPrompt.
    public String geminiPrompt = "";

    public String sttProvider = "google_free";
    // Blank: the system default microphone.
    public String sttMicrophone = "";

    public static TranslatorConfig get() {
        return instance;
    }

    public static void load() {
        // The reset comes first so that a missing, unreadable or unparsable file yields defaults
        // rather than keeping the previous values. For example, after "not json" the
        // targetLanguage goes back to "en".
        instance = new TranslatorConfig();
        try {
            Path path = path();
            if (!Files.exists(path)) {
                save();
                return;
            }
            TranslatorConfig read = GSON.fromJson(Files.readString(path), TranslatorConfig.class);
            // Gson returns null for empty input, and then the default instance stays. Gson builds
            // through the no-arg constructor, so fields absent from the JSON keep their
            // initialised values.
            if (read != null) instance = read;
        } catch (Throwable ignored) {}
    }

    public static void save() {
        try {
            // Serialises every public field, API keys included, and overwrites the whole file. A
            // failure is not reported to the caller.
            Files.writeString(path(), GSON.toJson(instance));
        } catch (Throwable ignored) {}
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("chattranslatorplus.json");
    }
}
