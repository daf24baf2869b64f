// Stand-in for the outside services' endpoints: each answers in its service's own request/response format.
package standin.services;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.services.ServiceStandIn.Request;

/**
 * Picks a handler by host plus path and answers in that service's own JSON shape, with a 404 for
 * anything else; keys are only compared with the fixed values in keys.properties. Unlike the real
 * services, translation is a word-by-word lookup in a small table, chat models generate nothing,
 * and speech recognition yields only a count of voiced stretches such as "two words" instead of
 * the spoken text.
 */
final class Services {
    record Reply(int status, String body) {}

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Properties KEYS = new Properties();
    private static final Reply NOT_FOUND = new Reply(404, "{\"error\":{\"code\":404,\"message\":\"Not Found\"}}");
    private static final Reply OPENAI_BAD_KEY = new Reply(401,
        "{\"error\":{\"message\":\"Incorrect API key provided.\",\"type\":\"invalid_request_error\",\"code\":\"invalid_api_key\"}}");
    private static final Reply GEMINI_BAD_KEY = new Reply(400, "{\"error\":{\"code\":400,\"message\":\"API key not valid. Please pass a valid API key.\","
        + "\"status\":\"INVALID_ARGUMENT\",\"details\":[{\"@type\":\"type.googleapis.com/google.rpc.ErrorInfo\",\"reason\":\"API_KEY_INVALID\",\"domain\":\"googleapis.com\"}]}}");
    // Gemini's model catalogue (the service's own data).
    private static final List<Object> GEMINI_MODELS = List.of(
        Map.of("name", "models/gemini-2.5-flash", "displayName", "Gemini 2.5 Flash", "supportedGenerationMethods", List.of("generateContent", "countTokens")),
        Map.of("name", "models/gemini-2.5-pro", "displayName", "Gemini 2.5 Pro", "supportedGenerationMethods", List.of("generateContent", "countTokens")),
        Map.of("name", "models/gemini-2.0-flash", "displayName", "Gemini 2.0 Flash", "supportedGenerationMethods", List.of("generateContent", "countTokens")),
        Map.of("name", "models/text-embedding-004", "displayName", "Text Embedding 004", "supportedGenerationMethods", List.of("embedContent")));

    static {
        try (InputStream in = Services.class.getResourceAsStream("/standin/services/keys.properties")) {
            KEYS.load(in);
        } catch (Exception e) {
            throw new IllegalStateException("cannot read keys.properties", e);
        }
    }

    private Services() {}

    static Reply answer(Request r) {
        String at = r.host() + r.path();
        if (at.startsWith("lingva.ml/api/v1/")) return lingva(r);
        if (at.startsWith("generativelanguage.googleapis.com/v1beta/models/") && at.endsWith(":generateContent")) return gemini(r);
        return switch (at) {
            case "translate.googleapis.com/translate_a/single" -> google(r);
            case "api.mymemory.translated.net/get" -> myMemory(r);
            case "libretranslate.com/translate" -> libre(r);
            case "api-free.deepl.com/v2/translate", "api.deepl.com/v2/translate" -> deepl(r);
            case "generativelanguage.googleapis.com/v1beta/models" -> ok("gemini", geminiKey(r)) ? json(Map.of("models", GEMINI_MODELS)) : GEMINI_BAD_KEY;
            case "api.anthropic.com/v1/messages" -> claude(r);
            case "api.openai.com/v1/chat/completions" -> chat(r, "openai");
            case "api.deepseek.com/chat/completions" -> chat(r, "deepseek");
            case "api.openai.com/v1/audio/transcriptions" -> whisper(r);
            case "www.google.com/speech-api/v2/recognize" -> googleSpeech(r);
            case "api.wit.ai/speech" -> wit(r);
            case "api.deepgram.com/v1/listen" -> deepgram(r);
            default -> NOT_FOUND;
        };
    }

    // --- translation ---

    private static Reply google(Request r) {
        Map<String, String> q = params(r);
        String text = q.getOrDefault("q", "");
        String src = Words.lang(q.get("sl")) >= 0 ? q.get("sl") : Words.detect(text);
        return json(Arrays.asList(List.of(Arrays.asList(Words.translate(text, src, q.get("tl")), text, null, null, 10)), null, src));
    }

