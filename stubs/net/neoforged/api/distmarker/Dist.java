// Stand-in for NeoForge 21.1's Dist: the two sides a mod can run on.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
