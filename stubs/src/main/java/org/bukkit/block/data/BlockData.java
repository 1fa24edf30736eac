// Stands in for the Paper server API: the state of a block, with the plain, openable and door kinds.
package org.bukkit.block.data;

import org.bukkit.Material;
import org.bukkit.SoundGroup;
import org.bukkit.block.data.type.Door;

public interface BlockData extends Cloneable {
    Material getMaterial();
    SoundGroup getSoundGroup();
    BlockData clone();

    class Data implements BlockData {
        private final Material material;

        public Data(Material material) { this.material = material; }

        @Override public Material getMaterial() { return material; }
        @Override public SoundGroup getSoundGroup() { return new SoundGroup(); }

        @Override
        public Data clone() {
            try {
                return (Data) super.clone();
            } catch (CloneNotSupportedException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Data d && d.getClass() == getClass() && d.material == material
                    && d.toString().equals(toString());
        }

        @Override public int hashCode() { return material.hashCode(); }
        @Override public String toString() { return material.name(); }
    }

    class OpenableData extends Data implements Openable {
        private boolean open;

        public OpenableData(Material material) { super(material); }

        @Override public boolean isOpen() { return open; }
        @Override public void setOpen(boolean open) { this.open = open; }
        @Override public String toString() { return super.toString() + "[open=" + open + "]"; }
    }

    /**
     * Holds only open and half; Paper's door data also has facing, hinge and powered, so doors
     * that differ only in those compare equal here.
     */
    class DoorData extends OpenableData implements Door {
        private Half half = Half.BOTTOM;

        public DoorData(Material material) { super(material); }

        @Override public Half getHalf() { return half; }
        @Override public void setHalf(Half half) { this.half = half; }
        @Override public String toString() { return super.toString() + "[half=" + half + "]"; }
    }
}
