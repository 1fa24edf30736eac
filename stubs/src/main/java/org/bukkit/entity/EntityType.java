// Stands in for the Paper server API: entity kinds and the classes the stand-in makes for them.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(Zombie.class), SKELETON(Skeleton.class), CREEPER(Creeper.class), SPIDER(Spider.class), COW(Cow.class),
    WOLF(Wolf.class), VILLAGER(Villager.class), ARROW(Arrow.class), ITEM(Item.class),
    ITEM_DISPLAY(ItemDisplay.class), PLAYER(Player.class);

    private final Class<? extends Entity> type;

    EntityType(Class<? extends Entity> type) { this.type = type; }

    public Class<? extends Entity> getEntityClass() { return type; }
}
