// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.attribute;

// No modifiers: the value is the base value. onChange runs after each setBaseValue.
public class AttributeInstance {
    private final Runnable onChange;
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

    public double getValue() {
        return baseValue;
    }
}
