/*
 * An abstract read-only 3D vector whose subclasses supply the components and the length. The axis
 * and zero constants are MutVector instances typed as Vector. equals and sameDirection compare
 * within the absolute tolerance E_RANGE, while compareTo orders by length alone.
 */
package net.talbenix.blockcraft.amount;

public abstract class Vector implements Comparable<Vector> {
	private static final double E_RANGE = 0.0001;
	
	public static final Vector X_AXIS = new MutVector().set(1, 0, 0);
	public static final Vector Y_AXIS = new MutVector().set(0, 1, 0);
	public static final Vector Z_AXIS = new MutVector().set(0, 0, 1);
	public static final Vector ZERO = new MutVector().set(0, 0, 0);
	
	public Vector() {
	}
	public abstract double getX();
	public abstract double getY();
	public abstract double getZ();
	public abstract double getSize();
	/**
	 * Squared distance that avoids a square root, so compare it against squared thresholds.
	 */
	public double getDistS(Vector v) {
		return pow(getX() - v.getX())
				+ pow(getY() - v.getY())
				+ pow(getZ() - v.getZ());
	}
	private static double pow(double x) {
		return x * x;
	}

	public static double Dot(Vector v1, Vector v2) {
		return v1.getX() * v2.getX()
				+ v1.getY() * v2.getY()
				+ v1.getZ() * v2.getZ();
	}
	/**
	 * Angle in radians. r is kept within -1 and 1 because rounding can push it slightly past them,
	 * which would make acos return NaN. A zero-length argument makes r NaN, which gives 0.
	 */
	public static double angle(Vector v1, Vector v2) {
		double r = Dot(v1, v2) / (v1.getSize() * v2.getSize());
		return Math.acos(r < 1 ? (r > -1 ? r : -1) : 1);
	}
	/**
	 * True when v1·v2 equals |v1||v2| within tolerance, meaning the angle is zero. The tolerance
	 * is absolute, so long vectors must be more closely aligned, and a zero vector counts as the
	 * same direction as any vector.
	 */
	public static boolean sameDirection(Vector v1, Vector v2) {
		if (v1 == v2) return true;
		return isZero(Dot(v1, v2) - v1.getSize() * v2.getSize());
	}
	
	protected static boolean isZero(double v) {
		if (-E_RANGE < v && v < E_RANGE) return true;
		return false;
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof Vector)) {
			return false;
		}
		Vector v2 = (Vector)o;
		// Compares component by component within E_RANGE, so (0,0,0) equals (0.00005,0,0).
		if (isZero(getX() - v2.getX())
				&& isZero(getY() - v2.getY())
				&& isZero(getZ() - v2.getZ())) {
			return true;
		}
		return false;
	}
	/**
	 * Orders by length only, so two different vectors of equal length compare as 0 even when
	 * equals returns false.
	 */
	@Override
	public int compareTo(Vector v) {
		return Double.compare(getSize(), v.getSize());
	}
	

	public String toString() {
		return String.format("(%.2f, %.2f, %.2f)", getX(), getY(), getZ());
	}
}
