// Stands in for the Paper server API: the state of a block that holds items.
package org.bukkit.block;

public interface Container extends BlockState {
}
