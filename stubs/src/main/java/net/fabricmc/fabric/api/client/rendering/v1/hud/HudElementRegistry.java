// Stand-in for Fabric API's HudElementRegistry: HUD elements in order; the client stand-in draws them.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final List<HudElement> ELEMENTS = new CopyOnWriteArrayList<>();

    private HudElementRegistry() {
    }

    /** The id only names the element; nothing here places elements relative to others. */
    public static void addLast(class_2960 id, HudElement element) {
        ELEMENTS.add(element);
    }

    /** Stand-in extra: draws every element, in the order added. */
    public static void renderAll(class_332 context, class_9779 tickCounter) {
        for (HudElement element : ELEMENTS) element.render(context, tickCounter);
    }
}
