// Stand-in for Minecraft's controls screen (net.minecraft.class_458): lists every key binding; click one, then press a key to bind it.
package net.minecraft;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.lwjgl.glfw.GLFW;

import standin.game.Keys;

public class class_458 extends class_437 {
    private final class_437 parent;
    /** The binding waiting for a key, or null. */
    private class_304 selected;
    private final List<String> names = new ArrayList<>();

    /**
     * The options argument is ignored in this stub.
     */
    public class_458(class_437 parent, class_315 options) {
        super(class_2561.method_43470("Controls"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int y = 32;
        names.clear();
        for (class_304 k : class_304.all()) {
            names.add(translate(k.getTranslationKey()));
            String key = Keys.name(k.boundKey());
            method_37063(class_4185.method_46430(class_2561.method_43470(k == selected ? "> " + key + " <" : key),
                    b -> { selected = k; method_41843(); })
                    .method_46434(field_22789 / 2 + 20, y, 100, 16).method_46431());
            y += 20;
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 - 28, 200, 20).method_46431());
    }

    /** While a binding is selected the next key binds it (Escape unbinds). */
    @Override
    public boolean method_25404(int glfwKey) {
        if (selected == null) return super.method_25404(glfwKey);
        selected.setBoundKey(glfwKey == GLFW.GLFW_KEY_ESCAPE ? -1 : glfwKey);
        selected = null;
        method_41843();
        return true;
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        ctx.method_27534(field_22793, field_22785, field_22789 / 2, 12, 0xFFFFFFFF);
        for (int i = 0; i < names.size(); i++) {
            ctx.method_51433(field_22793, names.get(i), field_22789 / 2 - 180, 36 + i * 20, 0xFFFFFFFF, true);
        }
    }

    @Override
    public void method_25419() { field_22787.method_1507(parent); }

    /** English name from assets/<namespace>/lang/en_us.json (key "key.<namespace>.…"), else the key itself. */
    private static String translate(String key) {
        // This stub reads English only, and picks the lang file from the key's second
        // dot-separated part, whereas the game looks keys up in the merged lang files of the
        // chosen language; a key whose text sits in another namespace's file therefore shows raw
        // here but translated in the game.
        String[] parts = key.split("\\.");
        String path = "assets/" + (parts.length > 1 ? parts[1] : "minecraft") + "/lang/en_us.json";
        try (InputStream in = class_458.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return key;
            JsonObject lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            return lang.has(key) ? lang.get(key).getAsString() : key;
        } catch (Exception e) {
            return key;
        }
    }
}
