/*
 * Parses /bloodmoon arguments into one of six subcommands and routes each to the plugin: wave and
 * config need a player sender, reload rereads the settings, and start, stop and status first
 * resolve a world and refuse any that is not an overworld. Every path, errors included, returns
 * true, and each error sends a red message followed by a usage line. Tab completion offers
 * matching subcommands for the first argument, and matching overworld names for the second
 * argument of the three world subcommands.
 */
package com.cyvarex.bloodmoon;

import com.cyvarex.bloodmoon.gui.ConfigGui;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /bloodmoon start|stop|status [world], wave, reload and config. Each subcommand calls the public
 * method that stands for it.
 */
public final class BloodMoonCommand implements CommandExecutor, TabCompleter {

    /**
     * The order here is the order shown in the usage line and in tab completion.
     */
    private static final List<String> SUBCOMMANDS = List.of("start", "stop", "status", "wave", "reload", "config");
    /** The subcommands that take a world name. */
    private static final List<String> WORLD_SUBCOMMANDS = List.of("start", "stop", "status");

    private final BloodMoonPlugin plugin;

    public BloodMoonCommand(BloodMoonPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Lower-casing makes subcommands case-insensitive; with no arguments sub matches none of
        // the list, so the missing-subcommand message is chosen below.
        String sub = args.length == 0 ? "" : args[0].toLowerCase();
        if (!SUBCOMMANDS.contains(sub)) {
            // The raw first argument is echoed, so "/bloodmoon Dance" is reported as "Dance"
            // rather than "dance".
            return error(sender, args.length == 0 ? "Missing subcommand." : "Unknown subcommand: " + args[0], label);
        }
        switch (sub) {
            case "wave", "config" -> {
                // Console and command blocks get only this red line, with no usage line, because
                // the sender type is the problem, not the syntax.
                if (!(sender instanceof Player p)) {
                    sender.sendMessage(Component.text("Only players can use /" + label + " " + sub + ".", NamedTextColor.RED));
                    return true;
                }
                if (sub.equals("wave")) {
                    // testWave takes the player itself, which is why this branch needs a Player
                    // and not just a world.
                    plugin.manager().testWave(p);
                    sender.sendMessage(Component.text("A test wave rises around you.", NamedTextColor.DARK_RED));
                } else {
                    new ConfigGui(plugin).open(p);
                }
            }
            case "reload" -> {
                plugin.reloadSettings();
                sender.sendMessage(Component.text("Fourth Night config reloaded.", NamedTextColor.GREEN));
            }
            // Only start, stop and status reach this branch, since the contains check above turns
            // everything else away.
            default -> {
                World w = world(sender, args);
                // world() gives null for an unknown name, and also when no name is given, the
                // sender is not a player and no overworld exists; the message then reads "Unknown
                // world: none".
                if (w == null) return error(sender, "Unknown world: " + (args.length > 1 ? args[1] : "none"), label);
                // This also refuses a player standing in the nether or the end who gives no world
                // name, since their own world is the one picked.
                if (w.getEnvironment() != World.Environment.NORMAL)
                    return error(sender, "Blood moons rise only in overworlds: " + w.getName() + ".", label);
                worldCommand(sender, sub, w);
            }
        }
        return true;
    }

    private void worldCommand(CommandSender sender, String sub, World w) {
        String name = w.getName();
        switch (sub) {
            // The boolean from forceStart picks the reply: true reads as a forced rise, false as a
            // moon already up.
            case "start" -> sender.sendMessage(plugin.manager().forceStart(w)
                    ? Component.text("The blood moon is forced to rise in " + name + ".", NamedTextColor.DARK_RED)
                    : Component.text("A blood moon is already up in " + name + ".", NamedTextColor.GRAY));
            case "stop" -> sender.sendMessage(plugin.manager().forceStop(w)
                    ? Component.text("The blood moon in " + name + " is stopped.", NamedTextColor.GOLD)
                    : Component.text("No blood moon is up in " + name + ".", NamedTextColor.GRAY));
            // Status is the only case left; it reports whether the moon is up, the nights until
            // the next one, and the swarm's brain and queue counts, coloured dark red while up and
            // gold otherwise.
            default -> {
                boolean up = plugin.manager().isActive(w);
                sender.sendMessage(Component.text(name + ": " + (up ? "a blood moon is up" : "no blood moon")
                        + ", next in " + plugin.manager().nightsUntilNext(w) + " night(s); "
                        + plugin.swarm().size() + " brains, " + plugin.swarm().queueSize() + " paths queued.",
                        up ? NamedTextColor.DARK_RED : NamedTextColor.GOLD));
            }
        }
    }

    /** The world named, else the sender's, else the first overworld; null for an unknown name. */
    private World world(CommandSender sender, String[] args) {
        // An explicit name wins even for a player; Bukkit.getWorld returns null for a name it does
        // not know.
        if (args.length > 1) return Bukkit.getWorld(args[1]);
        if (sender instanceof Player p) return p.getWorld();
        // Console with no name falls back to the first normal-environment world in the server's
        // world list.
        for (World w : Bukkit.getWorlds()) {
            if (w.getEnvironment() == World.Environment.NORMAL) return w;
        }
        return null;
    }

    private boolean error(CommandSender sender, String message, String label) {
        sender.sendMessage(Component.text(message, NamedTextColor.RED));
        // The usage line lists all six subcommands joined by "|", for example "/bloodmoon
        // <start|stop|status|wave|reload|config> [world]".
        sender.sendMessage(Component.text("Usage: /" + label + " <" + String.join("|", SUBCOMMANDS) + "> [world]",
                NamedTextColor.GRAY));
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] args) {
        // Any argument position other than the two handled below returns this empty list, so
        // nothing is suggested.
        List<String> out = new ArrayList<>();
        if (args.length == 1) {
            // Prefix match on the lower-cased input: "st" yields start, stop and status.
            for (String s : SUBCOMMANDS) if (s.startsWith(args[0].toLowerCase())) out.add(s);
        } else if (args.length == 2 && WORLD_SUBCOMMANDS.contains(args[0].toLowerCase())) {
            // The world name match is case-sensitive, unlike the subcommand match, and only
            // overworlds are offered, the same ones onCommand accepts.
            for (World w : Bukkit.getWorlds())
                if (w.getEnvironment() == World.Environment.NORMAL && w.getName().startsWith(args[1])) out.add(w.getName());
        }
        return out;
    }
}
