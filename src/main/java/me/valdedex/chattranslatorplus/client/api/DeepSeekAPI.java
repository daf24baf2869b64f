/*
 * Points the inherited OpenAI chat-completions flow at DeepSeek by overriding only the endpoint,
 * key and model hooks; request building, prompt and error handling all come from OpenAIAPI.
 */
package me.valdedex.chattranslatorplus.client.api;

import me.valdedex.chattranslatorplus.client.config.TranslatorConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * DeepSeek - same chat completions format as OpenAI, with its own endpoint, key and model.
 */
@Environment(EnvType.CLIENT)
public class DeepSeekAPI extends OpenAIAPI {
    /**
     * The display name also feeds the bracketed texts built in OpenAIAPI.translate, giving
     * "[DeepSeek: no API key]" and "[DeepSeek error]".
     */
    @Override public String getId() { return "deepseek"; }
    @Override public String getDisplayName() { return "DeepSeek"; }
    @Override public int getColor() { return 0xFF4D6BFE; }
    @Override public char getIconChar() { return 'S'; }

    @Override String url() { return "https://api.deepseek.com/chat/completions"; }
    @Override String key() { return TranslatorConfig.get().deepseekApiKey; }
    @Override String model() {
        String model = TranslatorConfig.get().deepseekModel;
        // A blank model setting falls back to "deepseek-chat".
        return model.isBlank() ? "deepseek-chat" : model;
    }
}