    private static Reply myMemory(Request r) {
        Map<String, String> q = params(r);
        String[] pair = q.getOrDefault("langpair", "|").split("\\|", 2);
        String out = Words.translate(q.getOrDefault("q", ""), pair[0], pair.length > 1 ? pair[1] : null);
        return json(Map.of("responseData", Map.of("translatedText", out, "match", 1), "responseStatus", 200));
    }

    private static Reply lingva(Request r) {
        // /api/v1/SOURCE/TARGET/TEXT, the text percent-encoded as one path segment.
        String[] p = r.path().substring("/api/v1/".length()).split("/", 3);
        if (p.length < 3) return NOT_FOUND;
        return json(Map.of("translation", Words.translate(ServiceStandIn.decode(p[2]), p[0], p[1])));
    }

    private static Reply libre(Request r) {
        JsonObject b = body(r);
        String key = str(b, "api_key");
        if (key != null && !ok("libretranslate", key)) return new Reply(403, "{\"error\":\"Invalid API key\"}");
        return json(Map.of("translatedText", Words.translate(str(b, "q"), str(b, "source"), str(b, "target"))));
    }

    private static Reply deepl(Request r) {
        String key = auth(r, "DeepL-Auth-Key");
        if (!ok("deepl", key)) return new Reply(403, "{\"message\":\"Forbidden\"}");
        if (r.host().equals("api.deepl.com") && key.endsWith(":fx")) {
            return new Reply(403, "{\"message\":\"Wrong endpoint. Use https://api-free.deepl.com\"}");
        }
        JsonObject b = body(r);
        String src = str(b, "source_lang");
        List<Object> out = new ArrayList<>();
        for (JsonElement t : b.getAsJsonArray("text")) {
            String from = Words.lang(src) >= 0 ? src : Words.detect(t.getAsString());
            out.add(Map.of("detected_source_language", from.toUpperCase(Locale.ROOT),
                "text", Words.translate(t.getAsString(), from, str(b, "target_lang"))));
        }
        return json(Map.of("translations", out));
    }

    // --- chat models: the target language is named in the system prompt ---

    private static Reply gemini(Request r) {
        if (!ok("gemini", geminiKey(r))) return GEMINI_BAD_KEY;
        JsonObject b = body(r);
        JsonObject sys = b.has("system_instruction") ? b.getAsJsonObject("system_instruction") : b.getAsJsonObject("systemInstruction");
        JsonArray contents = b.getAsJsonArray("contents");
        StringBuilder text = new StringBuilder();
        String answer = null;
        for (JsonElement e : contents.get(contents.size() - 1).getAsJsonObject().getAsJsonArray("parts")) {
            JsonObject part = e.getAsJsonObject();
            JsonObject audio = part.has("inline_data") ? part.getAsJsonObject("inline_data") : part.getAsJsonObject("inlineData");
            if (audio != null) answer = Speech.fromWav(Base64.getDecoder().decode(audio.get("data").getAsString()));
            else if (part.has("text")) text.append(str(part, "text"));
        }
        // Unlike Gemini, no model runs here: the request's text parts are translated word by word
        // into the language whose English name comes first in the system instruction, and any
        // inline audio part instead gives the word-count transcript.
        if (answer == null) answer = Words.translate(text.toString(), null, Words.langInPrompt(sys == null ? null : text(sys.get("parts"))));
        return json(Map.of("candidates", List.of(Map.of(
            "content", Map.of("role", "model", "parts", List.of(Map.of("text", answer))), "finishReason", "STOP"))));
    }

    private static Reply claude(Request r) {
        if (!ok("claude", r.headers().get("x-api-key"))) {
            return new Reply(401, "{\"type\":\"error\",\"error\":{\"type\":\"authentication_error\",\"message\":\"invalid x-api-key\"}}");
        }
        JsonObject b = body(r);
        JsonArray messages = b.getAsJsonArray("messages");
        String text = text(messages.get(messages.size() - 1).getAsJsonObject().get("content"));
        String out = Words.translate(text, null, Words.langInPrompt(text(b.get("system"))));
        return json(Map.of("type", "message", "role", "assistant",
            "content", List.of(Map.of("type", "text", "text", out)), "stop_reason", "end_turn"));
    }

