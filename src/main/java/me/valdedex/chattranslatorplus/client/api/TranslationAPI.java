package me.valdedex.chattranslatorplus.client.api;

import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Interface for all translation API backends.
 */
@Environment(EnvType.CLIENT)
public interface TranslationAPI {

    /** Unique ID used to select/store this API. */
    String getId();

    /** Human-readable name shown in the UI. */
    String getDisplayName();

    /** Whether this API requires an API key to function. */
    boolean requiresApiKey();

    /**
     * Translate text asynchronously.
     */
    CompletableFuture<String> translate(String text, String sourceLang, String targetLang);

    /**
     * Color for the API indicator icon in the UI (ARGB).
     */
    default int getColor() { return 0xFF7799AA; }

    /**
     * Single character icon for the API indicator.
     */
    default char getIconChar() { return '?'; }
}
