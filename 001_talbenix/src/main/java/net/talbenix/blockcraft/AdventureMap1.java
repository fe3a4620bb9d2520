/*
 * Builds a fixed level out of sloped slabs plus one compiled machine, and supplies its start pose
 * through MapBuilder. make writes vertex data in block units. make2 expands four top corners into
 * a full eight-corner slab, and make scales every coordinate in place into world units before each
 * BoxShape is created. The finished tree is shifted as a whole at the end. makeObjects loads the
 * machine separately and places it by its own offset.
 */
package net.talbenix.blockcraft;

import java.io.FileNotFoundException;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.phisics.WorldObject;
import net.talbenix.blockcraft.system.Game;

public class AdventureMap1 implements MapBuilder
{
	private static final float BLOCK_SIZE = 60; // x, z
	private static final float BLOCK_HEIGHT = 30; // y
	
	private static final Vector FIRST_PLACE = MutVector.getNew().set(0, -24, -150);
	/**
	 * A copy of the Y axis resized to length π/2.
	 */
	private static final Vector FIRST_ROTATE = MutVector.getNew().set(Vector.Y_AXIS).resize(Math.PI / 2);
	
	public Vector getFirstPlace()
	{
		return FIRST_PLACE;
	}
	
	public Vector getFirstRotate()
	{
		return FIRST_ROTATE;
	}
	
	public WorldObject[] makeObjects()
	{
		// Sized for exactly one machine. If loading or compiling fails, the exception is printed
		// and slot 0 stays null in the returned array.
		WorldObject[] array = new WorldObject[1];
		try
		{
			Machine machine1 = MachineCompiler.compile(Game.loadFile("res/box_object.bcm"));
			machine1.moveP(MutVector.getNew().set(-80, 0, 100));
			array[0] = machine1;
		}
		catch (FileNotFoundException | CompileException e)
		{
			e.printStackTrace();
		}
		return array;
	}
	
	public WorldObject make()
	{
		WorldObject world = new WorldObject();
		
		// Ground slab 16 by 16 blocks with its top at y 0 and bottom at y -1. After scaling it
		// spans 960 by 960 units and is 30 deep.
		world.addChild(make(new float[] {
				0, 0, 0, 0, 0, 16,
				16, 0, 16, 16, 0, 0,
				0, -1, 0, 0, -1, 16,
				16, -1, 16, 16, -1, 0,
		}, 0, 1));
		
		world.addChild(make2(new float[] {
				0, 4, 0, 0, 5, 1,
				2, 5, 1, 2, 4, 0,
		}, 0, 3));
		
		world.addChild(make2(new float[] {
				0, 5, 1, 0, 5, 3,
				2, 5, 3, 2, 5, 1,
		}, 0, 3));
		
		world.addChild(make2(new float[] {
				0, 5, 3, 0, 1, 7,
				2, 1, 7, 2, 5, 3,
		}, 0, 3));
		
		world.addChild(make2(new float[] {
				0, 1, 7, 0, 1, 8,
				2, 1, 8, 2, 1, 7,
		}, 0, 3));
		
		world.addChild(make2(new float[] {
				2, 1, 7, 2, 1, 8,
				3, 0, 8, 3, 0, 7,
		}, 0, 3));
		
		world.addChild(make(new float[] {
				2, 5, 2, 2, 5, 3,
				4, 5, 3, 4, 5, 2,
				2, 4, 2, 2, 4, 3,
				4, 4, 3, 4, 4, 2,
		}, 0, 0));
		
		world.addChild(make2(new float[] {
				3, 0, 1, 3, 0, 2, 
				7, 4, 2, 7, 4, 1,
		}, 0, 3));
		
		world.addChild(make2(new float[] {
				7, 4, 1, 7, 4, 2,
				8, 4, 2, 8, 4, 1,
		}, 0, 3));

		world.addChild(make2(new float[] {
				4, 5, 2, 4, 5, 3,
				5, 4, 3, 5, 4, 2,
		}, 0, 3));

		world.addChild(make2(new float[] {
				5, 4, 2, 5, 4, 3,
				8, 4, 3, 8, 4, 2,
		}, 0, 3));

		world.addChild(make2(new float[] {
				7, 4, 3, 7, 0, 9,
				8, 0, 9, 8, 4, 3,
		}, 0, 3));
		
		// Thirty thin steps between x 5 and 7. Step i sits at y = 4 - 0.4/3·i and spans z 3+0.2i
		// to 3+0.2(i+1), so i=0 covers z 3–3.2 at y 4 and i=29 ends at z 9 near y 0.13.
		for(int i = 0; i < 30; i++)
		{
			float y = 4f - 0.4f / 3 * i;
			float z1 = 3 + 0.2f * i;
			float z2 = 3 + 0.2f * (i + 1);

			world.addChild(make2(new float[] {
					5, y, z1, 5, y, z2,
					7, y, z2, 7, y, z1,
			}, 0, 3));
		}
		
		world.moveP(MutVector.getNew().set(-BLOCK_SIZE * 4, -BLOCK_HEIGHT, BLOCK_SIZE * 7));
		
		return world;
	}
	
	// Builds a slab from the 4 top vertices; the bottom vertices get y = 0
	private static BoxShape make2(float[] buf, int text_id, int texture_id)
	{
		float[] f = new float[24];
		
		for(int i = 0; i < 24; i++)
		{
			// Indices 12–23 are the four bottom corners. Their y components (i % 3 == 1) are
			// zeroed, and their x and z are copied from the matching top corner via i % 12.
			if(i >= 12 && i % 3 == 1)
			{
				f[i] = 0;
			}
			else
			{
				f[i] = buf[i % 12];
			}
		}
		
		return make(f, text_id, texture_id);
	}
	
	private static BoxShape make(float[] buf1, int text_id, int texture_id)
	{
		// Mutates the caller's array: x is multiplied by 60, y by 30 and z by -60, so block z 7
		// ends up at -420 before the final world offset.
		for(int i = 0; i < 24; i++)
		{
			buf1[i] *= i % 3 == 1 ? BLOCK_HEIGHT : i % 3 == 2 ? -BLOCK_SIZE : BLOCK_SIZE;
		}
		
		return new BoxShape(buf1, text_id, texture_id);
	}
}
