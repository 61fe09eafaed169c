// Stand-in for WorldGuard 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldguard;

// A player as WorldGuard sees it; the stand-in query does not look at members.
public class LocalPlayer {
}
