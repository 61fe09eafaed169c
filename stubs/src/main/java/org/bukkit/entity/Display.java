// Stand-in for the Bukkit API (see README): only what the plug-in and its tests call.
package org.bukkit.entity;

import org.bukkit.Color;
import org.bukkit.util.Transformation;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Display entities have no box and no gravity. */
public abstract class Display extends Entity {
    private Transformation transformation = new Transformation(new Vector3f(), new Quaternionf(), new Vector3f(1, 1, 1), new Quaternionf());

    public void setInterpolationDuration(int ticks) {}

    public void setInterpolationDelay(int ticks) {}

    /** A copy: change it, then set it back. */
    public Transformation getTransformation() { return copy(transformation); }

    public void setTransformation(Transformation t) { transformation = copy(t); }

    private static Transformation copy(Transformation t) {
        return new Transformation(new Vector3f(t.getTranslation()), new Quaternionf(t.getLeftRotation()),
                new Vector3f(t.getScale()), new Quaternionf(t.getRightRotation()));
    }

    public void setGlowColorOverride(Color color) {}

    @Override
    public void tick() {}
}
