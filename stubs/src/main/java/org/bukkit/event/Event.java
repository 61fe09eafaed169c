// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event;

/**
 * Handlers of an event's class and its superclasses receive it, except across handler lists: like Bukkit,
 * the list is owned by the nearest class declaring a static getHandlerList() (here: the class itself when none does).
 */
public abstract class Event {
}
