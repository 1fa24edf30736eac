// Stands in for the Paper server API: game modes.
package org.bukkit;

public enum GameMode { SURVIVAL, CREATIVE, ADVENTURE }
