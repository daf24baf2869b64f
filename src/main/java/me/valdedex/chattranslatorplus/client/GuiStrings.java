/*
 * Holds the settings GUI's text in five languages and looks strings up by key for the language
 * chosen in the config. A static block builds English first, then each other language as a copy of
 * English plus its own overrides, so any key a language leaves out shows the English text. Lookups
 * fall back in steps: an unset or unknown GUI language uses English, and a key absent from English
 * returns the key itself. The outer map's insertion order (en, it, es, fr, de) is the order
 * availableCodes lists and nextLang cycles through.
 */
package me.valdedex.chattranslatorplus.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class GuiStrings {

    /**
     * Outer key is the language code, inner map goes from string key to display text; it is
     * written only inside the static block, so after class load the table does not change.
     */
    private static final Map<String, Map<String, String>> ALL = new LinkedHashMap<>();

    static {
        // ── ENGLISH ───────────────────────────────────────────────────────────
        Map<String, String> en = new LinkedHashMap<>();
        // lang.name holds each language's name in that language, which langName returns, e.g.
        // "Deutsch" for "de".
        en.put("lang.name",          "English");
        en.put("title",              "ChatTranslatorPlus — Settings");
        en.put("sec.api",            "TRANSLATION SERVICE");
        en.put("sec.languages",      "LANGUAGES");
        en.put("sec.config",         "API CONFIGURATION");
        // The bracket syntax here is display text only; nothing in this class parses it.
        en.put("sec.tones",          "TONES  —  prefix your message with [tone_name]");
        en.put("sec.interface",      "INTERFACE");
        en.put("lbl.from",           "From:");
        en.put("lbl.to",             "To:");
        en.put("lbl.incoming",       "Incoming:");
        en.put("lbl.incoming.to",    "Translate to:");
        en.put("lbl.quick",          "Quick:");
        en.put("btn.incoming.on",    "Translate Incoming Messages  [ON]");
        en.put("btn.incoming.off",   "Translate Incoming Messages  [OFF]");
        en.put("lbl.apikey",         "API Key:");
        en.put("lbl.url",            "Instance URL:");
        en.put("lbl.model",          "Model:");
        en.put("lbl.quickmodels",    "Quick select:");
        // {lang} is shown literally to explain the prompt placeholder; get() does not substitute
        // it.
        en.put("lbl.prompt",         "Prompt  ({lang} = target language name):");
        en.put("btn.testkey",        "Test Key");
        en.put("btn.loadmodels",     "Load Models");
        en.put("lbl.availmodels",    "Available models — click to select:");
        en.put("lbl.guilang",        "GUI Language:");
        en.put("btn.save",           "Save");
        en.put("btn.close",          "Close");
        en.put("lang.title",         "Select a language");
        en.put("lang.search",        "Type to search languages…");
        en.put("lang.none",          "No language found");
        en.put("lang.auto",          "Auto-detect");
        en.put("sec.voice",          "VOICE INPUT (PUSH-TO-TALK)");
        en.put("lbl.sttprovider",    "Speech-to-text engine:");
        en.put("lbl.mic",            "Microphone:");
        en.put("lbl.mic.default",    "System default");
        en.put("lbl.sttdisclaimer.free", "Free — unofficial/community endpoint, may be unstable.");
        // Ends with a colon and a space, so text appended after it reads as the cost.
        en.put("lbl.sttdisclaimer.paid", "Paid — check your account, estimated cost: ");
        en.put("btn.opencontrols",   "Assign key in Controls…");
        en.put("sec.stats",          "STATISTICS  (this session)");
        en.put("lbl.stats.none",     "No requests yet this session.");
        // English must be stored before the others are built, because each starts as a copy of
        // this map and get() falls back to it.
        ALL.put("en", en);

        // ── ITALIANO ──────────────────────────────────────────────────────────
        Map<String, String> it = new LinkedHashMap<>(en);
        it.put("lang.name",          "Italiano");
        it.put("title",              "ChatTranslatorPlus — Impostazioni");
        it.put("sec.api",            "SERVIZIO DI TRADUZIONE");
        it.put("sec.languages",      "LINGUE");
        it.put("sec.config",         "CONFIGURAZIONE API");
        it.put("sec.tones",          "TONI  —  prefissa il messaggio con [nome_tono]");
        it.put("sec.interface",      "INTERFACCIA");
        it.put("lbl.from",           "Da:");
        it.put("lbl.to",             "A:");
        it.put("lbl.incoming",       "In entrata:");
        it.put("lbl.incoming.to",    "Traduci in:");
        it.put("lbl.quick",          "Rapido:");
        it.put("btn.incoming.on",    "Traduci messaggi in entrata  [ON]");
        it.put("btn.incoming.off",   "Traduci messaggi in entrata  [OFF]");
        it.put("lbl.apikey",         "API Key:");
        it.put("lbl.url",            "URL istanza:");
        it.put("lbl.model",          "Modello:");
        it.put("lbl.quickmodels",    "Selezione rapida:");
        it.put("lbl.prompt",         "Prompt  ({lang} = nome lingua di destinazione):");
        it.put("btn.testkey",        "Test Chiave");
        it.put("btn.loadmodels",     "Carica Modelli");
        it.put("lbl.availmodels",    "Modelli disponibili — clicca per selezionare:");
        it.put("lbl.guilang",        "Lingua GUI:");
        it.put("btn.save",           "Salva");
        it.put("btn.close",          "Chiudi");
        it.put("lang.title",         "Seleziona una lingua");
        it.put("lang.search",        "Scrivi per cercare una lingua…");
        it.put("lang.none",          "Nessuna lingua trovata");
        it.put("lang.auto",          "Rilevamento automatico");
        it.put("sec.voice",          "INPUT VOCALE (PUSH-TO-TALK)");
        it.put("lbl.sttprovider",    "Motore di trascrizione:");
        it.put("lbl.mic",            "Microfono:");
        it.put("lbl.mic.default",    "Predefinito di sistema");
        it.put("lbl.sttdisclaimer.free", "Gratis — endpoint non ufficiale/community, potrebbe essere instabile.");
        it.put("lbl.sttdisclaimer.paid", "A pagamento — verifica il tuo account, costo stimato: ");
        it.put("btn.opencontrols",   "Assegna il tasto in Controlli…");
        it.put("sec.stats",          "STATISTICHE  (questa sessione)");
        it.put("lbl.stats.none",     "Nessuna richiesta ancora in questa sessione.");
        ALL.put("it", it);

        // ── ESPAÑOL ───────────────────────────────────────────────────────────
        Map<String, String> es = new LinkedHashMap<>(en);
        // Spanish sets 27 of the 38 keys; the API key, URL, voice, microphone, disclaimer,
        // controls and statistics strings remain the copied English text.
        es.put("lang.name",          "Español");
        es.put("title",              "ChatTranslatorPlus — Configuración");
        es.put("sec.api",            "SERVICIO DE TRADUCCIÓN");
        es.put("sec.languages",      "IDIOMAS");
        es.put("sec.config",         "CONFIGURACIÓN DE API");
        es.put("sec.tones",          "TONOS  —  prefija tu mensaje con [nombre_tono]");
        es.put("sec.interface",      "INTERFAZ");
        es.put("lbl.from",           "De:");
        es.put("lbl.to",             "A:");
        es.put("lbl.incoming",       "Entrante:");
        es.put("lbl.incoming.to",    "Traducir a:");
        es.put("lbl.quick",          "Rápido:");
        es.put("btn.incoming.on",    "Traducir mensajes entrantes  [ON]");
        es.put("btn.incoming.off",   "Traducir mensajes entrantes  [OFF]");
        es.put("lbl.model",          "Modelo:");
        es.put("lbl.quickmodels",    "Selección rápida:");
        es.put("lbl.prompt",         "Prompt  ({lang} = nombre del idioma de destino):");
        es.put("btn.testkey",        "Probar clave");
        es.put("btn.loadmodels",     "Cargar modelos");
        es.put("lbl.availmodels",    "Modelos disponibles — clic para seleccionar:");
        es.put("lbl.guilang",        "Idioma de la GUI:");
        es.put("btn.save",           "Guardar");
        es.put("btn.close",          "Cerrar");
        es.put("lang.title",         "Selecciona un idioma");
        es.put("lang.search",        "Escribe para buscar un idioma…");
        es.put("lang.none",          "No se encontró ningún idioma");
        es.put("lang.auto",          "Detección automática");
        ALL.put("es", es);

        // ── FRANÇAIS ──────────────────────────────────────────────────────────
        Map<String, String> fr = new LinkedHashMap<>(en);
        // French overrides the same 27 keys as Spanish, so the same 11 stay English, e.g.
        // get("sec.voice") returns "VOICE INPUT (PUSH-TO-TALK)".
        fr.put("lang.name",          "Français");
        fr.put("title",              "ChatTranslatorPlus — Paramètres");
        fr.put("sec.api",            "SERVICE DE TRADUCTION");
        fr.put("sec.languages",      "LANGUES");
        fr.put("sec.config",         "CONFIGURATION DE L'API");
        fr.put("sec.tones",          "TONS  —  préfixez votre message avec [nom_du_ton]");
        fr.put("sec.interface",      "INTERFACE");
        // French labels keep a space before the colon, as French typography does.
        fr.put("lbl.from",           "De :");
        fr.put("lbl.to",             "Vers :");
        fr.put("lbl.incoming",       "Entrant :");
        fr.put("lbl.incoming.to",    "Traduire en :");
        fr.put("lbl.quick",          "Rapide :");
        fr.put("btn.incoming.on",    "Traduire les messages entrants  [ON]");
        fr.put("btn.incoming.off",   "Traduire les messages entrants  [OFF]");
        fr.put("lbl.model",          "Modèle :");
        fr.put("lbl.quickmodels",    "Sélection rapide :");
        fr.put("lbl.prompt",         "Prompt  ({lang} = nom de la langue cible) :");
        fr.put("btn.testkey",        "Tester la clé");
        fr.put("btn.loadmodels",     "Charger les modèles");
        fr.put("lbl.availmodels",    "Modèles disponibles — cliquez pour sélectionner :");
        fr.put("lbl.guilang",        "Langue de l'interface :");
        fr.put("btn.save",           "Enregistrer");
        fr.put("btn.close",          "Fermer");
        fr.put("lang.title",         "Sélectionnez une langue");
        fr.put("lang.search",        "Tapez pour rechercher une langue…");
        fr.put("lang.none",          "Aucune langue trouvée");
        fr.put("lang.auto",          "Détection automatique");
        ALL.put("fr", fr);

        // ── DEUTSCH ───────────────────────────────────────────────────────────
        Map<String, String> de = new LinkedHashMap<>(en);
        // German also overrides those same 27 keys, leaving the other 11 in English.
        de.put("lang.name",          "Deutsch");
        de.put("title",              "ChatTranslatorPlus — Einstellungen");
        de.put("sec.api",            "ÜBERSETZUNGSDIENST");
        de.put("sec.languages",      "SPRACHEN");
        de.put("sec.config",         "API-KONFIGURATION");
        de.put("sec.tones",          "TÖNE  —  Präfixe mit [ton_name]");
        de.put("sec.interface",      "BENUTZEROBERFLÄCHE");
        de.put("lbl.from",           "Von:");
        de.put("lbl.to",             "Nach:");
        de.put("lbl.incoming",       "Eingehend:");
        de.put("lbl.incoming.to",    "Übersetzen in:");
        de.put("lbl.quick",          "Schnell:");
        // German uses AN/AUS where the other languages show ON/OFF.
        de.put("btn.incoming.on",    "Eingehende Nachrichten übersetzen  [AN]");
        de.put("btn.incoming.off",   "Eingehende Nachrichten übersetzen  [AUS]");
        de.put("lbl.model",          "Modell:");
        de.put("lbl.quickmodels",    "Schnellauswahl:");
        de.put("lbl.prompt",         "Prompt  ({lang} = Name der Zielsprache):");
        de.put("btn.testkey",        "Schlüssel testen");
        de.put("btn.loadmodels",     "Modelle laden");
        de.put("lbl.availmodels",    "Verfügbare Modelle — klicken zum Auswählen:");
        de.put("lbl.guilang",        "Oberflächensprache:");
        de.put("btn.save",           "Speichern");
        de.put("btn.close",          "Schließen");
        de.put("lang.title",         "Sprache auswählen");
        de.put("lang.search",        "Tippen, um eine Sprache zu suchen…");
        de.put("lang.none",          "Keine Sprache gefunden");
        de.put("lang.auto",          "Automatische Erkennung");
        // Last insertion, so "de" is last in availableCodes and nextLang wraps from it back to
        // "en".
        ALL.put("de", de);
    }

    /** Returns the string for the given key in the currently selected GUI language. */
    public static String get(String key) {
        // A null or blank setting is treated as "en".
        String lang = TranslatorConfig.get().guiLanguage;
        if (lang == null || lang.isBlank()) lang = "en";
        // An unknown code such as "ja" also falls back to the English map.
        Map<String, String> map = ALL.getOrDefault(lang, ALL.get("en"));
        // Fallback chain: selected map, then English, then the key itself. With "es", "btn.save"
        // gives "Guardar", "sec.stats" gives the copied English text, and "no.such.key" returns
        // "no.such.key".
        return map.getOrDefault(key, ALL.get("en").getOrDefault(key, key));
    }

    /** Returns the display name (in its own language) for the given ISO code. */
    public static String langName(String code) {
        // Only the five codes in ALL have a name; any other code is returned unchanged, e.g.
        // langName("ja") returns "ja".
        Map<String, String> map = ALL.get(code);
        return map != null ? map.get("lang.name") : code;
    }

    /** Returns all available GUI language codes in declaration order. */
    public static List<String> availableCodes() {
        // A new list on each call, so changing it does not touch ALL; its order is en, it, es, fr,
        // de.
        return new ArrayList<>(ALL.keySet());
    }

    /** Cycles the GUI language to the next available code. */
    public static String nextLang(String current) {
        List<String> codes = availableCodes();
        int idx = codes.indexOf(current);
        // Modulo wraps the last code back to the first: "de" is index 4 and (4+1) % 5 = 0 gives
        // "en". An unknown code has index -1, so (-1+1) % 5 = 0 also gives "en".
        return codes.get((idx + 1) % codes.size());
    }
}
