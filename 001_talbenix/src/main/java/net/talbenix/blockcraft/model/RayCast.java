/*
 * Casts a ray from pos along vec through a model tree and reports the nearest triangle hit. A box
 * around the still-possible part of the ray prunes subtrees whose bounds miss it, and every hit
 * shortens that box to the hit distance, so later faces farther than the best hit so far are
 * dropped. Model bounds and the shapes' global vertices must already be computed before cast.
 */
package net.talbenix.blockcraft.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

//いろんな物体に対してレイキャストを実行するクラス
public class RayCast {
    private static final double MAX_LENGTH = 100;

    public static class CastResult {
        public final Shape shape;//nullにはなりません
        public final int faceIndex;
        public final Vector point;//当たった要素上の点
        public final double dist;//pos を たどる距離

        private CastResult(Shape shape, int faceIndex, MutVector point, double dist) {
            this.shape = shape;
            this.faceIndex = faceIndex;
            this.point = point;
            this.dist = dist;
        }
    }

    private final Vector pos;
    private final Vector vec;
    private final List<CastResult> results = new ArrayList<>();
    /**
     * Current farthest distance still worth testing; starts at MAX_LENGTH and only shrinks as hits
     * are found.
     */
    private double length = MAX_LENGTH;
    private final Bound bound = new Bound();

    public RayCast(Vector pos, Vector vec) {
        this.pos = pos;
        // Resized to length 1 so that x in castFace is a distance along the ray.
        this.vec = MutVector.getNew().set(vec).resize(1);
        updateBound(MAX_LENGTH);
    }

    private void updateBound(double length) {
        this.length = length;
        // The box spans pos to pos + vec*length; a hit at 30 makes it cover only the first 30
        // units.
        bound.reset();
        bound.set(pos);
        bound.set(MutVector.getNew().set(pos).add(vec, length));
    }

    //nullも可能性あり
    //当たるものが見つかってない場合とか
    public CastResult cast(Model model) {
        // Results stay in the list across calls, so a second cast on the same instance also
        // returns hits from earlier calls.
        castRec(model);
        if (results.isEmpty())
            return null;
        else {
            // Each accepted hit is no farther than the previous one, and the sort by dist returns
            // the nearest either way.
            Collections.sort(results, (o1, o2)->Double.compare(o1.dist, o2.dist));
            return results.get(0);
        }
    }

    private void castRec(Model model) {
        // Any visible model that is not a ModelGroup is cast to Shape, so other Model subclasses
        // would throw ClassCastException here.
        if (model.isVisible && bound.crossing(model.getBound())) {
            if (model instanceof ModelGroup)
                castGroup((ModelGroup) model);
            else
                castShape((Shape) model);
        }
    }

    private void castGroup(ModelGroup group) {
        for (Model child : group.getAllChildren())
            castRec(child);
    }

    private void castShape(Shape shape) {
        for (int i = 0; i < shape.getFacesNum(); ++i)
            castFace(shape, shape.getFacesArray(), i);
    }

    private void castFace(Shape shape, Vector[] arr3vec, int faceIndex) {
        Vector v1 = arr3vec[faceIndex * 3];
        Vector v2 = arr3vec[faceIndex * 3 + 1];
        Vector v3 = arr3vec[faceIndex * 3 + 2];
        // The normal comes from two successive edges, so it follows the face's vertex order, and
        // isInTriangle checks against that orientation.
        MutVector normal = MutVector.Cross(MutVector.getNew().set(v1, v2), MutVector.getNew().set(v2, v3));
        normal.resize(1);
        //レイが面を含む平面と交わるまでの距離
        double x = Vector.Dot(MutVector.getNew().set(pos, v1), normal) / Vector.Dot(vec, normal);
        //x>=0が正しい方向
        //当たる点がなるべく近くのもの
        if (x < 0 || x > length)
            return;

        // Only reached when 0 <= x <= length, that is, in front of pos and no farther than the
        // best hit so far.
        MutVector point = MutVector.getNew().set(pos).add(vec, x);
        if (isInTriangle(v1, v2, v3, point, normal)) {
            // Shortening length and the box here prunes the rest of the traversal.
            updateBound(x);
            results.add(new CastResult(shape, faceIndex, point, x));
        }
    }

    //点 p が平面の向きnが表になる三角形に含まれているかの判定
    private static boolean isInTriangle(Vector v1, Vector v2, Vector v3, Vector p, Vector normal) {
        // For each edge, the cross product of that edge with the vector from its end vertex to p
        // must face the same way as normal, meaning p lies on the inner side of all three edges;
        // the first failing edge returns false.
        MutVector p_v1 = MutVector.getNew();
        MutVector p_p = MutVector.getNew();
        p_v1.set(v1, v2);
        p_p.set(v2, p);
        if (!Vector.sameDirection(normal, MutVector.Cross(p_v1, p_p)))
            return false;
        p_v1.set(v2, v3);
        p_p.set(v3, p);
        if (!Vector.sameDirection(normal, MutVector.Cross(p_v1, p_p)))
            return false;
        p_v1.set(v3, v1);
        p_p.set(v1, p);
        if (!Vector.sameDirection(normal, MutVector.Cross(p_v1, p_p)))
            return false;
        return true;
    }

}
