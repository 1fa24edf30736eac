// Stands in for the Paper server API: HumanEntity.
package org.bukkit.entity;

public class HumanEntity extends LivingEntity {
}
