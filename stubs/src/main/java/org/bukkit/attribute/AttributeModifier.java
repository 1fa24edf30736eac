// Stands in for the Paper server API: a keyed change to an attribute.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

public record AttributeModifier(NamespacedKey key, double amount, Operation operation) {
    public enum Operation { ADD_NUMBER, MULTIPLY_SCALAR_1 }
}
