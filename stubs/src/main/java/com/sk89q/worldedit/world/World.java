// Stand-in for WorldEdit 7 (see README): only what the plug-in and its tests call.
package com.sk89q.worldedit.world;

// A WorldEdit world, here just the Bukkit world it stands for.
public record World(org.bukkit.World bukkitWorld) {
}
