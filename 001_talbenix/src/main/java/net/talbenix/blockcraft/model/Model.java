/*
 * Base class of every 3D object, holding a local frame relative to its parent group and a global
 * frame derived from it. Movements and rotations edit only local; confirmGlobal then composes the
 * parent's global frame with local, so a parent's global frame must be confirmed before its
 * children's. Touch testing first requires both models to have colliders and overlapping bounds,
 * then hands off to the subclass's onTouchTest, which may run in parallel and so needs a
 * thread-safe result list.
 */
package net.talbenix.blockcraft.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.display_lwjgl.DrawData;

//すべての3Dオブジェクトのための抽象クラス.
public abstract class Model implements Serializable {
    private static final long serialVersionUID = 1226074107955115034L;

    /**
     * Shared counter guarded by the Model.class lock in the constructor, so each instance made in
     * one run gets a distinct id in creation order.
     */
    private static Integer nextId = 0;
    public final int id;
    /**
     * local is relative to the parent; global is local composed with all ancestors and is
     * rewritten only by confirmGlobal.
     */
    private CoordinateSystem local;
    private CoordinateSystem global;

    private int parentId = -1;
    /**
     * The parent link is transient while parentId is serialized, so after deserialization parentId
     * survives but getParent returns null.
     */
    private transient ModelGroup parent = null;
    protected transient Bound bound = new Bound();

    protected final boolean isVisible;

    public Model() {
        this(true);
    }

    public Model(boolean isVisible) {
        synchronized (Model.class) {
            id = nextId++;
        }

        this.isVisible = isVisible;
        this.local = new CoordinateSystem(id);
        // Both frames carry the model's own id, so CoordinateSystem.equals matches them to each
        // other.
        this.global = new CoordinateSystem(id);
    }

    public abstract void confirmCoordinate();

    public abstract void setBound();

    public abstract void putDrawData(DrawData data);

    public CoordinateSystem getCoordinateSystem() {
        return local;
    }

    //代入すると同時に変換もします.
    public void setCoordinateSystem(CoordinateSystem coord) {
        // While WORLD keeps its starting zero center and unit axes, this copies coord's center and
        // axes into local; local keeps its own id and is flagged changed.
        CoordinateSystem.WORLD.LocalToParent(local, coord);
    }

    public final void moveL(Vector vec) {
        moveL(vec, 1);
    }

    public final void moveL(Vector vec, double k) {
        MutVector rec = MutVector.getNew();
        // vec is given in this model's axes and turned into a parent-space direction before moving
        // the center; rec is released with recycle() afterwards and must not be kept.
        LocalToParent(rec, vec);
        local.move(rec, k);
        rec.recycle();
    }

    public final void moveP(Vector vec) {
        moveP(vec, 1);
    }

    public final void moveP(Vector vec, double k) {
        // vec is already in parent space, so it is added to the center unchanged, scaled by k.
        local.move(vec, k);
    }

    public final void moveToP(Vector vec) {
        local.setCenter(vec);
    }

    //軸上の点と軸の向きをローカル座標で与えて回転させます
    public final void rotateL(Vector axis_pos, Vector axis, double radian) {
        MutVector p_pos = MutVector.getNew();
        MutVector p_axis = MutVector.getNew();
        // The axis position is a point and needs the center offset, while the axis itself is a
        // direction and must not get it.
        LocalToParentCoord(p_pos, axis_pos);
        LocalToParent(p_axis, axis);
        rotateP(p_pos, p_axis, radian);
        p_pos.recycle();
        p_axis.recycle();
    }

    public final void rotateP(Vector axis_pos, Vector axis, double radian) {
        local.rotate(axis_pos, axis, radian);
    }

    public final void setRotation(Vector x, Vector y, Vector z) {
        local.setAxis(x, y, z);
    }

    public final void setPosition(Vector center) {
        local.setCenter(center);
    }

    public void setParent(ModelGroup model) {
        parent = model;
        parentId = model.id;
    }

    public ModelGroup getParent() {
        return parent;
    }

    public int getParentId() {
        return parentId;
    }

    //model は組立て階層をさかのぼり parentにあたるか否か.
    public boolean isParent(Model model) {
        // Walks up the parent chain recursively, so it is true for any ancestor, not only the
        // direct parent, and false for a model with no parent.
        if (getParent() != null) {
            if (getParent() == model)
                return true;
            else
                return getParent().isParent(model);
        } else {
            return false;
        }
    }

    protected void confirmGlobal() {
        // Reads the parent's global frame, so the parent must be confirmed first;
        // ModelGroup.confirmCoordinate does its own frame before its children.
        if (parent != null)
            ((Model)parent).global.LocalToParent(global, local);
        else
            CoordinateSystem.WORLD.LocalToParent(global, local);
    }

    public Matrix getRotationMatrix() {
        return global.getMatrix();
    }

    public void LocalToGlobalCoord(MutVector recycled, Vector vec) {
        // The global conversions use the frame from the last confirmGlobal, so they lag behind any
        // later local edits.
        global.LocalToParentCoord(recycled, vec);
    }

    public void LocalToGlobal(MutVector recycled, Vector vec) {
        global.LocalToParent(recycled, vec);
    }

    public void GlobalToLocalCoord(MutVector recycled, Vector vec) {
        global.ParentToLocalCoord(recycled, vec);
    }

    public void GlobalToLocal(MutVector recycled, Vector vec) {
        global.ParentToLocal(recycled, vec);
    }

    public void LocalToParentCoord(MutVector recycled, Vector vec) {
        local.LocalToParentCoord(recycled, vec);
    }

    public void LocalToParent(MutVector recycled, Vector vec) {
        local.LocalToParent(recycled, vec);
    }

    public Bound getBound() {
        return bound;
    }

    public List<TouchInfo> touchTest(Model another) {
        // A synchronized list is needed because ModelGroup.onTouchTest adds to it from parallel
        // streams.
        List<TouchInfo> list = Collections.synchronizedList(new ArrayList<>());
        touchTest(another, list);
        return list;
    }

    public final void touchTest(Model another, List<TouchInfo> list) {
        // Relies on bounds from the last setBound call on both models.
        if (hasCollider() && another.hasCollider() && getBound().crossing(another.getBound()))
            onTouchTest(another, list);
    }

    //listはスレッド安全にしてください.
    protected abstract void onTouchTest(Model another, List<TouchInfo> list);

    public boolean hasCollider() {
        return true;
    }

}
