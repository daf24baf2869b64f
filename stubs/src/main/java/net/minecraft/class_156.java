// Stand-in for Minecraft's Util (net.minecraft.class_156): the operating system, which opens links.
package net.minecraft;

import java.net.URI;

public final class class_156 {
    private static final class_158 OS = new class_158();

    private class_156() {}

    /** getOperatingSystem() */
    public static class_158 method_668() {
        return OS;
    }

    /** OperatingSystem. */
    public static final class class_158 {
        private class_158() {}

        /** open(URI): there is no browser here, so the link is printed. */
        public void method_673(URI uri) {
            System.out.println("[link] " + uri);
        }
    }
}
