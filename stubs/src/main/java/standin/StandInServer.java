// Stand-in for the Bukkit API (see README): the server that the example and the tests drive.
package standin;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.*;
import org.bukkit.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.*;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ArmorMeta;
import org.bukkit.inventory.meta.trim.ArmorTrim;
import org.bukkit.inventory.meta.trim.TrimMaterial;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.ScoreboardManager;

/**
 * One flat world, its players, plug-ins, events and scheduler, driven tick by tick. It plays the host's part:
 * player input fires the events a real server fires; methods return false when a plug-in cancelled the input.
 * Exceptions from tasks and handlers are printed and kept in getErrors(), not thrown (as Bukkit logs them).
 */
public final class StandInServer implements Server, PluginManager, BukkitScheduler {
    private final World world = new World("world");
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final JavaPluginLoader loader;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final List<Handler> handlers = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private final List<Throwable> errors = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;

    private StandInServer(File root) { loader = new JavaPluginLoader(this, new File(root, "plugins")); }

    /** A new server whose plug-in data folders are under root/plugins; Bukkit's static methods use it. */
    public static StandInServer start(File root) {
        StandInServer server = new StandInServer(root);
        Bukkit.setServer(server);
        return server;
    }

    // ---- plug-ins

    public JavaPlugin loadPlugin(File jarOrDir) { return load(loader.loadPlugin(jarOrDir)); }

    /** The stand-in WorldGuard; load it before the plug-ins that soft-depend on it. */
    public JavaPlugin loadWorldGuard() { return load(loader.initialize(new WorldGuardPlugin(), "WorldGuard", null, List.of())); }

    private JavaPlugin load(JavaPlugin plugin) {
        plugins.put(plugin.getName(), plugin);
        plugin.onLoad();
        return plugin;
    }

    public void enablePlugins() { plugins.values().forEach(loader::enablePlugin); }

    public void disablePlugins() {
        List<JavaPlugin> list = new ArrayList<>(plugins.values());
        for (int i = list.size() - 1; i >= 0; i--) disablePlugin(list.get(i));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        loader.disablePlugin(plugin);
        cancelTasks(plugin);
        handlers.removeIf(h -> h.plugin == plugin);
    }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    // ---- events

