// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.attribute;

import java.util.ArrayList;
import java.util.List;

// The value is the base value plus the modifiers' amounts. onChange runs after each change.
public class AttributeInstance {
    private final Runnable onChange;
    private final List<AttributeModifier> modifiers = new ArrayList<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, double defaultValue, Runnable onChange) {
        baseValue = defaultValue;
        this.onChange = onChange;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double value) {
        baseValue = value;
        onChange.run();
    }

    public void addModifier(AttributeModifier modifier) {
        modifiers.add(modifier);
        onChange.run();
    }

    public void removeModifier(AttributeModifier modifier) {
        modifiers.remove(modifier);
        onChange.run();
    }

    public double getValue() {
        return baseValue + modifiers.stream().mapToDouble(AttributeModifier::getAmount).sum();
    }
}
