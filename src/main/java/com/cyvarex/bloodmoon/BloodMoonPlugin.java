/*
 * Plugin entry point. It loads the config into Settings, then builds the block ledger, the
 * per-tick swarm controller and the blood moon manager, which reach each other through the
 * accessors. On disable it shuts them down in reverse dependency order.
 */
package com.cyvarex.bloodmoon;

import com.cyvarex.bloodmoon.ai.SwarmController;
import com.cyvarex.bloodmoon.gui.ConfigGuiListener;
import com.cyvarex.bloodmoon.listeners.BloodMoonListener;
import com.cyvarex.bloodmoon.listeners.RetaliationListener;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public final class BloodMoonPlugin extends JavaPlugin {

    private final Settings settings = new Settings();
    private BlockLedger ledger;
    private SwarmController swarm;
    private BloodMoonManager manager;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        settings.reload(getConfig());

        ledger = new BlockLedger(this);
        swarm = new SwarmController(this);
        // Starts after one tick and repeats every tick, unlike the manager's once-a-second loop.
        swarm.runTaskTimer(this, 1L, 1L); // per-tick steering
        manager = new BloodMoonManager(this);
        manager.start();

        getServer().getPluginManager().registerEvents(new BloodMoonListener(this), this);
        getServer().getPluginManager().registerEvents(new ConfigGuiListener(this), this);
        new RetaliationListener(this);

        PluginCommand cmd = getCommand("bloodmoon");
        if (cmd != null) {
            BloodMoonCommand exec = new BloodMoonCommand(this);
            cmd.setExecutor(exec);
            cmd.setTabCompleter(exec);
        }
        getLogger().info("Fourth Night armed. Every " + settings.intervalNights + " nights, they wake as one.");
    }

    @Override
    public void onDisable() {
        if (manager != null) manager.shutdown();
        if (swarm != null) swarm.releaseAll();   // release brains before restoring blocks
        if (ledger != null) ledger.restoreAllNow(); // restore any remaining changed blocks
    }

    /**
     * Re-reads the config file from disk before applying it.
     */
    public void reloadSettings() {
        reloadConfig();
        settings.reload(getConfig());
    }

    public void applySettings() {
        // Re-applies the already loaded configuration without reading the file, so values changed
        // in memory take effect.
        settings.reload(getConfig());
    }

    public Settings settings() { return settings; }
    public BlockLedger ledger() { return ledger; }
    public SwarmController swarm() { return swarm; }
    public BloodMoonManager manager() { return manager; }
}