    private record Handler(Listener listener, Method method, EventPriority priority, boolean ignoreCancelled, Plugin plugin,
            Class<?> handlerList) {}

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) continue;
            method.setAccessible(true);
            Handler handler = new Handler(listener, method, annotation.priority(), annotation.ignoreCancelled(), plugin,
                    handlerList(method.getParameterTypes()[0]));
            int i = handlers.size();
            while (i > 0 && handlers.get(i - 1).priority.compareTo(handler.priority) > 0) i--;
            handlers.add(i, handler);
        }
    }

    /** The nearest class declaring getHandlerList(), else the class itself (see Event). */
    private static Class<?> handlerList(Class<?> type) {
        for (Class<?> c = type; c != null; c = c.getSuperclass())
            if (Arrays.stream(c.getDeclaredMethods()).anyMatch(m -> m.getName().equals("getHandlerList"))) return c;
        return type;
    }

    @Override
    public void callEvent(Event event) {
        Class<?> list = handlerList(event.getClass());
        for (Handler h : List.copyOf(handlers)) {
            if (h.handlerList != list || !h.method.getParameterTypes()[0].isInstance(event)
                    || h.ignoreCancelled && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method.invoke(h.listener, event);
            } catch (InvocationTargetException e) {
                error(e.getCause());
            } catch (IllegalAccessException e) {
                error(e);
            }
        }
    }

    private boolean fire(Event event) {
        callEvent(event);
        return !(event instanceof Cancellable c && c.isCancelled());
    }

    private void error(Throwable e) {
        e.printStackTrace();
        errors.add(e);
    }

    public List<Throwable> getErrors() { return errors; }

    // ---- scheduler

    private final class Task implements BukkitTask {
        final int id = ++lastTaskId;
        final Plugin owner;
        final Runnable runnable;
        final long period; // -1: once
        long due;
        boolean cancelled;

        Task(Plugin owner, Runnable runnable, long delay, long period) {
            this.owner = owner;
            this.runnable = runnable;
            this.period = period;
            due = currentTick + Math.max(1, delay);
            tasks.add(this);
        }

        public int getTaskId() { return id; }

        public void cancel() { cancelled = true; }
    }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return new Task(plugin, task, delay, -1); }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return new Task(plugin, task, delay, Math.max(1, period));
    }

    public void cancelTasks(Plugin plugin) { tasks.forEach(t -> t.cancelled |= t.owner == plugin); }

    /** n server ticks: due tasks in the order they are due, then entity physics, potion effects and freezing. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            currentTick++;
            List<Task> due = tasks.stream().filter(t -> t.due <= currentTick)
                    .sorted(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id)).toList();
            for (Task t : due) {
                if (t.cancelled) continue;
                if (t.period < 0) tasks.remove(t);
                else t.due = currentTick + t.period;
                try {
                    t.runnable.run();
                } catch (Throwable e) {
                    error(e);
                }
            }
            tasks.removeIf(t -> t.cancelled);
            world.getEntities().forEach(Entity::tick);
        }
    }

    // ---- world and players

    public World getWorld() { return world; }

    @Override
    public ScoreboardManager getScoreboardManager() { return scoreboardManager; }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public Collection<? extends Player> getOnlinePlayers() { return List.copyOf(players.values()); }

    @Override
    public Player getPlayer(UUID id) { return players.get(id); }

    /** A player at the world spawn, online; fires PlayerJoinEvent. */
    public Player join(String name) {
        Player player = world.addEntity(new Player(name, world.getSpawnLocation()));
        players.put(player.getUniqueId(), player);
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** Dresses the player in four diamond armor pieces that all carry the trim pattern. */
    public void wearTrim(Player player, TrimPattern pattern) {
        Material[] armor = {Material.DIAMOND_BOOTS, Material.DIAMOND_LEGGINGS, Material.DIAMOND_CHESTPLATE, Material.DIAMOND_HELMET};
        ItemStack[] pieces = new ItemStack[4];
        for (int i = 0; i < 4; i++) {
            pieces[i] = new ItemStack(armor[i]);
            ArmorMeta meta = (ArmorMeta) pieces[i].getItemMeta();
            meta.setTrim(new ArmorTrim(TrimMaterial.DIAMOND, pattern));
            pieces[i].setItemMeta(meta);
        }
        player.getInventory().setArmorContents(pieces);
    }

    /** Fires PlayerQuitEvent; then the player is offline and no longer valid. */
    public void quit(Player player) {
        callEvent(new PlayerQuitEvent(player));
        players.remove(player.getUniqueId());
        player.remove();
    }

    public void respawn(Player player) { player.spigot().respawn(); }

    public <T extends Entity> T spawn(Location location, Class<T> type) { return world.spawn(location, type); }

    /** PlayerItemHeldEvent; unless cancelled the held slot changes. */
    public boolean pressHotbar(Player player, int slot) {
        if (!fire(new PlayerItemHeldEvent(player, player.getInventory().getHeldItemSlot(), slot))) return false;
        player.getInventory().setHeldItemSlot(slot);
        return true;
    }

    public boolean swapHands(Player player) { return fire(new PlayerSwapHandItemsEvent(player)); }

    /** PlayerMoveEvent; unless cancelled the player is placed where the event's getTo() says. */
    public boolean move(Player player, Location to) { return player.teleport(to, null); }

    public boolean interact(Player player) { return fire(new PlayerInteractEvent(player)); }

    public boolean interactEntity(Player player, Entity entity) { return fire(new PlayerInteractEntityEvent(player, entity)); }

    public boolean dropItem(Player player) { return fire(new PlayerDropItemEvent(player)); }

    public boolean clickInventory(Player player) { return fire(new InventoryClickEvent(player)); }

    /** ProjectileLaunchEvent for a pearl the player threw; unless cancelled it lands at once: teleport cause ENDER_PEARL. */
    public boolean throwPearl(Player player, Location to) {
        EnderPearl pearl = world.spawn(player.getEyeLocation(), EnderPearl.class, p -> p.setShooter(player));
        boolean launched = fire(new ProjectileLaunchEvent(pearl));
        pearl.remove();
        return launched && player.teleport(to, TeleportCause.ENDER_PEARL);
    }

    /** PlayerItemConsumeEvent for a chorus fruit; unless cancelled teleport cause CHORUS_FRUIT. */
    public boolean eatChorusFruit(Player player, Location to) {
        return fire(new PlayerItemConsumeEvent(player, new ItemStack(Material.CHORUS_FRUIT)))
                && player.teleport(to, TeleportCause.CHORUS_FRUIT);
    }

    public void attack(LivingEntity attacker, LivingEntity victim, double damage) { victim.damage(damage, attacker); }

    /** An arrow shot by the shooter hits the victim. */
    public void shoot(LivingEntity shooter, LivingEntity victim, double damage) {
        Arrow arrow = world.spawn(shooter.getEyeLocation(), Arrow.class, a -> a.setShooter(shooter));
        victim.damage(damage, arrow);
        arrow.remove();
    }
}
