/*
 * Records one contact between two models as a position, a direction vector and the two models
 * involved. The constructor keeps the given vectors without copying them, and resize scales the
 * stored direction in place, so only clone gives an independent copy.
 */
package net.talbenix.blockcraft.model;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

//衝突情報です
public class TouchInfo implements Cloneable {
    private final MutVector pos;
    private final MutVector vec;
    private final Model parentA;//A要素の親
    private final Model parentB;

    protected TouchInfo(MutVector pos, MutVector vec, Model parentA, Model parentB) {
        this.pos = pos;
        this.vec = vec;
        this.parentA = parentA;
        this.parentB = parentB;
    }

    //vec は零ベクトルであってはなりません
    public TouchInfo resize(double len) {
        // Changes the stored vector in place and returns this so calls can be chained.
        vec.resize(len);
        return this;
    }

    public Vector getPos() {
        return pos;
    }

    public Vector getVec() {
        return vec;
    }

    public Model getParentA() {
        return parentA;
    }

    public Model getParentB() {
        return parentB;
    }

    @Override
    public TouchInfo clone() {
        // pos and vec are copied into new vectors, but both model references are shared with the
        // original.
        return new TouchInfo(MutVector.getNew().set(getPos()), MutVector.getNew().set(getVec()), parentA, parentB);
    }

}
