// Stand-in for Minecraft's DrawContext (net.minecraft.class_332): draws the GUI with Java2D into an image.
package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    private static final Font PLAIN = new Font(Font.MONOSPACED, Font.PLAIN, 9);
    private static final Font BOLD = PLAIN.deriveFont(Font.BOLD);
    /** Loaded textures by identifier; empty when the resource is missing. */
    private static final Map<class_2960, Optional<BufferedImage>> TEXTURES = new ConcurrentHashMap<>();

    private final Graphics2D g;
    private final int width, height;
    private final List<Rectangle> scissors = new ArrayList<>();

    /** Draws in GUI coordinates into the image, which is {@code scale} times the GUI size. */
    public class_332(BufferedImage image, int scale) {
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        width = image.getWidth() / scale;
        height = image.getHeight() / scale;
    }

    /** Scaled (GUI) width. */
    public int method_51421() { return width; }

    /** Fill the rectangle between the two corners with an ARGB colour. */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Draw the region (u, v, w, h) of a texture of size texW x texH at (x, y), w x h in size. */
    public void method_25290(RenderPipeline pipeline, class_2960 id, int x, int y, float u, float v,
                             int w, int h, int texW, int texH) {
        BufferedImage tex = TEXTURES.computeIfAbsent(id, class_332::load).orElse(null);
        // A missing texture is solid magenta here; Minecraft draws its magenta and black
        // checkerboard.
        if (tex == null) { method_25294(x, y, x + w, y + h, 0xFFFF00FF); return; }
        double sx = (double) tex.getWidth() / texW, sy = (double) tex.getHeight() / texH;
        g.drawImage(tex, x, y, x + w, y + h, (int) (u * sx), (int) (v * sy),
                (int) ((u + w) * sx), (int) ((v + h) * sy), null);
    }

    private static Optional<BufferedImage> load(class_2960 id) {
        String path = "assets/" + id.namespace() + "/" + id.path();
        try (InputStream in = class_332.class.getClassLoader().getResourceAsStream(path)) {
            return in == null ? Optional.empty() : Optional.ofNullable(ImageIO.read(in));
        } catch (Exception e) {
            return Optional.empty();
        }
    }

    public void method_51433(class_327 renderer, String text, int x, int y, int argb, boolean shadow) {
        if (shadow) draw(text, x + 1, y + 1, shade(argb), false, true);
        draw(text, x, y, argb, false, false);
    }

    /** Draw a Text, honouring each part's colour and bold style. */
    public void method_51439(class_327 renderer, class_2561 text, int x, int y, int argb, boolean shadow) {
        if (shadow) drawText(text, x + 1, y + 1, argb, true);
        drawText(text, x, y, argb, false);
    }

    /** Text centred on centreX, with shadow. */
    public void method_27534(class_327 renderer, class_2561 text, int centreX, int y, int argb) {
        method_51439(renderer, text, centreX - renderer.method_1727(text.getString()) / 2, y, argb, true);
    }

    /** Push a scissor rectangle (intersected with the current one). */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, Math.max(0, x2 - x1), Math.max(0, y2 - y1));
        if (!scissors.isEmpty()) r = r.intersection(scissors.get(scissors.size() - 1));
        scissors.add(r);
        g.setClip(r);
    }

    /** Pop the last scissor rectangle. */
    public void method_44380() {
        // An empty stack throws IndexOutOfBoundsException here; Minecraft throws
        // IllegalStateException.
        scissors.remove(scissors.size() - 1);
        g.setClip(scissors.isEmpty() ? null : scissors.get(scissors.size() - 1));
    }

    private void drawText(class_2561 text, int x, int y, int argb, boolean shadow) {
        int[] cx = {x};
        text.method_27658((style, s) -> {
            int c = style.color() != null ? (argb & 0xFF000000) | style.color() : argb;
            cx[0] = draw(s, cx[0], y, shadow ? shade(c) : c, style.bold(), shadow);
            return Optional.empty();
        }, class_2583.field_24360);
    }

    /** Draw a string in 6 px cells, following § colour/bold codes; returns the x after it. */
    private int draw(String s, int x, int y, int argb, boolean bold, boolean shadow) {
        int c = argb;
        boolean b = bold;
        for (int i = 0; i < s.length(); i += Character.charCount(s.codePointAt(i))) {
            if (s.charAt(i) == '§' && i + 1 < s.length()) {
                char code = Character.toLowerCase(s.charAt(++i));
                class_124 f = class_124.byCode(code);
                if (code == 'r') { c = argb; b = bold; }
                else if (code == 'l') b = true;
                else if (f != null && f.colorValue() != null) {
                    c = (argb & 0xFF000000) | f.colorValue();
                    if (shadow) c = shade(c);
                    b = false;
                }
                continue;
            }
            g.setColor(new Color(c, true));
            g.setFont(b ? BOLD : PLAIN);
            g.drawString(Character.toString(s.codePointAt(i)), x + 0.3f, y + 7f);
            // Bold adds no width here; Minecraft advances one more pixel per bold character.
            x += class_327.CHAR_W;
        }
        return x;
    }

    /** Shadow colour: a quarter of the brightness, same alpha. */
    private static int shade(int argb) {
        return (argb & 0xFF000000) | (argb & 0xFCFCFC) >> 2;
    }
}
