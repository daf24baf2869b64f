package me.valdedex.chattranslatorplus.client.gui;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

/**
 * "What's New" content shown on the update notes screen.
 */
@Environment(EnvType.CLIENT)
public class Changelog {

    /**
     * The version these notes describe; the welcome and update screens show it in their titles.
     */
    public static final String VERSION = "1.2";

    /**
     * UpdateInfoScreen sizes its panel from this list's length, so adding lines grows that screen.
     */
    public static final List<class_2561> WHATS_NEW = List.of(
        dim("- Voice input (push-to-talk): hold a key, speak, and your words are"),
        dim("  transcribed straight into the chat field, ready to be translated."),
        dim("- 5 speech-to-text engines with automatic fallback: Google (free),"),
        dim("  Wit.ai (free), Gemini, OpenAI Whisper, Deepgram."),
        dim("- Free engines are unofficial/community-supported; paid ones show an"),
        dim("  estimated cost per minute before you pick them."),
        dim("- Pick your microphone and assign the Push-to-Talk key from the new"),
        dim("  VOICE INPUT section in settings (\\)."));

    private static class_2561 dim(String s) {
        // Every line gets the same grey 0xBBBBBB style.
        return class_2561.method_43470(s).method_10862(class_2583.field_24360.method_36139(0xBBBBBB));
    }
}
