// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.event;

/** Marks which class owns an event's handler list (see Event); handlers are kept by the server. */
public final class HandlerList {}
