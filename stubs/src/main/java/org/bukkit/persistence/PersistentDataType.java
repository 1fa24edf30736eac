// Stands in for the Paper server API: the kind of a stored value.
package org.bukkit.persistence;

public final class PersistentDataType<P, C> {
    public static final PersistentDataType<Byte, Byte> BYTE = new PersistentDataType<>();

    private PersistentDataType() {
    }
}
