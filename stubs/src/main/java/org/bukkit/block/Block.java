// Stands in for the Paper server API: one block position of a world.
package org.bukkit.block;

import java.util.Objects;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Door;
import org.bukkit.inventory.ItemStack;

public final class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }
    public Material getType() { return world.dataAt(x, y, z).getMaterial(); }
    public BlockData getBlockData() { return world.dataAt(x, y, z).clone(); }
    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace f) { return getRelative(f.dx, f.dy, f.dz); }
    public boolean isLiquid() { return getType().isLiquid(); }

    /** An open door, trapdoor or gate lets a body through in this stand-in. */
    public boolean isPassable() {
        BlockData d = world.dataAt(x, y, z);
        return d.getMaterial().isPassable() || d instanceof org.bukkit.block.data.Openable o && o.isOpen();
    }

    /**
     * applyPhysics is ignored in this stub, so neighbouring blocks get no physics update as they
     * would in Paper.
     */
    public void setType(Material type, boolean applyPhysics) { world.setData(x, y, z, type.createBlockData()); }

    /** A door's two halves open and close together. */
    public void setBlockData(BlockData data, boolean applyPhysics) {
        world.setData(x, y, z, data.clone());
        if (data instanceof Door d) {
            Block other = getRelative(0, d.getHalf() == Door.Half.BOTTOM ? 1 : -1, 0);
            if (world.dataAt(other.x, other.y, other.z) instanceof Door od && od.isOpen() != d.isOpen()) {
                od.setOpen(d.isOpen());
            }
        }
    }

    public BlockState getState() {
        // The state is an empty snapshot that only tells containers apart from other blocks.
        return getType().isContainer() ? new Container() {} : new BlockState() {};
    }

    public boolean breakNaturally() {
        Material m = getType();
        if (m == Material.AIR || m.isLiquid()) return false;
        setType(Material.AIR, true);
        // Drops the block's own material, where Paper uses the block's loot table, which can drop
        // another item or nothing.
        world.dropItemNaturally(getLocation().add(0.5, 0.5, 0.5), new ItemStack(m));
        return true;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z;
    }

    @Override public int hashCode() { return Objects.hash(world.getName(), x, y, z); }
    @Override public String toString() { return "Block{" + getType() + " " + x + "," + y + "," + z + "}"; }
}