    /** OpenAI chat completions; DeepSeek uses the same format. */
    private static Reply chat(Request r, String service) {
        if (!ok(service, auth(r, "Bearer"))) return OPENAI_BAD_KEY;
        String prompt = null, text = "";
        for (JsonElement e : body(r).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ("system".equals(str(m, "role"))) prompt = text(m.get("content"));
            else if ("user".equals(str(m, "role"))) text = text(m.get("content"));
        }
        // Unlike OpenAI and DeepSeek, the model and any sampling settings in the body are ignored.
        // The reply is only the last user message, translated into the language named first in the
        // system prompt, or into English if no known language is named.
        Map<String, Object> message = Map.of("role", "assistant", "content", Words.translate(text, null, Words.langInPrompt(prompt)));
        return json(Map.of("object", "chat.completion", "choices", List.of(Map.of("index", 0, "message", message, "finish_reason", "stop"))));
    }

    // --- speech ---

    private static Reply googleSpeech(Request r) {
        Matcher m = Pattern.compile("rate=(\\d+)").matcher(r.headers().getOrDefault("content-type", ""));
        int rate = m.find() ? Integer.parseInt(m.group(1)) : 16000;
        // Unlike Google's recogniser, the audio is not understood: 20 ms frames are measured for
        // loudness, and the transcript is only the number of voiced stretches spelled out as
        // words, or an empty result when there are none.
        String t = Speech.fromPcm(ByteBuffer.wrap(r.body()).order(ByteOrder.LITTLE_ENDIAN), rate, 1);
        String out = "{\"result\":[]}\n";
        if (!t.isEmpty()) {
            out += GSON.toJson(Map.of("result", List.of(Map.of("alternative", List.of(Map.of("transcript", t, "confidence", 0.9)), "final", true)),
                "result_index", 0)) + "\n";
        }
        return new Reply(200, out);
    }

    private static Reply wit(Request r) {
        if (!ok("witai", auth(r, "Bearer"))) return new Reply(401, "{\"error\":\"Bad auth, check token/params\",\"code\":\"no-auth\"}");
        String t = Speech.fromWav(r.body());
        // Streamed: a partial transcription, then the final one.
        return new Reply(200, GSON.toJson(Map.of("text", t)) + "\r\n" + GSON.toJson(Map.of("text", t, "is_final", true)) + "\r\n");
    }

    private static Reply whisper(Request r) {
        if (!ok("openai", auth(r, "Bearer"))) return OPENAI_BAD_KEY;
        // multipart/form-data: bytes are read as ISO-8859-1 characters so they map back one to one.
        String boundary = "--" + r.headers().getOrDefault("content-type", "").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(r.body(), StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h >= 0 && part.substring(0, h).contains("name=\"file\"")) {
                byte[] wav = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                return json(Map.of("text", Speech.fromWav(wav)));
            }
        }
        return new Reply(400, "{\"error\":{\"message\":\"'file' is a required property\",\"type\":\"invalid_request_error\"}}");
    }

    private static Reply deepgram(Request r) {
        if (!ok("deepgram", auth(r, "Token"))) return new Reply(401, "{\"err_code\":\"INVALID_AUTH\",\"err_msg\":\"Invalid credentials.\"}");
        Map<String, Object> alt = Map.of("transcript", Speech.fromWav(r.body()), "confidence", 0.9);
        return json(Map.of("results", Map.of("channels", List.of(Map.of("alternatives", List.of(alt))))));
    }

    // --- helpers ---

    private static Reply json(Object o) {
        return new Reply(200, GSON.toJson(o));
    }

    private static boolean ok(String service, String key) {
        return key != null && key.equals(KEYS.getProperty(service));
    }

    /** The credentials after "SCHEME " in the Authorization header, or null. */
    private static String auth(Request r, String scheme) {
        String h = r.headers().get("authorization");
        return h != null && h.startsWith(scheme + " ") ? h.substring(scheme.length() + 1).trim() : null;
    }

    private static String geminiKey(Request r) {
        String k = r.headers().get("x-goog-api-key");
        return k != null ? k : params(r).get("key");
    }

    private static Map<String, String> params(Request r) {
        Map<String, String> m = new HashMap<>();
        if (r.query() == null) return m;
        for (String kv : r.query().split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static JsonObject body(Request r) {
        return JsonParser.parseString(r.bodyText()).getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** Text of a string, or of an array of parts/blocks each with a "text" member. */
    private static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive()) return e.getAsString();
        StringBuilder sb = new StringBuilder();
        for (JsonElement p : e.getAsJsonArray()) sb.append(p.isJsonObject() && p.getAsJsonObject().has("text") ? str(p.getAsJsonObject(), "text") : "");
        return sb.toString();
    }
}
