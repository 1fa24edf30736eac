// Stands in for the Paper server API: block data that opens (doors, trapdoors, gates).
package org.bukkit.block.data;

public interface Openable extends BlockData {
    boolean isOpen();
    void setOpen(boolean open);
}
