// Stands in for the Paper server API: a snapshot of a block's state.
package org.bukkit.block;

public interface BlockState {
}
