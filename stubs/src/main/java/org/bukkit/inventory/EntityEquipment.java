// Stands in for the Paper server API: what a mob holds.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class EntityEquipment {
    private ItemStack mainHand = new ItemStack(Material.AIR);
    private float mainHandDropChance = 0.085f;

    public ItemStack getItemInMainHand() { return mainHand; }
    public void setItemInMainHand(ItemStack item) { mainHand = item == null ? new ItemStack(Material.AIR) : item; }
    public void setItemInMainHandDropChance(float chance) { mainHandDropChance = chance; }
}
