/*
 * Decides whether two triangle meshes cross and records one contact per shape pair. testShape
 * prunes with whole-shape and per-triangle bounds. testFace turns each crossing triangle pair into
 * the midpoint of the overlap of their cut segments. getDepth then measures a separating vector
 * from that point, using face normals and edge-line distances from LineDist. Only the hit with the
 * longest getVec() is kept.
 */
package net.talbenix.blockcraft.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;

public class TouchTester {


	private static class CrossPoint {

		final MutVector pos;
		final double dp;
		final boolean isShapeA;

		CrossPoint(MutVector pos, double dp, boolean isShapeA) {
			this.pos = pos;
			this.dp = dp;
			this.isShapeA = isShapeA;
		}
	}


	/**
	 * Appends at most one TouchInfo per call, and reads faces as three consecutive vectors per
	 * triangle.
	 */
	public static void testShape(Shape shape_a, Shape shape_b, List<TouchInfo> touch) {


		if(!shape_a.getBound().crossing(shape_b.getBound()))
			return;

		List<TouchInfo> list = new ArrayList<>();

		Vector[] vec_a = shape_a.getFacesArray();
		Vector[] vec_b = shape_b.getFacesArray();

		int fa_num = vec_a.length / 3;
		int fb_num = vec_b.length / 3;

		Bound fb_a = new Bound(), fb_b = new Bound();
		MutVector v;
		for(int ia = 0; ia < fa_num; ia++) {

			for(int ib = 0; ib < fb_num; ib++) {


				fb_a.reset();
				fb_b.reset();
				for(int i = 0; i < 3; i++) {

					fb_a.set(vec_a[ia * 3 + i]);
					fb_b.set(vec_b[ib * 3 + i]);
				}
				
				fb_a.shrink(0.005);

				if(fb_a.crossing(fb_b)) {

					v = testFace(new Vector[]{ vec_a[ia * 3], vec_a[ia * 3 + 1], vec_a[ia * 3 + 2] },
						new Vector[]{ vec_b[ib * 3], vec_b[ib * 3 + 1], vec_b[ib * 3 + 2] });
					if(v != null) {

						list.add(new TouchInfo(v, getDepth(v,
							vec_a[ia * 3], vec_a[ia * 3 + 1], vec_a[ia * 3 + 2],
							vec_b[ib * 3], vec_b[ib * 3 + 1], vec_b[ib * 3 + 2]
							), shape_a, shape_b));
					}

				
				
				}

			}

		}


		if(list.size() == 0)
			return;

		// The sort is ascending by length, so the last entry is the longest. Lengths 0.002, 0.01
		// and 0.004 keep only 0.01, and a list with every length at or below 0.005 adds nothing.
		Collections.sort(list, (a, b) -> Double.compare(a.getVec().getSize(), b.getVec().getSize()));
		if(list.get(list.size() - 1).getVec().getSize() > 0.005) {

			touch.add(list.get(list.size() - 1));
		
		}



	}



	//侦测面法分离
	private static MutVector testFace(Vector[] va, Vector[] vb) {

		double[] fa = new double[3];
		double[] fb = new double[3];
		MutVector fap, fbp, ac, ab, rp;
		ac = MutVector.getNew();
		ab = MutVector.getNew();

		ac.set(va[0], va[2]);
		ab.set(va[0], va[1]);
		fap = MutVector.Cross(ac, ab).resize(1.0);

		ac.set(vb[0], vb[2]);
		ab.set(vb[0], vb[1]);
		fbp = MutVector.Cross(ac, ab).resize(1.0);


		// fa holds the signed distances of A's vertices from B's plane, and fb those of B's
		// vertices from A's plane.
		for(int i = 0; i < 3; i++) {

			ac.set(vb[0], va[i]);
			fa[i] = Vector.Dot(fbp, ac);

			ab.set(va[0], vb[i]);
			fb[i] = Vector.Dot(fap, ab);
		}


		rp = MutVector.Cross(fap, fbp).resize(1.0);


		//没有交点，直接返回空
		if((fa[0] <= 0 && fa[1] <= 0 && fa[2] <= 0) || (fa[0] >= 0 && fa[1] >= 0 && fa[2] >= 0))
			return null;
		// If every sign falls on one side, with zero counted as either side, there is no crossing.
		// So a vertex lying exactly on the plane can still yield null.
		if((fb[0] <= 0 && fb[1] <= 0 && fb[2] <= 0) || (fb[0] >= 0 && fb[1] >= 0 && fb[2] >= 0))
			return null;

		//得到交线端两个三角形顶点编号
		int ia, ib;
		// ia is the vertex of A alone on its side of B's plane: 0 if it differs from both others,
		// else 1 if vertices 0 and 1 differ, else 2. For example, fa = (2, 1, -3) gives ia = 2.
		if((fa[0] > 0 && fa[1] < 0 && fa[2] < 0) || (fa[0] < 0 && fa[1] > 0 && fa[2] > 0))
			ia = 0;
		else if((fa[0] < 0 && fa[1] > 0) || (fa[0] > 0 && fa[1] < 0))
			ia = 1;
		else
			ia = 2;

		if((fb[0] > 0 && fb[1] < 0 && fb[2] < 0) || (fb[0] < 0 && fb[1] > 0 && fb[2] > 0))
			ib = 0;
		else if((fb[0] < 0 && fb[1] > 0) || (fb[0] > 0 && fb[1] < 0))
			ib = 1;
		else
			ib = 2;

		//得到交线端点
		MutVector[] A = new MutVector[2];
		MutVector[] B = new MutVector[2];
		A[0] = MutVector.iDivision(va[ia], va[(ia + 1) % 3], abs(fa[ia]), abs(fa[(ia + 1) % 3]));
		A[1] = MutVector.iDivision(va[ia], va[(ia + 2) % 3], abs(fa[ia]), abs(fa[(ia + 2) % 3]));

		B[0] = MutVector.iDivision(vb[ib], vb[(ib + 1) % 3], abs(fb[ib]), abs(fb[(ib + 1) % 3]));
		B[1] = MutVector.iDivision(vb[ib], vb[(ib + 2) % 3], abs(fb[ib]), abs(fb[(ib + 2) % 3]));

		//求线段投影
		double[] A_p = new double[2];
		double[] B_p = new double[2];
		MutVector v = MutVector.getNew();

		v.set(A[0], A[0]);
		A_p[0] = Vector.Dot(rp, v);
		v.set(A[0], A[1]);
		A_p[1] = Vector.Dot(rp, v);
		
		v.set(A[0], B[0]);
		B_p[0] = Vector.Dot(rp, v);
		v.set(A[0], B[1]);
		B_p[1] = Vector.Dot(rp, v);

		v.recycle();
		rp.recycle();

		//0&1为多边形A所属顶点，2&3为多边形B所属顶点
		CrossPoint[] cp = new CrossPoint[4];
		cp[0] = new CrossPoint(A[0], A_p[0], true);
		cp[1] = new CrossPoint(A[1], A_p[1], true);
		cp[2] = new CrossPoint(B[0], B_p[0], false);
		cp[3] = new CrossPoint(B[1], B_p[1], false);

		Arrays.sort(cp, (a, b) -> Double.compare(a.dp, b.dp));


		// If the two lowest points along rp come from one triangle, its segment ends before the
		// other's begins, so the triangles miss.
		if(cp[0].isShapeA == cp[1].isShapeA)
			return null;

		// Otherwise the middle two points bound the shared stretch, and its midpoint is returned.
		return MutVector.iDivision(cp[1].pos, cp[2].pos, 1.0, 1.0);
	}

