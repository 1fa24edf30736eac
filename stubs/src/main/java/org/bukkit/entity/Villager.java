// Stands in for the Paper server API: Villager.
package org.bukkit.entity;

public class Villager extends AbstractVillager {
}
