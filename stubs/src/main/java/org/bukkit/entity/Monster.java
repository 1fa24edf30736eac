// Stands in for the Paper server API: Monster.
package org.bukkit.entity;

public class Monster extends Mob implements Enemy {
}
