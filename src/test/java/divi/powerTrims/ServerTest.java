package divi.powerTrims;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.trim.TrimPattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server for each test; the plug-in is loaded from target/classes through its
 * plugin.yml, as the server loads plugins/*.jar.
 */
abstract class ServerTest {
    @TempDir
    Path root;
    StandInServer server;

    @BeforeEach
    void startServer() {
        server = StandInServer.start(root.toFile());
    }

    @AfterEach
    void noErrors() {
        assertEquals(List.of(), server.getErrors());
    }

    /** Loads and enables the plug-in; the YAML, if any, is its config.yml in the data folder. */
    void enable(String... configYaml) throws IOException {
        if (configYaml.length > 0) {
            Path folder = Files.createDirectories(root.resolve("plugins/PowerTrims"));
            Files.writeString(folder.resolve("config.yml"), String.join("\n", configYaml));
        }
        server.loadPlugin(new File("target/classes"));
        server.enablePlugins();
    }

    /** A player in a full set of armor with that trim. */
    Player wearer(String name, TrimPattern pattern) {
        Player player = server.join(name);
        server.wearTrim(player, pattern);
        return player;
    }

    /** Ten dealt hits of 10 charge fill the default cap of 100. */
    void fillCharge(Player wearer, Player foe) {
        for (int i = 0; i < 10; i++) server.attack(wearer, foe, 0.1);
        server.tick(10);
    }

    /** Sneak + the hotbar key (1 to 9). */
    boolean press(Player player, int key) {
        player.setSneaking(true);
        return server.pressHotbar(player, key - 1);
    }

    /** The last action bar text, without colors. */
    static String bar(Player player) {
        List<String> shown = player.getActionBarLog();
        return shown.isEmpty() ? "" : ChatColor.stripColor(shown.get(shown.size() - 1));
    }

    /** Every chat line, without colors. */
    static List<String> chat(Player player) {
        return player.getChatLog().stream().map(ChatColor::stripColor).toList();
    }
}
