/*
 * Checks the plugin's lifecycle: enabling writes config.yml and the command, disabling puts ledger
 * blocks back, a live moon is saved to schedule.yml and resumed on restart, commands answer ops
 * and the console and refuse other players, and reload rereads the file from disk. Server restarts
 * happen inside tests through server.stop() and start(). The shared last() helper returns a
 * player's newest chat message and is also used by ConfigMenuTest.
 */
package com.cyvarex.bloodmoon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

/** Jobs 1, 3, 17 and 19: enable and disable, resuming after a restart, the command, reload. */
class LifecycleTest extends StandInServer {

    @Test
    void enableWritesConfigBindsCommandAndDisablePutsBlocksBack() throws Exception {
        assertTrue(dataFile("config.yml").exists());
        assertEquals(4, plugin.settings().intervalNights);
        assertNotNull(plugin.manager());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            server.stop();
            start();
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("Fourth Night armed. Every 4 nights, they wake as one."));

        set("restore-blocks-at-dawn", true);
        startMoon();
        // The block is recorded before it is changed, since the ledger keeps the data it sees at
        // record time; stopping the server must put the grass back.
        plugin.ledger().record(world.getBlockAt(3, 63, 3));
        world.getBlockAt(3, 63, 3).setType(Material.AIR, true);
        server.stop();
        server = null;
        assertEquals(Material.GRASS_BLOCK, world.getBlockAt(3, 63, 3).getType());
    }

    @Test
    void aLiveMoonResumesAfterARestartOnlyWhileItIsStillNight() {
        Player p = server.join("Alex");
        startMoon();
        server.stop();
        assertEquals(List.of(world.getUID().toString()),
                YamlConfiguration.loadConfiguration(dataFile("schedule.yml")).getStringList("active"));

        start();
        world.setTime(14000);
        p = server.join("Alex");
        server.tick(20);
        assertTrue(plugin.manager().isActive(world));
        assertEquals(1, p.bossBars().size());
        assertTrue(p.titles().isEmpty(), "a resumed moon is not announced again");
        server.stop();

        // The third start sets no time, and the moon must not resume, with the saved active list
        // left empty.
        start();
        server.tick(20);
        assertFalse(plugin.manager().isActive(world));
        assertTrue(YamlConfiguration.loadConfiguration(dataFile("schedule.yml")).getStringList("active").isEmpty());
    }

    @Test
    void commandsAnswerOpsAndConsoleAndRefuseOthers() {
        Player op = server.join("Op");
        op.setOp(true);
        Player guest = server.join("Guest");

        op.performCommand("bloodmoon start");
        server.tick(20);
        assertTrue(plugin.manager().isActive(world));
        op.performCommand("bloodmoon start world");
        assertTrue(last(op).contains("already up"));
        op.performCommand("bloodmoon status");
        assertTrue(last(op).startsWith("world: a blood moon is up, next in 4 night(s);"));
        console("bloodmoon stop world");
        assertFalse(plugin.manager().isActive(world));
        op.performCommand("bloodmoon stop");
        assertTrue(last(op).contains("No blood moon"));

        op.performCommand("bloodmoon dance");
        assertTrue(op.messages().get(op.messages().size() - 2).contains("Unknown subcommand: dance"));
        assertTrue(last(op).startsWith("Usage: /bloodmoon"));
        op.performCommand("bloodmoon status nowhere");
        assertTrue(op.messages().get(op.messages().size() - 2).contains("Unknown world: nowhere"));
        op.performCommand("bloodmoon start world_nether");
        assertEquals("Blood moons rise only in overworlds: world_nether.", op.messages().get(op.messages().size() - 2));
        guest.performCommand("bloodmoon status");
        assertTrue(last(guest).contains("do not have permission"));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try {
            // The console's refusal goes to standard output, so it is captured the same way as the
            // enable message.
            console("bloodmoon wave");
        } finally {
            System.setOut(old);
        }
        assertTrue(out.toString().contains("Only players can use /bloodmoon wave."));

        var cmd = plugin.getCommand("bloodmoon");
        // Completion of "st" is sorted before comparing, since its order follows the subcommand
        // list rather than the alphabet.
        assertEquals(List.of("start", "status", "stop"), cmd.tabComplete(op, "bloodmoon", new String[] {"st"}).stream().sorted().toList());
        assertEquals(List.of("world"), cmd.tabComplete(op, "bloodmoon", new String[] {"stop", "w"}));
        assertTrue(cmd.tabComplete(op, "bloodmoon", new String[] {"wave", ""}).isEmpty());
    }

    @Test
    void reloadReadsTheConfigFromDisk() throws Exception {
        Player op = server.join("Op");
        op.setOp(true);
        String yml = Files.readString(dataFile("config.yml").toPath());
        Files.writeString(dataFile("config.yml").toPath(), yml.replace("interval-nights: 4", "interval-nights: 7"));
        assertEquals(4, plugin.settings().intervalNights);
        op.performCommand("bloodmoon reload");
        assertEquals(7, plugin.settings().intervalNights);
        assertEquals("Fourth Night config reloaded.", last(op));
    }

    /**
     * The newest chat message the player received.
     */
    static String last(Player p) { return p.messages().get(p.messages().size() - 1); }
}
