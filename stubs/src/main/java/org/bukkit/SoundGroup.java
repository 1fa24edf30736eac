// Stands in for the Paper server API: the sounds of a block; every block sounds like stone here.
package org.bukkit;

public final class SoundGroup {
    public Sound getHitSound() { return Sound.BLOCK_STONE_HIT; }
    public Sound getBreakSound() { return Sound.BLOCK_STONE_BREAK; }
    public Sound getPlaceSound() { return Sound.BLOCK_STONE_PLACE; }
}