	/**
	 * vec holds triangle A at 0–2 and B at 3–5. Vectors are taken from the contact point a, which
	 * lies on both planes, so a dot product with a unit normal gives a vertex's height above that
	 * plane.
	 */
	private static MutVector getDepth(Vector a, Vector... vec) {

		//分割
		MutVector[] va = {
				MutVector.getNew().set(a, vec[0]),
				MutVector.getNew().set(a, vec[1]),
				MutVector.getNew().set(a, vec[2])
		};

		MutVector[] vb = {
				MutVector.getNew().set(a, vec[3]),
				MutVector.getNew().set(a, vec[4]),
				MutVector.getNew().set(a, vec[5])
		};

		MutVector ca, cb;
		ca = MutVector.Cross(va[2], va[1]);
		cb = MutVector.Cross(vb[2], vb[1]);

		ca.resize(1.0);
		cb.resize(1.0);

		double max_a = 0, max_b = 0;

		//将三角形A的顶点在ca上的投影最小值设为0， 同理将cb作相同操作
		for(int i = 0; i < 3; i++) {

			// max_a is how far the deepest B vertex goes below A's plane, and max_b the same for A
			// against B. Starting both at 0 keeps them non-negative.
			max_a = max(max_a, - Vector.Dot(ca, vb[i]));
			max_b = max(max_b, - Vector.Dot(cb, va[i]));
		}


		ca.resize(- max_a);
		cb.resize(max_b);

		MutVector best_distant = (ca.getSize() < cb.getSize() ? ca : cb);





		//求线的距离
		MutVector da = MutVector.getNew(),
				db = MutVector.getNew(),
				pa = MutVector.getNew(),
				pb = MutVector.getNew();


		MutVector dis;
		Vector aa, bb;
		for(int i = 0; i < 3; i++) {
			for(int j = 0; j < 3; j++) {

				aa = vec[i];
				bb = vec[3 + j];

				da.set(aa, vec[(i + 1) % 3]).resize(1.0);
				db.set(bb, vec[3 + (j + 1) % 3]).resize(1.0);
				ca = MutVector.Cross(da, db);
				pa.set(aa, vec[(i + 2) % 3]);
				pb.set(bb, vec[3 + (j + 2) % 3]);

				//如果两个垂点在线的同侧则跳过此线
				if(Vector.Dot(ca, pa) * Vector.Dot(ca, pb) >= 0)
					continue;


				dis = LineDist(aa, da, bb, db);

				//比较最小
				if(dis.getSize() < best_distant.getSize())
					best_distant = dis;
			}
		}

		return best_distant;
	}

	//线距
	private static MutVector LineDist(Vector sa, Vector da, Vector sb, Vector db) {

		MutVector v = MutVector.getNew().set(sa, sb);

		double v1p = Vector.Dot(v, da);
		double v2p = Vector.Dot(v, db);
		double p12 = Vector.Dot(da, db);

		// Near ±1 the denominator 1 - p12² approaches zero, so the gap orthogonal to da is
		// returned instead.
		if(abs(p12) > 0.999) //线近乎重叠平行，点距
			return v.toOrthogonal(da);

		// These are the parameters of the closest points on line a and on line b. Perpendicular
		// directions give p12 = 0, so p2s = v1p and p1s = -v2p.
		double p2s = (v1p - v2p * p12) / (1.0 - p12 * p12);
		double p1s = (v2p - v1p * p12) / (p12 * p12 - 1.0);


		return v.set(MutVector.getNew().set(sa).add(da, p2s),
		 MutVector.getNew().set(sb).add(db, p1s));
	}

	private static final double abs(double a) { return a < 0 ? - a : a; }
	private static final double max(double a, double b) { return a < b ? b : a; }
}
