// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.inventory.meta;

import java.util.Objects;
import org.bukkit.inventory.meta.trim.ArmorTrim;

/**
 * Holds only a trim here; Bukkit's ArmorMeta also carries all ItemMeta data.
 */
public class ArmorMeta extends ItemMeta {
    private ArmorTrim trim;

    public boolean hasTrim() {
        return trim != null;
    }

    public ArmorTrim getTrim() {
        return trim;
    }

    public void setTrim(ArmorTrim trim) {
        this.trim = trim;
    }

    @Override
    public ArmorMeta clone() {
        ArmorMeta copy = new ArmorMeta();
        copy.trim = trim;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArmorMeta m && Objects.equals(m.trim, trim);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(trim);
    }
}
