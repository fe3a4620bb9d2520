/*
 * Holds a 3x3 double matrix that transforms vectors. fromRight computes M·v by dotting each row
 * with v, and fromLeft computes vᵀ·M by dotting each column with v; each returns a fresh
 * MutVector. getTranspose and product build new matrices, while add changes this matrix in place
 * and returns it for chaining.
 */
package net.talbenix.blockcraft.amount;

public final class Matrix {
	private final double[][] m = new double[3][3];

	public Matrix(double m00, double m01, double m02, double m10,
			double m11, double m12, double m20, double m21, double m22) {
		m[0][0] = m00; m[0][1] = m01; m[0][2] = m02;
		m[1][0] = m10; m[1][1] = m11; m[1][2] = m12;
		m[2][0] = m20; m[2][1] = m21; m[2][2] = m22;
	}

	/**
	 * Treats v1 as a column vector, so each output component is one row of m dotted with (x, y,
	 * z); the identity matrix returns v1's components unchanged.
	 */
	public MutVector fromRight(Vector v1) {
		return MutVector.getNew()
				.set(m[0][0] * v1.getX() + m[0][1] * v1.getY() + m[0][2] * v1.getZ(),
				m[1][0] * v1.getX() + m[1][1] * v1.getY() + m[1][2] * v1.getZ(),
				m[2][0] * v1.getX() + m[2][1] * v1.getY() + m[2][2] * v1.getZ());
	}

	/**
	 * Row-vector product, equal to getTranspose().fromRight(v1) without building the transpose.
	 */
	public MutVector fromLeft(Vector v1) {
		return MutVector.getNew()
				.set(m[0][0] * v1.getX() + m[1][0] * v1.getY() + m[2][0] * v1.getZ(),
				m[0][1] * v1.getX() + m[1][1] * v1.getY() + m[2][1] * v1.getZ(),
				m[0][2] * v1.getX() + m[1][2] * v1.getY() + m[2][2] * v1.getZ());
	}

	public Matrix getTranspose() {
		return new Matrix(m[0][0], m[1][0], m[2][0], m[0][1], m[1][1], m[2][1],
				m[0][2], m[1][2], m[2][2]);
	}

	/**
	 * Changes this matrix rather than a copy, and m2 stays unchanged; both loops bound on m.length
	 * because the array is square.
	 */
	public Matrix add(Matrix m2) {
		for (int i=0; i<m.length; ++i) {
			for (int j=0; j<m.length; ++j) {
				m[i][j] += m2.m[i][j];
			}
		}
		return this;
	}

	/**
	 * Row-by-column product m1·m2 in which order matters, since product(a, b) generally differs
	 * from product(b, a); neither argument is changed.
	 */
	public static Matrix product(Matrix m1, Matrix m2) {
		return new Matrix(
				m1.m[0][0] * m2.m[0][0] + m1.m[0][1] * m2.m[1][0] + m1.m[0][2] * m2.m[2][0],
				m1.m[0][0] * m2.m[0][1] + m1.m[0][1] * m2.m[1][1] + m1.m[0][2] * m2.m[2][1],
				m1.m[0][0] * m2.m[0][2] + m1.m[0][1] * m2.m[1][2] + m1.m[0][2] * m2.m[2][2],
				
				m1.m[1][0] * m2.m[0][0] + m1.m[1][1] * m2.m[1][0] + m1.m[1][2] * m2.m[2][0],
				m1.m[1][0] * m2.m[0][1] + m1.m[1][1] * m2.m[1][1] + m1.m[1][2] * m2.m[2][1],
				m1.m[1][0] * m2.m[0][2] + m1.m[1][1] * m2.m[1][2] + m1.m[1][2] * m2.m[2][2],
				
				m1.m[2][0] * m2.m[0][0] + m1.m[2][1] * m2.m[1][0] + m1.m[2][2] * m2.m[2][0],
				m1.m[2][0] * m2.m[0][1] + m1.m[2][1] * m2.m[1][1] + m1.m[2][2] * m2.m[2][1],
				m1.m[2][0] * m2.m[0][2] + m1.m[2][1] * m2.m[1][2] + m1.m[2][2] * m2.m[2][2]
				);
	}

	/**
	 * Prints three lines of row values with two decimals each, so differences below 0.005 do not
	 * show.
	 */
	public String toString() {
		return String.format("%.2f %.2f %.2f\n%.2f %.2f %.2f\n%.2f %.2f %.2f",
				m[0][0], m[0][1], m[0][2],
				m[1][0], m[1][1], m[1][2],
				m[2][0], m[2][1], m[2][2]);
	}
}
