// Stands in for the Paper server API: a command a plug-in declares in plugin.yml.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;

public final class PluginCommand extends Command {
    private CommandExecutor executor;
    private TabCompleter completer;

    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }

    /** Checks the permission, runs the executor and sends the usage when it returns false. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage(Component.text("I'm sorry, but you do not have permission to perform this command.",
                    NamedTextColor.RED));
            return true;
        }
        if (executor != null && !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(Component.text(getUsage().replace("<command>", label)));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
