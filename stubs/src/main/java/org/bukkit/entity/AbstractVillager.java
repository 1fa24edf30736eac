// Stands in for the Paper server API: AbstractVillager.
package org.bukkit.entity;

public class AbstractVillager extends Mob {
}
