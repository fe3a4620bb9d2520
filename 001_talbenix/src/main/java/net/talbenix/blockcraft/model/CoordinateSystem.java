/*
 * Holds a movable frame, a center point plus three axis vectors, expressed in its parent's
 * coordinates, and converts points and directions between the local and parent spaces. The axes
 * act as matrix columns: LocalToParent multiplies by them, and ParentToLocal dots with them, which
 * undoes the mapping when the axes are orthonormal. Every mutator raises a changed flag that stays
 * up until setChangedToFalse. Serialization, both default and through read/write, stores only
 * center, x_axis and y_axis and derives z_axis from the other two on reading.
 */
package net.talbenix.blockcraft.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.system.server.FastSerializable;

//親座標系に包含される座標系を表すクラス.
public class CoordinateSystem implements Serializable, FastSerializable {
    private static final long serialVersionUID = 1482002346225649687L;

    /**
     * Starts at Vector.ZERO with the unit axes and id -1; Model uses it as the parent of top-level
     * frames.
     */
    public static final CoordinateSystem WORLD = new CoordinateSystem(-1);

    private MutVector center;
    private MutVector x_axis;
    private MutVector y_axis;
    /**
     * Not stored; readObject and read rebuild it from x_axis and y_axis with MutVector.Cross.
     */
    private transient MutVector z_axis;

    /**
     * Transient, so default deserialization leaves id at 0 and changed at false.
     */
    private transient int id;
    private transient boolean changed = false;

    public CoordinateSystem(int id) {
        this.center = MutVector.getNew().set(Vector.ZERO);
        this.x_axis = MutVector.getNew().set(Vector.X_AXIS);
        this.y_axis = MutVector.getNew().set(Vector.Y_AXIS);
        this.z_axis = MutVector.getNew().set(Vector.Z_AXIS);
        this.id = id;

        changed = true;
    }

    public void set(CoordinateSystem copy) {
        // An identical copy leaves the changed flag untouched.
        if (same(copy)) {
            return;
        }
        center.set(copy.center);
        x_axis.set(copy.x_axis);
        y_axis.set(copy.y_axis);
        z_axis.set(copy.z_axis);
        id = copy.id;
        changed = true;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setCenter(Vector center) {
        this.center.set(center);
        changed = true;
    }

    public void setAxis(Vector x_axis, Vector y_axis, Vector z_axis) {
        this.x_axis.set(x_axis);
        this.y_axis.set(y_axis);
        this.z_axis.set(z_axis);

        changed = true;
    }

    public void move(Vector vec, double k) {
        center.add(vec, k);
        changed = true;
    }

    public void rotate(Vector axis, double radian) {
        x_axis.rotate(axis, radian);
        y_axis.rotate(axis, radian);
        z_axis.rotate(axis, radian);

        changed = true;
    }

    public void rotate(Vector axis_pos, Vector axis, double radian) {
        center.rotate(axis_pos, axis, radian);
        rotate(axis, radian);
        changed = true;
    }

    //座標変換
    public void LocalToParentCoord(MutVector recycled, Vector local) {
        // Treats local as a point: rotates it into parent axes and then offsets by center.
        LocalToParent(recycled, local);
        recycled.add(center);
    }

    public void LocalToParent(MutVector recycled, Vector local) {
        // Sum of the axis columns scaled by local's components: with x_axis (0, 1, 0) and local
        // (2, 0, 0), the result is (0, 2, 0). No center offset, so this suits directions.
        final double x = x_axis.getX() * local.getX()
                + y_axis.getX() * local.getY()
                + z_axis.getX() * local.getZ();
        final double y = x_axis.getY() * local.getX()
                + y_axis.getY() * local.getY()
                + z_axis.getY() * local.getZ();
        final double z = x_axis.getZ() * local.getX()
                + y_axis.getZ() * local.getY()
                + z_axis.getZ() * local.getZ();
        recycled.set(x, y, z);
    }

    public void ParentToLocalCoord(MutVector recycled, Vector parent) {
        // Removes the center first, then rotates in place; passing recycled as both output and
        // input works because ParentToLocal reads all three components before calling set.
        recycled.set(parent);
        recycled.add(center, -1);
        ParentToLocal(recycled, recycled);
    }

    public void ParentToLocal(MutVector recycled, Vector parent) {
        // Each result component is the dot product with one axis, which is multiplying by the
        // transpose of getMatrix; this inverts LocalToParent only when the three axes are
        // orthonormal.
        final double x = x_axis.getX() * parent.getX()
                + x_axis.getY() * parent.getY()
                + x_axis.getZ() * parent.getZ();
        final double y = y_axis.getX() * parent.getX()
                + y_axis.getY() * parent.getY()
                + y_axis.getZ() * parent.getZ();
        final double z = z_axis.getX() * parent.getX()
                + z_axis.getY() * parent.getY()
                + z_axis.getZ() * parent.getZ();
        recycled.set(x, y, z);
    }

    public void LocalToParent(CoordinateSystem recycle, CoordinateSystem origin) {
        // Composes frames: origin's center is mapped as a point and its axes as directions, so
        // recycle ends up as origin seen from this frame's parent. recycle's id is left as it was.
        LocalToParentCoord(recycle.center, origin.center);
        LocalToParent(recycle.x_axis, origin.x_axis);
        LocalToParent(recycle.y_axis, origin.y_axis);
        LocalToParent(recycle.z_axis, origin.z_axis);
        recycle.changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChangedToFalse() {
        changed = false;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        z_axis = MutVector.Cross(x_axis, y_axis);
    }

    /**
     * Compares geometry and id, whereas equals looks at id alone.
     */
    public boolean same(CoordinateSystem c) {
        return center.equals(c.center)
                && x_axis.equals(c.x_axis)
                && y_axis.equals(c.y_axis)
                && z_axis.equals(c.z_axis)
                && id == c.id;
    }

    public Matrix getMatrix() {
        return new Matrix(
                x_axis.getX(), y_axis.getX(), z_axis.getX(),
                x_axis.getY(), y_axis.getY(), z_axis.getY(),
                x_axis.getZ(), y_axis.getZ(), z_axis.getZ());
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof CoordinateSystem) {
            CoordinateSystem c = (CoordinateSystem) obj;
            // Two frames with the same id are equal even when their center or axes differ.
            if (id == c.id) return true;
        }
        return false;
    }

    @Override
    public void read(ObjectInputStream in) throws IOException {
        center.read(in);
        x_axis.read(in);
        y_axis.read(in);
        z_axis = MutVector.Cross(x_axis, y_axis);
    }

    @Override
    public void write(ObjectOutputStream out) throws IOException {
        center.write(out);
        x_axis.write(out);
        y_axis.write(out);

    }

}
