/*
 * Drives one scripted fight against the built plug-in jar for the trim named in the first
 * argument. It copies the jar into a fresh temporary plugins folder, starts a server on that root,
 * and loads and enables every jar found there. Two players join, and the hero wears the trim. Each
 * step records how long both chat logs are, runs an action and some ticks, then prints only the
 * new chat lines and both players' bar, health and scale. The run ends by disabling the plugins,
 * and it throws if the server collected any errors.
 */
package example;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.bukkit.ChatColor;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;

import standin.StandInServer;

/**
 * Plays the server's part for one trim (tide, coast or wild): loads the built plug-in jar from a
 * plugins folder, fights until the charge is full, then uses the ultimate and each ability key.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        // The name is lower-cased, so "COAST" picks coast; a missing argument or any other name
        // falls back to tide.
        String trim = args.length > 0 ? args[0].toLowerCase() : "tide";
        TrimPattern pattern = switch (trim) {
            case "coast" -> TrimPattern.COAST;
            case "wild" -> TrimPattern.WILD;
            default -> TrimPattern.TIDE;
        };
        Path root = Files.createTempDirectory("powertrims-example");
        Path plugins = Files.createDirectories(root.resolve("plugins"));
        // The powertrims.jar system property overrides the default build output path.
        Path jar = Path.of(System.getProperty("powertrims.jar", "plugin/target/PowerTrims.jar"));
        Files.copy(jar, plugins.resolve("PowerTrims.jar"), StandardCopyOption.REPLACE_EXISTING);

        StandInServer server = StandInServer.start(root.toFile());
        // Only names ending in .jar are loaded, and all of them are loaded before the single
        // enablePlugins call.
        for (File file : plugins.toFile().listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.loadPlugin(file);
        }
        server.enablePlugins();

        Player hero = server.join("Hero");
        Player rival = server.join("Rival");
        server.wearTrim(hero, pattern);
        // The rival stands 3 blocks along +z from the hero, close enough for the melee exchanges
        // below.
        rival.teleport(hero.getLocation().add(0, 0, 3));
        server.tick(1);

        step(server, "charge", hero, rival, () -> {
            // At most 40 rounds of 10 ticks each (400 ticks), stopping early once the hero's
            // latest bar text contains "Ult Ready".
            for (int hit = 0; hit < 40 && !status(hero).contains("Ult Ready"); hit++) {
                server.attack(rival, hero, 0.25);
                server.attack(hero, rival, 0.25);
                server.tick(10);
                System.out.println("  Hero bar: " + status(hero));
            }
        });
        // Sneaking stays on for every later step, so each key press below is a sneak press.
        hero.setSneaking(true);
        step(server, "sneak + 1", hero, rival, () -> {
            server.pressHotbar(hero, 0);
            server.tick(60);
        });
        // Face the rival's chest, so aimed abilities have a target.
        hero.teleport(hero.getLocation().setDirection(rival.getLocation().add(0, 1, 0).toVector()
                .subtract(hero.getEyeLocation().toVector())));
        // Slots are 0-based, so 6, 7 and 8 are printed as keys 7, 8 and 9.
        int[] keys = {6, 7, 8};
        for (int slot : keys) {
            step(server, "sneak + " + (slot + 1), hero, rival, () -> {
                server.pressHotbar(hero, slot);
                server.tick(80);
            });
        }
        step(server, "swap hands", hero, rival, () -> {
            server.swapHands(hero);
            server.tick(40);
        });
        // Disabling runs the plug-in's end-of-form cleanup, and the print after it shows the
        // health and scale left over.
        server.disablePlugins();
        print("after disable", hero);
        if (!server.getErrors().isEmpty()) {
            throw new IllegalStateException("errors in the run: " + server.getErrors());
        }
    }

    private static String status(Player player) {
        var bar = player.getActionBarLog();
        // Only the newest action bar entry counts, with colour codes stripped; with no entry yet
        // the result is "".
        return bar.isEmpty() ? "" : ChatColor.stripColor(bar.get(bar.size() - 1));
    }

    private static void step(StandInServer server, String name, Player hero, Player rival, Runnable action) {
        // The sizes taken before the action let the subLists below print only the lines the action
        // added.
        int heroChat = hero.getChatLog().size();
        int rivalChat = rival.getChatLog().size();
        System.out.println("== " + name);
        action.run();
        for (String line : hero.getChatLog().subList(heroChat, hero.getChatLog().size())) {
            System.out.println("  Hero chat:  " + ChatColor.stripColor(line));
        }
        for (String line : rival.getChatLog().subList(rivalChat, rival.getChatLog().size())) {
            System.out.println("  Rival chat: " + ChatColor.stripColor(line));
        }
        print("Hero", hero);
        print("Rival", rival);
    }

    private static void print(String name, Player player) {
        System.out.printf("  %s: bar \"%s\", health %.1f / %.1f, scale %.2f%n", name, status(player),
                player.getHealth(), player.getAttribute(Attribute.MAX_HEALTH).getValue(),
                player.getAttribute(Attribute.SCALE).getValue());
    }
}
