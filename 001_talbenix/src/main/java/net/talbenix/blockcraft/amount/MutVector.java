/*
 * A mutable 3D vector that caches its length in size alongside x, y and z. Most operations change
 * the vector in place and return this for chaining, and they refresh size through set; new
 * instances come from getNew. Serialization stores only three floats through the FastSerializable
 * read/write pair, so the fields are transient and precision drops to float.
 */
package net.talbenix.blockcraft.amount;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import net.talbenix.blockcraft.system.server.FastSerializable;

public final class MutVector extends Vector implements Serializable, FastSerializable {
	private static final long serialVersionUID = 2L;

	/**
	 * Transient because writeObject and readObject store the components by hand as floats.
	 */
	private transient double x, y, z;
	/**
	 * Cached length that must match x, y and z. setOnly does not update it, so each caller either
	 * calls setSize, assigns size directly, or relies on the length being unchanged, as reverse
	 * and the one-axis rotate do.
	 */
	private transient double size;
	
	MutVector() {
	}
	
	public MutVector set(double x, double y, double z) {
		setOnly(x, y, z);
		setSize();
		return this;
	}
	private void setOnly(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
	private void setSize() {
		this.size = Math.sqrt(getX() * getX() + getY() * getY() + getZ() * getZ());
	}

	/**
	 * Copies v's cached size instead of taking a square root again.
	 */
	public MutVector set(Vector v) {
		setOnly(v.getX(), v.getY(), v.getZ());
		size = v.getSize();
		return this;
	}
	/**
	 * Gives the displacement from vs to ve, that is ve minus vs.
	 */
	public MutVector set(Vector vs, Vector ve) {
		return set(ve.getX() - vs.getX(), ve.getY() - vs.getY(), ve.getZ() - vs.getZ());
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public double getZ() {
		return z;
	}

	@Override
	public double getSize() {
		return size;
	}
	
	public MutVector add(Vector v) {
		return set(getX() + v.getX(),
				getY() + v.getY(),
				getZ() + v.getZ());
	}
	/**
	 * Adds v scaled by rate, so a rate of -1 subtracts v.
	 */
	public MutVector add(Vector v, double rate) {
		return set(getX() + v.getX() * rate,
				getY() + v.getY() * rate,
				getZ() + v.getZ() * rate);
	}
	/**
	 * Scales by rate = size / this.size. For example, (3,4,0) has length 5, and resize(10) gives
	 * rate 2 and (6,8,0) with size 10. A negative size flips the direction while the cached size
	 * stays positive. A zero-length vector has no direction and is returned unchanged.
	 */
	public MutVector resize(double size) {
		if (this.size == 0) return this;
		double rate = size / this.size;
		setOnly(getX() * rate, getY() * rate, getZ() * rate);
		this.size = size > 0 ? size : -size;
		return this;
	}
	/**
	 * Negation keeps the length, so the cached size stays valid without setSize.
	 */
	public MutVector reverse() {
		setOnly(-getX(), -getY(), -getZ());
		return this;
	}
	/**
	 * Projects onto p: it takes the unit vector pn and d = this·pn, then scales pn to d, and a
	 * negative d flips pn. For example, (3,4,0) onto X_AXIS gives d = 3 and the result (3,0,0).
	 */
	public MutVector toParallel(Vector p) {
		MutVector pn = getNew().set(p).resize(1);
		double d = Vector.Dot(this, pn);
		return set(pn).resize(d);
	}
	/**
	 * Removes the component along p by adding pn times -(this·pn), so (3,4,0) against X_AXIS
	 * becomes (0,4,0). A zero p leaves pn zero and this unchanged.
	 */
	public MutVector toOrthogonal(Vector p) {
		MutVector pn = getNew().set(p).resize(1);
		return add(pn, -Vector.Dot(this, pn));
	}
	/**
	 * Applies the Rodrigues rotation matrix about the unit axis rvn by ra radians. For example,
	 * (1,0,0) about Z_AXIS by π/2 gives c = 0 and s = 1, producing (0,1,0). It uses setOnly
	 * because rotation keeps the length.
	 */
	public MutVector rotate(Vector rv, double ra) {
		MutVector rvn = getNew().set(rv).resize(1);
		double c = Math.cos(ra);
		double s = Math.sin(ra);
		setOnly(
				(c + rvn.getX() * rvn.getX() * (1 - c)) * getX()
				+ (rvn.getX() * rvn.getY() * (1 - c) - rvn.getZ() * s) * getY()
				+ (rvn.getX() * rvn.getZ() * (1 - c) + rvn.getY() * s) * getZ(),
				
				(rvn.getY() * rvn.getX() * (1 - c) + rvn.getZ() * s) * getX()
				+ (c + rvn.getY() * rvn.getY() * (1 - c)) * getY()
				+ (rvn.getY() * rvn.getZ() * (1 - c) - rvn.getX() * s) * getZ(),
				
				(rvn.getZ() * rvn.getX() * (1 - c) - rvn.getY() * s) * getX()
				+ (rvn.getZ() * rvn.getY() * (1 - c) + rvn.getX() * s) * getY()
				+ (c + rvn.getZ() * rvn.getZ() * (1 - c)) * getZ());
		return this;
	}
	/**
	 * Moves center to the origin, rotates, then moves back; the final set recomputes size because
	 * the shift changed the length.
	 */
	public MutVector rotate(Vector center, Vector rv, double ra) {
		setOnly(getX() - center.getX(), getY() - center.getY(), getZ() - center.getZ());
		rotate(rv, ra);
		set(getX() + center.getX(), getY() + center.getY(), getZ() + center.getZ());
		return this;
	}
	
	/**
	 * Cross product v1 × v2, so X_AXIS × Y_AXIS gives (0,0,1).
	 */
	public static MutVector Cross(Vector v1, Vector v2) {
		return MutVector.getNew().set(
				v1.getY() * v2.getZ() - v1.getZ() * v2.getY(),
				v1.getZ() * v2.getX() - v1.getX() * v2.getZ(),
				v1.getX() * v2.getY() - v1.getY() * v2.getX());
	}
	/**
	 * Gives the point dividing v1 to v2 in the ratio m1:m2 by weighting v1 with m2 and v2 with m1.
	 * For example, v1 (0,0,0), v2 (10,0,0), m1 1 and m2 3 give 10/4 = (2.5,0,0). When m1 + m2 is
	 * 0, the division by zero yields infinite or NaN components.
	 */
	public static MutVector iDivision(Vector v1, Vector v2, double m1, double m2) {
		double x = (v1.getX() * m2 + v2.getX() * m1) / (m1 + m2);
		double y = (v1.getY() * m2 + v2.getY() * m1) / (m1 + m2);
		double z = (v1.getZ() * m2 + v2.getZ() * m1) / (m1 + m2);
		return MutVector.getNew().set(x, y, z);
	}
	
	public static MutVector getNew() {
		return new MutVector();
	}
	public void recycle() {
	}
	
	/**
	 * Java serialization hook: defaultWriteObject writes no component data because all the fields
	 * are transient, then write adds three floats.
	 */
	@SuppressWarnings("unused")
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		write(out);
	}
	@SuppressWarnings("unused")
	private void readObject(ObjectInputStream in)
			throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		read(in);
	}

	/**
	 * Each float goes through set, so size is recomputed after reading.
	 */
	@Override
	public void read(ObjectInputStream in) throws IOException {
		set(in.readFloat(), in.readFloat(), in.readFloat());
	}

	@Override
	public void write(ObjectOutputStream out) throws IOException {
		// The cast to float loses precision, and read widens the values back to double.
		out.writeFloat((float)getX());
		out.writeFloat((float)getY());
		out.writeFloat((float)getZ());
	}
}
