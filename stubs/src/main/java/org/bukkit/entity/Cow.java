// Stands in for the Paper server API: Cow.
package org.bukkit.entity;

public class Cow extends Animals {
}
