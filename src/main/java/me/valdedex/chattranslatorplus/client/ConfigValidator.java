package me.valdedex.chattranslatorplus.client;

import java.util.ArrayList;
import java.util.List;

import me.valdedex.chattranslatorplus.client.api.APIManager;
import me.valdedex.chattranslatorplus.client.api.stt.SttApiManager;
import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Validates and repairs the mod configuration on startup.
 *
 * <p>If a selected API or language is invalid or no longer available,
 * it is automatically reset to a safe fallback value. Any changes made
 * are collected and returned so the caller can show a notification to
 * the player.</p>
 */
@Environment(EnvType.CLIENT)
public class ConfigValidator {

    /**
     * Checks the current config and corrects any invalid values.
     *
     * @return a list of human-readable warning messages describing what
     *         was changed; empty if everything was already valid
     */
    public static List<String> validateAndFix() {
        // Changes the shared config in place; callers then see the fixed values without reloading.
        TranslatorConfig cfg = TranslatorConfig.get();
        List<String> warnings = new ArrayList<>();

        // API di traduzione selezionata non più disponibile?
        if (!APIManager.getAll().containsKey(cfg.selectedApi)) {
            warnings.add("API di traduzione '" + cfg.selectedApi + "' non valida, ripristinata a 'mymemory'");
            cfg.selectedApi = "mymemory";
        }

        // Motore STT selezionato non più disponibile? Vuoto non segnalato.
        if (!cfg.sttProvider.isBlank() && !SttApiManager.getAll().containsKey(cfg.sttProvider)) {
            warnings.add("Motore vocale '" + cfg.sttProvider + "' non valido, ripristinato a 'google_free'");
            cfg.sttProvider = "google_free";
        }

        // Lingua sorgente non riconosciuta? ("auto" è sempre valido)
        if (!cfg.sourceLanguage.equals("auto")
                && !LanguageList.LANGUAGES.containsKey(cfg.sourceLanguage.toLowerCase())) {
            warnings.add("Lingua sorgente '" + cfg.sourceLanguage + "' non riconosciuta, ripristinata a 'auto'");
            cfg.sourceLanguage = "auto";
        }

        // Lingua target non riconosciuta?
        if (!LanguageList.LANGUAGES.containsKey(cfg.targetLanguage.toLowerCase())) {
            warnings.add("Lingua target '" + cfg.targetLanguage + "' non riconosciuta, ripristinata a 'en'");
            cfg.targetLanguage = "en";
        }

        // Lingua target messaggi in entrata non riconosciuta?
        if (!LanguageList.LANGUAGES.containsKey(cfg.incomingTargetLang.toLowerCase())) {
            warnings.add("Lingua target messaggi in entrata '" + cfg.incomingTargetLang + "' non riconosciuta, ripristinata a 'en'");
            cfg.incomingTargetLang = "en";
        }

        // Saves only when something changed, so a valid config is never rewritten at startup.
        if (!warnings.isEmpty()) {
            TranslatorConfig.save();
        }

        // Empty list means nothing was changed.
        return warnings;
    }
}
