// Stand-in for Minecraft's ClickEvent (net.minecraft.class_2558): what clicking a text does.
package net.minecraft;

public record class_2558(String action, String value) {
}
