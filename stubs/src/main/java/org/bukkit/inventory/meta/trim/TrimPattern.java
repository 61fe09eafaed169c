// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.inventory.meta.trim;

public enum TrimPattern {
    SENTRY, DUNE, COAST, WILD, WARD, EYE, VEX, TIDE, SNOUT, RIB, SPIRE, WAYFINDER, SHAPER, SILENCE, RAISER, HOST, FLOW,
    BOLT
}
