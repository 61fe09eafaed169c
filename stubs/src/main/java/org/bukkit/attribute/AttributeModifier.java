// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.attribute;

import org.bukkit.NamespacedKey;

// Only ADD_NUMBER: the amount is added to the attribute's base value.
public class AttributeModifier {
    private final double amount;

    public AttributeModifier(NamespacedKey key, double amount, Operation operation) {
        this.amount = amount;
    }

    public double getAmount() {
        return amount;
    }

    public enum Operation {
        ADD_NUMBER
    }
}
