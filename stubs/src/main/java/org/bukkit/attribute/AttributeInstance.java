// Stands in for the Paper server API: one attribute of an entity with its modifiers.
package org.bukkit.attribute;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public final class AttributeInstance {
    private final double base;
    private final Map<NamespacedKey, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double base) { this.base = base; }

    public double getBaseValue() { return base; }
    public AttributeModifier getModifier(NamespacedKey key) { return modifiers.get(key); }
    public void removeModifier(NamespacedKey key) { modifiers.remove(key); }

    public void addTransientModifier(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.key(), m) != null) throw new IllegalArgumentException("Modifier is already applied");
    }

    /** Base plus the additions, times one plus the scalars. */
    public double getValue() {
        double add = 0, mul = 1;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation() == AttributeModifier.Operation.ADD_NUMBER) add += m.amount();
            else mul += m.amount();
        }
        return (base + add) * mul;
    }
}
