// Stands in for the Paper server API: the base of a plug-in, with its data folder, config.yml (the
// jar's copy as defaults), commands and logger.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private String name;
    private File dataFolder;
    private URL configResource;
    private Map<String, PluginCommand> commands;
    private FileConfiguration config;
    private final Logger logger = Logger.getAnonymousLogger();

    /** Called by the server that loads the plug-in, before onEnable. */
    public final void init(Server server, String name, File dataFolder, URL configResource,
                           Map<String, PluginCommand> commands) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        this.configResource = configResource;
        this.commands = commands;
        // Bukkit's plugin logger passes records to the server's logger with the name as prefix;
        // this one prints straight to standard output and leaves out the level for INFO.
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord r) {
                String level = r.getLevel() == Level.INFO ? "" : r.getLevel() + ": ";
                System.out.println("[" + name + "] " + level + r.getMessage());
                if (r.getThrown() != null) r.getThrown().printStackTrace(System.out);
            }

            @Override public void flush() {
            }

            @Override public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override public String getName() { return name; }
    public Server getServer() { return server; }
    public File getDataFolder() { return dataFolder; }
    public Logger getLogger() { return logger; }
    public PluginCommand getCommand(String command) { return commands.get(command); }

    private File configFile() { return new File(dataFolder, "config.yml"); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile());
        try (InputStream in = configResource.openStream()) {
            config.setDefaults(YamlConfiguration.load(in));
        } catch (IOException e) {
            // the jar has no config.yml: no defaults
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save config to " + configFile(), e);
        }
    }

    public void saveDefaultConfig() {
        if (configFile().exists()) return;
        dataFolder.mkdirs();
        // Bukkit's saveDefaultConfig throws IllegalArgumentException when the jar has no
        // config.yml; here the failure is only logged.
        try (InputStream in = configResource.openStream()) {
            Files.copy(in, configFile().toPath());
        } catch (IOException e) {
            logger.log(Level.SEVERE, "Could not save the default config.yml", e);
        }
    }
}
