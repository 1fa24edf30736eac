// Stands in for the Paper server API: a wolf, tameable.
package org.bukkit.entity;

public class Wolf extends Animals implements Tameable {
    private boolean tamed;

    @Override public boolean isTamed() { return tamed; }
    @Override public void setTamed(boolean tamed) { this.tamed = tamed; }
}
