// Stand-in for Mojang's blaze3d RenderPipeline: only its name, the Java2D renderer needs nothing more.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {
}
