// Stands in for the Paper server: a small in-memory server that advances only when ticked. It loads
// every plugin.yml on the class path, keeps the worlds "world" and "world_nether", the players, the
// scheduler, the listeners and the commands.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Unlike Paper, whose Server is an interface backed by the running game, this class is the server
 * itself, so each test builds one and drives it with join, quit, dispatchCommand and tick.
 */
public class Server {
    private static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final List<World> worlds;
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** Starts a server in this folder and enables the plug-ins found on the class path. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        worlds = List.of(new World(this, "world", World.Environment.NORMAL),
                new World(this, "world_nether", World.Environment.NETHER));
        loadPlugins();
        for (JavaPlugin p : plugins) {
            try {
                // Paper calls onLoad on every plug-in before any onEnable and orders the plug-ins
                // by their declared dependencies; here only onEnable runs, in the order the class
                // loader lists the plugin.yml files.
                p.onEnable();
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Error enabling " + p.getName(), t);
            }
        }
    }

    private void loadPlugins() {
        try {
            Enumeration<URL> descs = Server.class.getClassLoader().getResources("plugin.yml");
            while (descs.hasMoreElements()) {
                URL url = descs.nextElement();
                YamlConfiguration desc;
                try (InputStream in = url.openStream()) {
                    desc = YamlConfiguration.load(in);
                }
                String name = desc.getString("name");
                Map<String, PluginCommand> own = new HashMap<>();
                ConfigurationSection cs = desc.getConfigurationSection("commands");
                // Only usage and permission are read from each command entry, so aliases and
                // descriptions declared in plugin.yml are ignored here, unlike Paper.
                for (String c : cs == null ? List.<String>of() : cs.getKeys(false)) {
                    PluginCommand pc = new PluginCommand();
                    pc.setUsage(cs.getString(c + ".usage", "/" + c));
                    pc.setPermission(cs.getString(c + ".permission"));
                    own.put(c, pc);
                }
                // A later plug-in's command replaces an earlier one of the same name here, and no
                // "plugin:command" fallback label is registered, as Paper would register one.
                commands.putAll(own);
                JavaPlugin p = (JavaPlugin) Class.forName(desc.getString("main")).getDeclaredConstructor().newInstance();
                p.init(this, name, new File(folder, "plugins/" + name), new URL(url, "config.yml"), own);
                plugins.add(p);
            }
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot load plug-ins", e);
        }
    }

    public List<World> getWorlds() { return worlds; }

    public World getWorld(String name) {
        for (World w : worlds) if (w.getName().equals(name)) return w;
        return null;
    }

    public Player getPlayer(UUID id) { return players.get(id); }

    /**
     * Matches only a full name, ignoring case; Paper's getPlayer(String) also falls back to the
     * best name starting with the given text.
     */
    public Player getPlayer(String name) {
        for (Player p : players.values()) if (p.getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public ConsoleCommandSender getConsoleSender() { return console; }
    public List<JavaPlugin> getPlugins() { return plugins; }

    /** Runs a command line (without its slash) as the sender. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split("\\s+");
        PluginCommand c = commands.get(words[0].toLowerCase());
        if (c == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return false;
        }
        String[] args = new String[words.length - 1];
        System.arraycopy(words, 1, args, 0, args.length);
        return c.execute(sender, words[0], args);
    }

    /** A player connects at the overworld's spawn. */
    public Player join(String name) {
        Player p = new Player(name);
        World w = worlds.get(0);
        p.place(w, new Location(w, 0.5, 64, 0.5));
        w.addEntity(p);
        players.put(p.getUniqueId(), p);
        pluginManager.callEvent(new PlayerJoinEvent(p));
        return p;
    }

    public void quit(Player p) {
        pluginManager.callEvent(new PlayerQuitEvent(p));
        p.getWorld().removeEntity(p);
        players.remove(p.getUniqueId());
    }

    /** One tick: the scheduled tasks, then each world's clock and entities. */
    public void tick() {
        scheduler.tick();
        for (World w : worlds) w.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) tick();
    }

    /** Disables the plug-ins, last loaded first. */
    public void stop() {
        for (int i = plugins.size() - 1; i >= 0; i--) {
            try {
                plugins.get(i).onDisable();
            } catch (Throwable t) {
                LOG.log(Level.SEVERE, "Error disabling " + plugins.get(i).getName(), t);
            }
        }
        scheduler.cancelAll();
        pluginManager.clear();
    }
}
