/*
 * Keeps an axis-aligned box as a minimum and maximum per axis, grows it point by point with set or
 * box by box with addBound, and tests it with crossing and contain. reset makes the box empty by
 * putting each minimum above its maximum, so the first point or box added takes that input's
 * values outright. Callers reset, then grow, then test.
 */
package net.talbenix.blockcraft.model;

import net.talbenix.blockcraft.amount.Vector;

public final class Bound {
    private double tMinX;
    private double tMaxX;
    private double tMinY;
    private double tMaxY;
    private double tMinZ;
    private double tMaxZ;

    public Bound() {
        reset();
    }

    /**
     * Moves every face inward by amount: for x in [0, 10], shrink(2) gives [2, 8]. A negative
     * amount enlarges the box, and an amount larger than half a width leaves min above max, after
     * which crossing and contain reject everything on that axis.
     */
    public void shrink(double amount) {
        tMinX += amount;
        tMaxX -= amount;
        tMinY += amount;
        tMaxY -= amount;
        tMinZ += amount;
        tMaxZ -= amount;
    }

    /**
     * Only a strict gap on some axis rejects, so boxes that merely share a face or an edge count
     * as crossing. An empty box crosses nothing, because its huge minimum exceeds any finite
     * maximum.
     */
    public boolean crossing(Bound bound) {
        return !(
                tMinX > bound.tMaxX || tMaxX < bound.tMinX
                        || tMinY > bound.tMaxY || tMaxY < bound.tMinY
                        || tMinZ > bound.tMaxZ || tMaxZ < bound.tMinZ);
    }

    /**
     * Inclusive on both ends; an empty box contains no point.
     */
    public boolean contain(Vector vec) {
        return tMinX <= vec.getX() && vec.getX() <= tMaxX
                && tMinY <= vec.getY() && vec.getY() <= tMaxY
                && tMinZ <= vec.getZ() && vec.getZ() <= tMaxZ;
    }

    /**
     * Takes the union with bound; adding an empty bound changes nothing, since its minima are
     * never lower and its maxima never higher.
     */
    public void addBound(Bound bound) {
        if (bound.tMinX < tMinX)
            tMinX = bound.tMinX;
        if (bound.tMaxX > tMaxX)
            tMaxX = bound.tMaxX;

        if (bound.tMinY < tMinY)
            tMinY = bound.tMinY;
        if (bound.tMaxY > tMaxY)
            tMaxY = bound.tMaxY;

        if (bound.tMinZ < tMinZ)
            tMinZ = bound.tMinZ;
        if (bound.tMaxZ > tMaxZ)
            tMaxZ = bound.tMaxZ;
    }

    public void set(Vector vector) {
        setX(vector.getX());
        setY(vector.getY());
        setZ(vector.getZ());
    }

    /**
     * Minimum and maximum are checked separately, so the first point set into an empty bound
     * becomes both ends: x = 3 gives [3, 3].
     */
    private void setX(double x) {
        tMinX = x < tMinX ? x : tMinX;
        tMaxX = x > tMaxX ? x : tMaxX;
    }

    private void setY(double y) {
        tMinY = y < tMinY ? y : tMinY;
        tMaxY = y > tMaxY ? y : tMaxY;
    }

    private void setZ(double z) {
        tMinZ = z < tMinZ ? z : tMinZ;
        tMaxZ = z > tMaxZ ? z : tMaxZ;
    }

    public double getMinX() {
        return tMinX;
    }

    public double getMaxX() {
        return tMaxX;
    }

    public double getMinY() {
        return tMinY;
    }

    public double getMaxY() {
        return tMaxY;
    }

    public double getMinZ() {
        return tMinZ;
    }

    public double getMaxZ() {
        return tMaxZ;
    }

    //空の範囲に戻します
    public void reset() {
        // Starting each minimum at the largest float and each maximum at its negative means any
        // ordinary coordinate lowers the one and raises the other.
        tMinX = Float.MAX_VALUE;
        tMaxX = -Float.MAX_VALUE;
        tMinY = Float.MAX_VALUE;
        tMaxY = -Float.MAX_VALUE;
        tMinZ = Float.MAX_VALUE;
        tMaxZ = -Float.MAX_VALUE;
    }

}
