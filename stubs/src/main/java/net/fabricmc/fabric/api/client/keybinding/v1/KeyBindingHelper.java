// Stand-in for Fabric API's KeyBindingHelper (the class_304 stand-in registers itself when constructed).
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    /**
     * Returns the binding without registering it; Fabric's helper adds it to the game's key
     * bindings.
     */
    public static class_304 registerKeyBinding(class_304 keyBinding) {
        return keyBinding;
    }
}
