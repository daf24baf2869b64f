/*
 * Common mod entry point; its initializer is empty, leaving all setup to the client initializer.
 */
package me.valdedex.chattranslatorplus;

import net.fabricmc.api.ModInitializer;

public class ChatTranslatorPlus implements ModInitializer {

    @Override
    public void onInitialize() {
        // Nessuna logica server-side necessaria.
    }
}
