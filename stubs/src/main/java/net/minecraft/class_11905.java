// Stand-in for Minecraft's CharInput (net.minecraft.class_11905): one typed character.
package net.minecraft;

public record class_11905(int codepoint, int modifiers) {}
