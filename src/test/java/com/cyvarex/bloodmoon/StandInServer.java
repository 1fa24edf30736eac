package com.cyvarex.bloodmoon;

import java.io.File;
import java.nio.file.Path;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test starts the stand-in server, which loads the plug-in from its plugin.yml. */
abstract class StandInServer {

    @TempDir
    Path dir;
    Server server;
    BloodMoonPlugin plugin;
    World world;

    @BeforeEach
    void startServer() {
        start();
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
    }

    void start() {
        server = new Server(dir.toFile());
        plugin = (BloodMoonPlugin) server.getPlugins().get(0);
        world = server.getWorld("world");
    }

    File dataFile(String name) { return new File(dir.toFile(), "plugins/FourthNight/" + name); }

    /** Changes a setting as the menu does: in the loaded config, applied live. */
    void set(String path, Object value) {
        plugin.getConfig().set(path, value);
        plugin.applySettings();
    }

    void console(String line) { server.dispatchCommand(server.getConsoleSender(), line); }

    /** Forces a moon over "world" and runs the ticks until it has risen. */
    void startMoon() {
        console("bloodmoon start world");
        server.tick(20);
    }

    Player join(String name, double x, double y, double z) {
        Player p = server.join(name);
        p.teleport(new Location(world, x, y, z));
        return p;
    }

    Entity spawn(EntityType type, double x, double y, double z) {
        return world.spawnEntity(new Location(world, x, y, z), type, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /** Fills a box of blocks, corners included. */
    void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material m) {
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) world.getBlockAt(x, y, z).setType(m, false);
    }
}
