/*
 * Builds a small fixed arena from axis-aligned boxes, two wedge ramps and two posts, all given in
 * half-size units. The int makeBox turns a corner and size into the eight-corner layout, top four
 * first. The float makeBox doubles every coordinate in place before creating the BoxShape.
 */
package net.talbenix.blockcraft;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.phisics.WorldObject;

public class RoboConMapA1 implements MapBuilder
{
	public static final Vector FIRST_PLACE = MutVector.getNew().set(48, 48, 48);
	
	public Vector getFirstPlace()
	{
		return FIRST_PLACE;
	}
	
	public WorldObject make()
	{
		WorldObject world = new WorldObject();
		
		// Floor 144 by 192 with its top at height 0. After doubling it is 288 by 384 and 8 deep.
		world.addChild(makeBox(0, 0, -4, 144, 192, 4, 0, 1));

		world.addChild(makeBox(0, 0, 0, 48, 48, 16, 0, 3));
		world.addChild(makeBox(48, 12, 12, 48, 24, 4, 0, 0));
		world.addChild(makeBox(96, 0, 0, 48, 48, 16, 0, 3));
		world.addChild(makeBox(112, 16, 16, 16, 16, 8, 0, 5));
		world.addChild(makeBox(0, 144, 0, 144, 48, 16, 0, 3));

		// Each corner is (x, height, y). This ramp is 16 high at y 48 and falls to 0 at y 80,
		// while the next one rises from 0 at y 112 to 16 at y 144.
		world.addChild(makeBox(new float[]{
				0, 16, 48, 48, 16, 48, 48, 0, 80, 0, 0, 80,
				0, 0, 48, 48, 0, 48, 48, 0, 80, 0, 0, 80,
		}, 0, 4));
		world.addChild(makeBox(new float[]{
				96, 0, 112, 144, 0, 112, 144, 16, 144, 96, 16, 144,
				96, 0, 112, 144, 0, 112, 144, 0, 144, 96, 0, 144,
		}, 0, 4));
		
		// Posts 2 by 2 and 64 high, standing at (48, 48) and (94, 80).
		world.addChild(makeBox(48, 48, 0, 2, 64, 2, 0, 3));
		world.addChild(makeBox(94, 80, 0, 2, 64, 2, 0, 3));
		
		return world;
	}
	
	// z is the height axis; it becomes the second coordinate of each vertex
	private static BoxShape makeBox(int x, int y, int z, int dx, int dy, int dz, int texture, int color)
	{
		return makeBox(new float[]{
				x     , z + dz, y     , x + dx, z + dz, y     , x + dx, z + dz, y + dy, x     , z + dz, y + dy, 
				x     , z     , y     , x + dx, z     , y     , x + dx, z     , y + dy, x     , z     , y + dy,
				}, texture, color);
	}
	
	private static BoxShape makeBox(float[] f, int text_id, int texture_id)
	{
		float rate = 2;
		
		for(int j = 0; j < 24; j++)
		{
			f[j] *= rate;
		}
		
		return new BoxShape(f, text_id, texture_id);
	}
}
