// Stands in for the Paper server API: a named command with its usage and permission.
package org.bukkit.command;

public class Command {
    private final String name;
    private String usage = "", permission;

    protected Command(String name) { this.name = name; }

    public String getName() { return name; }
    public String getUsage() { return usage; }
    public void setUsage(String usage) { this.usage = usage; }
    public String getPermission() { return permission; }
    public void setPermission(String permission) { this.permission = permission; }
}
