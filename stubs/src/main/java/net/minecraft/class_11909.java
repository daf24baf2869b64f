// Stand-in for Minecraft's Click (net.minecraft.class_11909): a mouse click in GUI coordinates.
package net.minecraft;

public record class_11909(double x, double y, int button) {}
