// Stands in for the Paper server API: block data in two halves.
package org.bukkit.block.data;

public interface Bisected extends BlockData {
    enum Half { TOP, BOTTOM }

    Half getHalf();
    void setHalf(Half half);
}
