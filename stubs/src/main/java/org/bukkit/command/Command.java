// Stands in for the Paper server API: a command with its usage and permission.
package org.bukkit.command;

public class Command {
    private String usage = "", permission;

    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
