/*
 * Contract for building a level, where only the start place and geometry are required. The restart
 * defaults wrap the first place and rotation in single-element arrays.
 */
package net.talbenix.blockcraft;

import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.phisics.WorldObject;

public interface MapBuilder
{
	default WorldObject[] makeObjects()
	{
		return new WorldObject[0];
	}
	
	Vector getFirstPlace();
	
	default Vector getFirstRotate()
	{
		return Vector.ZERO;
	}
	
	default Vector[] getRestartPlaces()
	{
		return new Vector[]{getFirstPlace()};
	}
	
	default Vector[] getRestartRotates()
	{
		return new Vector[]{getFirstRotate()};
	}
	
	WorldObject make();
}
