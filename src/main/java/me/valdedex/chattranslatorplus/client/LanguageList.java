/*
 * Holds a fixed table of translation language codes and their English names, filled once by the
 * static block when the class is first used. Each entry is written through add into two maps, so a
 * code can be turned into a display name with langName and a display name back into a code with
 * langCode. Both lookups ignore letter case and, when nothing matches, hand back their input
 * unchanged instead of failing, so an unlisted code or name still passes through the rest of the
 * program.
 */
package me.valdedex.chattranslatorplus.client;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class LanguageList {
    /**
     * Keyed by code in the order add was called, so anything iterating this map sees the first,
     * mostly alphabetical block followed by the second block, not one sorted list. Keys are stored
     * exactly as written, all lowercase, which langName relies on when it lowercases its input
     * before the lookup.
     */
    public static final Map<String, String> LANGUAGES = new LinkedHashMap<>();
    /**
     * Reverse index from lowercased English name to code, private so it is only reached through
     * langCode; for example "chinese (simplified)" maps to "zh".
     */
    private static final Map<String, String> BY_NAME = new LinkedHashMap<>();

    static {
        // Every entry is added here, during class initialization, so both maps are complete before
        // any lookup method can run.
        add("af",      "Afrikaans");
        add("sq",      "Albanian");
        add("am",      "Amharic");
        add("ar",      "Arabic");
        add("hy",      "Armenian");
        add("az",      "Azerbaijani");
        add("eu",      "Basque");
        add("be",      "Belarusian");
        add("bn",      "Bengali");
        add("bs",      "Bosnian");
        add("bg",      "Bulgarian");
        add("ca",      "Catalan");
        add("ceb",     "Cebuano");
        add("zh",      "Chinese (Simplified)");
        // Region variants use a lowercase hyphenated code; because langName lowercases its
        // argument, "zh-TW" and "zh-tw" both resolve to "Chinese (Traditional)".
        add("zh-tw",   "Chinese (Traditional)");
        add("co",      "Corsican");
        add("hr",      "Croatian");
        add("cs",      "Czech");
        add("da",      "Danish");
        add("nl",      "Dutch");
        add("en",      "English");
        add("eo",      "Esperanto");
        add("et",      "Estonian");
        add("fi",      "Finnish");
        add("fr",      "French");
        add("fy",      "Frisian");
        add("gl",      "Galician");
        add("ka",      "Georgian");
        add("de",      "German");
        add("el",      "Greek");
        add("gu",      "Gujarati");
        add("ht",      "Haitian Creole");
        add("ha",      "Hausa");
        add("haw",     "Hawaiian");
        add("he",      "Hebrew");
        add("hi",      "Hindi");
        add("hmn",     "Hmong");
        add("hu",      "Hungarian");
        add("is",      "Icelandic");
        add("ig",      "Igbo");
        add("id",      "Indonesian");
        add("ga",      "Irish");
        add("it",      "Italian");
        add("ja",      "Japanese");
        add("jv",      "Javanese");
        add("kn",      "Kannada");
        add("kk",      "Kazakh");
        add("km",      "Khmer");
        add("rw",      "Kinyarwanda");
        add("ko",      "Korean");
        add("ku",      "Kurdish");
        add("ky",      "Kyrgyz");
        add("lo",      "Lao");
        add("la",      "Latin");
        add("lv",      "Latvian");
        add("lt",      "Lithuanian");
        add("lb",      "Luxembourgish");
        add("mk",      "Macedonian");
        add("mg",      "Malagasy");
        add("ms",      "Malay");
        add("ml",      "Malayalam");
        add("mt",      "Maltese");
        add("mi",      "Maori");
        add("mr",      "Marathi");
        add("mn",      "Mongolian");
        add("my",      "Myanmar (Burmese)");
        add("ne",      "Nepali");
        add("no",      "Norwegian");
        add("ny",      "Nyanja");
        add("or",      "Odia");
        add("ps",      "Pashto");
        add("fa",      "Persian");
        add("pl",      "Polish");
        add("pt",      "Portuguese");
        add("pa",      "Punjabi");
        add("ro",      "Romanian");
        add("ru",      "Russian");
        add("sm",      "Samoan");
        add("gd",      "Scots Gaelic");
        add("sr",      "Serbian");
        add("st",      "Sesotho");
        add("sn",      "Shona");
        add("sd",      "Sindhi");
        add("si",      "Sinhala");
        add("sk",      "Slovak");
        add("sl",      "Slovenian");
        add("so",      "Somali");
        add("es",      "Spanish");
        add("su",      "Sundanese");
        add("sw",      "Swahili");
        add("sv",      "Swedish");
        add("tl",      "Tagalog");
        add("tg",      "Tajik");
        add("ta",      "Tamil");
        add("tt",      "Tatar");
        add("te",      "Telugu");
        add("th",      "Thai");
        add("tr",      "Turkish");
        add("tk",      "Turkmen");
        add("uk",      "Ukrainian");
        add("ur",      "Urdu");
        add("ug",      "Uyghur");
        add("uz",      "Uzbek");
        add("vi",      "Vietnamese");
        add("cy",      "Welsh");
        add("xh",      "Xhosa");
        add("yi",      "Yiddish");
        add("yo",      "Yoruba");
        add("zu",      "Zulu");
        // A second, separately ordered block of codes, many of them three letters long; its
        // entries follow the first block in iteration order rather than being merged
        // alphabetically into it.
        add("ab",      "Abkhaz");
        add("ace",     "Acehnese");
        add("ach",     "Acholi");
        add("aa",      "Afar");
        add("ak",      "Akan");
        add("alz",     "Alur");
        add("as",      "Assamese");
        add("awa",     "Awadhi");
        add("ay",      "Aymara");
        add("ban",     "Balinese");
        add("bal",     "Balochi");
        add("bm",      "Bambara");
        add("bci",     "Baoulé");
        add("bem",     "Bemba");
        add("bew",     "Betawi");
        add("bho",     "Bhojpuri");
        add("bik",     "Bikol");
        add("brx",     "Bodo");
        add("br",      "Breton");
        add("bua",     "Buryat");
        add("yue",     "Cantonese");
        add("ckb",     "Central Kurdish (Sorani)");
        add("ce",      "Chechen");
        add("chm",     "Mari");
        add("cv",      "Chuvash");
        add("crh",     "Crimean Tatar");
        add("din",     "Dinka");
        add("dv",      "Divehi");
        add("doi",     "Dogri");
        add("dyu",     "Dyula");
        add("dz",      "Dzongkha");
        add("ee",      "Ewe");
        add("fo",      "Faroese");
        add("fj",      "Fijian");
        add("fon",     "Fon");
        add("fur",     "Friulian");
        add("ff",      "Fulani");
        add("gaa",     "Ga");
        add("gn",      "Guarani");
        add("cnh",     "Hakha Chin");
        add("hil",     "Hiligaynon");
        add("iba",     "Iban");
        add("ilo",     "Ilocano");
        add("iu",      "Inuktitut");
        add("kac",     "Jingpo");
        add("kl",      "Kalaallisut");
        add("gom",     "Konkani");
        add("kg",      "Kongo");
        add("kri",     "Krio");
        add("ktu",     "Kituba");
        add("lg",      "Luganda");
        add("li",      "Limburgish");
        add("ln",      "Lingala");
        add("luo",     "Luo");
        add("lus",     "Mizo");
        add("mad",     "Madurese");
        add("mai",     "Maithili");
        add("mak",     "Makassar");
        // The only code here with two hyphenated parts; it is matched as one whole key, so "mni"
        // on its own finds nothing and comes back unchanged from langName.
        add("mni-mtei","Meiteilon (Manipuri)");
        add("min",     "Minangkabau");
        add("nso",     "Sepedi");
        add("nus",     "Nuer");
        add("oc",      "Occitan");
        add("om",      "Oromo");
        add("pag",     "Pangasinan");
        add("pap",     "Papiamento");
        add("qu",      "Quechua");
        add("rom",     "Romani");
        add("sg",      "Sango");
        add("sa",      "Sanskrit");
        add("sat",     "Santali");
        add("scn",     "Sicilian");
        add("szl",     "Silesian");
        add("ss",      "Swati");
        add("ber",     "Tamazight");
        add("ty",      "Tahitian");
        add("bo",      "Tibetan");
        add("ti",      "Tigrinya");
        add("ts",      "Tsonga");
        add("tn",      "Tswana");
        add("tum",     "Tumbuka");
        add("tw",      "Twi");
        add("udm",     "Udmurt");
        add("vec",     "Venetian");
        add("war",     "Waray");
        add("wo",      "Wolof");
        add("sah",     "Yakut");
        add("za",      "Zhuang");
    }

    /**
     * Writes one entry into both maps. Calling it again with the same code replaces the name but
     * keeps the code's first position in LANGUAGES, and calling it again with the same name, in
     * any case, makes langCode return the later code.
     */
    private static void add(String code, String name) {
        LANGUAGES.put(code, name);
        BY_NAME.put(name.toLowerCase(), code);
    }

    /** Returns English language name for a code, the code itself if not found, or "Unknown" if the code is null or blank. */
    public static String langName(String code) {
        // Blank covers whitespace-only input, so "  " also yields "Unknown" instead of being
        // looked up.
        if (code == null || code.isBlank()) return "Unknown";
        // The lookup key is lowercased, but the fallback below returns the caller's original
        // string: "DE" gives "German", while "XX" gives "XX".
        String name = LANGUAGES.get(code.toLowerCase());
        return name != null ? name : code;
    }

    /** Returns the language code for a display name, or the name if not found. */
    public static String langCode(String name) {
        // The name is lowercased before lookup, so it must not be null. Examples: "GERMAN" and
        // "german" both give "de", while "Klingon" comes back as "Klingon". Since codes are stored
        // lowercase, langCode(langName(c)) gives the lowercase form of any listed code c.
        return BY_NAME.getOrDefault(name.toLowerCase(), name);
    }
}
