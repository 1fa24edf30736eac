// Stands in for the Paper server API: a creeper; once ignited it explodes when its fuse runs out,
// taking every breakable block within its radius unless the EntityExplodeEvent is cancelled.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.event.entity.EntityExplodeEvent;

public class Creeper extends Monster {
    private int radius = 3;
    private int maxFuse = 30;
    private int fuse;
    private boolean ignited;

    public int getExplosionRadius() { return radius; }
    public void setExplosionRadius(int radius) { this.radius = radius; }
    public int getMaxFuseTicks() { return maxFuse; }
    public void setMaxFuseTicks(int ticks) { maxFuse = ticks; }
    public boolean isIgnited() { return ignited; }

    public void ignite() {
        ignited = true;
        fuse = maxFuse;
    }

    @Override
    public void tick() {
        super.tick();
        if (ignited && isValid() && --fuse <= 0) explode();
    }

    private void explode() {
        List<Block> blocks = new ArrayList<>();
        Block c = location.getBlock();
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    Block b = c.getRelative(dx, dy, dz);
                    Material m = b.getType();
                    if (m != Material.AIR && !m.isLiquid() && m.getHardness() >= 0) blocks.add(b);
                }
            }
        }
        EntityExplodeEvent ev = new EntityExplodeEvent(this, getLocation(), blocks, 1f / radius);
        world.getServer().getPluginManager().callEvent(ev);
        // Unlike the game, this explosion hurts no entities and ignores blast resistance, and it
        // turns every listed block to air with no drops.
        if (!ev.isCancelled()) for (Block b : ev.blockList()) b.setType(Material.AIR, true);
        remove();
    }
}
