/*
 * Holds every translation backend in a map keyed by its id, filled once when the class loads.
 * TranslationManager looks backends up here by id, and getSelected resolves the configured one.
 */
package me.valdedex.chattranslatorplus.client.api;

import java.util.LinkedHashMap;
import java.util.Map;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Registry and manager for all translation APIs.
 */
@Environment(EnvType.CLIENT)
public class APIManager {
    private static final Map<String, TranslationAPI> APIS = new LinkedHashMap<>();

    static {
        // Insertion order is kept, so MyMemory comes first and is the default in getSelected; a
        // repeated id would replace the earlier entry.
        register(new MyMemoryAPI());
        register(new GoogleTranslateAPI());
        register(new LingvaTranslateAPI());
        register(new GeminiAPI());
        register(new ClaudeAPI());
        register(new OpenAIAPI());
        register(new DeepSeekAPI());
        register(new DeepLAPI());
        register(new LibreTranslateAPI());
    }

    private static void register(TranslationAPI api) {
        APIS.put(api.getId(), api);
    }

    public static Map<String, TranslationAPI> getAll() {
        // The live map is returned, not a copy.
        return APIS;
    }

    public static TranslationAPI getSelected() {
        String id = TranslatorConfig.get().selectedApi;
        return APIS.getOrDefault(id, APIS.values().iterator().next());
    }
}
