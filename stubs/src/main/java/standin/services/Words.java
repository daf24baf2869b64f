// Stand-in for the translation services' language work: word-by-word translation with a small table (words.txt).
package standin.services;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Words {
    static final String[] CODES = {"en", "it", "de", "es", "fr", "ru", "el"};
    static final String[] NAMES = {"English", "Italian", "German", "Spanish", "French", "Russian", "Greek"};
    // A word: letters, optionally joined by apostrophes (aujourd'hui); everything else stays as it is.
    private static final Pattern WORD = Pattern.compile("\\p{L}+(?:'\\p{L}+)*");
    private static final List<String[]> CONCEPTS = new ArrayList<>();
    // Per language: lower-case word -> concept index.
    private static final List<Map<String, Integer>> INDEX = new ArrayList<>();

    static {
        for (int l = 0; l < CODES.length; l++) INDEX.add(new HashMap<>());
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                Words.class.getResourceAsStream("/standin/services/words.txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                String[] w = line.replace('_', ' ').split("\t");
                for (int l = 0; l < CODES.length; l++) INDEX.get(l).putIfAbsent(w[l].toLowerCase(Locale.ROOT), CONCEPTS.size());
                CONCEPTS.add(w);
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read the word table", e);
        }
    }

    private Words() {}

    /** Index in CODES of a language code such as "it", "DE" or "en-US"; -1 for auto or unknown. */
    static int lang(String code) {
        if (code == null) return -1;
        String c = code.toLowerCase(Locale.ROOT).split("[-_]")[0];
        for (int l = 0; l < CODES.length; l++) if (CODES[l].equals(c)) return l;
        return -1;
    }

    /** The language with most table hits (ties: earlier in CODES; no hits: en). */
    static String detect(String text) {
        int[] hits = new int[CODES.length];
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            String w = m.group().toLowerCase(Locale.ROOT);
            for (int l = 0; l < CODES.length; l++) if (INDEX.get(l).containsKey(w)) hits[l]++;
        }
        int best = 0;
        for (int l = 1; l < CODES.length; l++) if (hits[l] > hits[best]) best = l;
        return CODES[best];
    }

    /** Translates word by word; source null/auto means any language (the detected one first). */
    static String translate(String text, String source, String target) {
        int src = lang(source) >= 0 ? lang(source) : lang(detect(text));
        int tgt = lang(target);
        // An unknown or missing target gives the text back unchanged, whereas DeepL answers an
        // unsupported target_lang with an error.
        if (tgt < 0) return text;
        Matcher m = WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String w = m.group();
            String lw = w.toLowerCase(Locale.ROOT);
            int l = src;
            Integer c = INDEX.get(l).get(lw);
            for (int k = 0; c == null && k < CODES.length; k++) {
                c = INDEX.get(k).get(lw);
                l = k;
            }
            String r = c == null ? w : CONCEPTS.get(c)[tgt];
            // A capital kept from the text (sentence start), not one the word always has (German nouns, "I").
            if (c != null && Character.isUpperCase(w.charAt(0)) && !Character.isUpperCase(CONCEPTS.get(c)[l].charAt(0))) {
                r = Character.toUpperCase(r.charAt(0)) + r.substring(1);
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        return m.appendTail(out).toString();
    }

    /** Code of the language whose English name comes first in a prompt (en when none). */
    static String langInPrompt(String prompt) {
        int best = 0, at = Integer.MAX_VALUE;
        for (int l = 0; l < NAMES.length; l++) {
            int i = prompt == null ? -1 : prompt.indexOf(NAMES[l]);
            if (i >= 0 && i < at) { at = i; best = l; }
        }
        return CODES[best];
    }
}
