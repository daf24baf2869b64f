// Stand-in for Fabric Loader's net.fabricmc.loader.api.Version (a mod's version).
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
