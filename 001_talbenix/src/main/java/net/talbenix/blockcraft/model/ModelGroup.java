/*
 * Groups child models into a tree: coordinate confirmation, bound building, drawing and touch
 * tests all recurse from a group into its children. Coordinates are confirmed parent first, so
 * each child composes with its parent's fresh global frame, and children are then processed in
 * parallel. A group's bound is the union of its children's bounds, recomputed from the leaves up.
 */
package net.talbenix.blockcraft.model;

import java.util.ArrayList;
import java.util.List;

import net.talbenix.blockcraft.display_lwjgl.DrawData;

//モデルの階層構造を実現するための抽象クラス.
public abstract class ModelGroup extends Model {
    private static final long serialVersionUID = -7177989074727941005L;

    private List<Model> children;

    public ModelGroup() {
        super();
        children = new ArrayList<>();
    }

    public ModelGroup(boolean isVisible) {
        super(isVisible);
        children = new ArrayList<>();
    }

    protected boolean removeModel(Model model) {
        // Model does not override equals, so this removes the first occurrence of that exact
        // instance.
        return children.remove(model);
    }

    //追加したモデルは子に含まれ、その親はこのモデルになります.
    protected void addModels(Model... models) {
        for (Model model : models) {
            // Each child is appended and then has its parent and parentId set to this group.
            children.add(model);
            model.setParent(this);
        }
    }

    protected void clearChildren() {
        children.clear();
    }

    public List<Model> getAllChildren() {
        return children;
    }

    @Override
    public void confirmCoordinate() {
        // The group's own global frame must be ready before any child reads it; each child writes
        // only its own frame, which allows the parallel stream.
        confirmGlobal();
        children.parallelStream().forEach((Model model) -> {
            model.confirmCoordinate();
        });
    }

    @Override
    public void setBound() {
        // Each child's bound is rebuilt before it is merged; a group with no children keeps the
        // empty bound.
        bound.reset();
        for (Model model : children) {
            model.setBound();
            bound.addBound(model.getBound());
        }
    }

    @Override
    public void putDrawData(DrawData data) {
        for (Model model : children) {
            // Children built as invisible are skipped, along with their whole subtree.
            if (model.isVisible)
                model.putDrawData(data);
        }
    }

    @Override
    protected void onTouchTest(Model another, List<TouchInfo> list) {
        // Children are tested concurrently, which is why list must be thread-safe.
        children.parallelStream().forEach((Model model) -> {
            model.touchTest(another, list);
        });
    }

}
