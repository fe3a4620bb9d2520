/*
 * Builds a row of five identical lanes spaced four blocks apart along x, with a restart point and
 * a compiled machine at each lane. Every placement works in blocks of 72 world units: move and the
 * makeBlock overloads multiply x and z by BLOCK_SIZE, and heights are given as fractions of a
 * block. Each stage method builds its own WorldObject at the origin. make then shifts it into
 * place before adding it to the world.
 */
package net.talbenix.blockcraft;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.compiler.CompileException;
import net.talbenix.blockcraft.compiler.MachineCompiler;
import net.talbenix.blockcraft.game.Machine;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.model.BoxShape;
import net.talbenix.blockcraft.model.model.TextGroup;
import net.talbenix.blockcraft.phisics.WorldObject;
import net.talbenix.blockcraft.system.Game;

public class MiniRoboConMap
		implements MapBuilder
{
	private static final int BLOCK_SIZE = 72;
	
	private static final Vector FIRST_PLACE = MutVector.getNew().set(BLOCK_SIZE, BLOCK_SIZE + 4, 0);
	
	/**
	 * Five entries at x 0, 4, 8, 12 and 16 blocks, the same x offsets make and makeObjects use for
	 * the lanes, lifted 4 units above one block height.
	 */
	private static final Vector[] RESTART_PLACES = new Vector[]{
			MutVector.getNew().set(0, BLOCK_SIZE + 4, BLOCK_SIZE),
			MutVector.getNew().set(BLOCK_SIZE * 4, BLOCK_SIZE + 4, BLOCK_SIZE),
			MutVector.getNew().set(BLOCK_SIZE * 8, BLOCK_SIZE + 4, BLOCK_SIZE),
			MutVector.getNew().set(BLOCK_SIZE * 12, BLOCK_SIZE + 4, BLOCK_SIZE),
			MutVector.getNew().set(BLOCK_SIZE * 16, BLOCK_SIZE + 4, BLOCK_SIZE),
	};
	
	/**
	 * One zero rotation per restart place, kept the same length as RESTART_PLACES.
	 */
	private static final Vector[] RESTART_ROTATES = new Vector[]{
			MutVector.getNew().set(Vector.ZERO),
			MutVector.getNew().set(Vector.ZERO),
			MutVector.getNew().set(Vector.ZERO),
			MutVector.getNew().set(Vector.ZERO),
			MutVector.getNew().set(Vector.ZERO),
	};
	
	public Vector[] getRestartPlaces()
	{
		return RESTART_PLACES;
	}
	
	public Vector[] getRestartRotates()
	{
		return RESTART_ROTATES;
	}
	
	public WorldObject[] makeObjects()
	{
		List<WorldObject> objects = new ArrayList<WorldObject>();
		
		try
		{
			// Each machine is compiled from the file anew, set 8 blocks deep in its lane and
			// raised 100.8 units. If one load fails, the machines already added are still returned
			// and the rest are skipped.
			Machine o1 = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(o1, 0, 8);
			o1.moveP(Vector.Y_AXIS, 112 * 0.9);
			objects.add(o1);
			
			o1 = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(o1, 4, 8);
			o1.moveP(Vector.Y_AXIS, 112 * 0.9);
			objects.add(o1);
			
			o1 = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(o1, 8, 8);
			o1.moveP(Vector.Y_AXIS, 112 * 0.9);
			objects.add(o1);
			
			o1 = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(o1, 12, 8);
			o1.moveP(Vector.Y_AXIS, 112 * 0.9);
			objects.add(o1);
			
			o1 = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(o1, 16, 8);
			o1.moveP(Vector.Y_AXIS, 112 * 0.9);
			objects.add(o1);
		}
		catch (FileNotFoundException | CompileException e)
		{
			e.printStackTrace();
		}
		
		return objects.toArray(new WorldObject[objects.size()]);
	}
	
	public Vector getFirstPlace()
	{
		return FIRST_PLACE;
	}
	
	public WorldObject make()
	{
		WorldObject world = new WorldObject();
		
		WorldObject signs = new WorldObject();
		
		// A plate 20 by 3 blocks and one block high (1440 by 216 by 72 units), shifted 8.5 blocks
		// along x.
		BoxShape infinite = makeBlock(0, 0, 20, 3, 1, 2, 3);
		move(infinite, 8.5, 0);
		signs.addChild(infinite);
		
		world.addChild(signs);
		
		// Each lane is built at the origin, then shifted 0, 4, 8, 12 or 16 blocks in x and 2
		// blocks in z.
		WorldObject stage = stage03(1);
		move(stage, 0, 2);
		world.addChild(stage);
		stage = stage03(2);
		move(stage, 4, 2);
		world.addChild(stage);
		stage = stage03(3);
		move(stage, 8, 2);
		world.addChild(stage);
		stage = stage03(4);
		move(stage, 12, 2);
		world.addChild(stage);
		stage = stage03(5);
		move(stage, 16, 2);
		world.addChild(stage);
		
		return world;
	}
	
	private WorldObject stage03(int no)
	{
		WorldObject world = new WorldObject();
		
		WorldObject signs = new WorldObject(true, true);
		
		world.addChild(signs);
		
		makeTextA(signs, new String[]{"レーン" + no, "モノをカイシユウしよう"});
		
		// Seven rows, so the first row lands at z 6 and the last at z 0. The trailing zero leaves
		// x 2, z 0 open for the 1.2-high block added below.
		makeBlockMatrix(world, new double[][]{
				{1.35d, 1d, 1.35d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1.35d, 1d, 1.35d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1d, 1d, 0},
		});
		
		// Two wedges at x 0 whose +z edge is higher than their -z edge. z 1 rises from 1.0 to
		// 1.175 and z 2 from 1.175 to 1.35, so together they ramp from the height of the z 0 block
		// up to the 1.35 block at z 3.
		world.addChild(makeBlock(0, 2, 1, 1, new double[]{1.35d, 1.35d, 1.175d, 1.175d}, 2, 7));
		world.addChild(makeBlock(0, 1, 1, 1, new double[]{1.175d, 1.175d, 1d, 1d}, 2, 7));
		
		// Plates 0.05 blocks (3.6 units) thick. Each is lifted half its height by makeBlock and
		// then 93.6 units more, so it floats above the one-block cells at (1,3), (2,4), (2,5) and
		// (1,6).
		BoxShape fence = makeBlock(1, 3, .05, 2, 1);
		fence.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		world.addChild(fence);
		fence = makeBlock(2, 4, .05, 2, 1);
		fence.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		world.addChild(fence);
		fence = makeBlock(2, 5, .05, 2, 1);
		fence.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		world.addChild(fence);
		fence = makeBlock(1, 6, .05, 2, 1);
		fence.moveP(Vector.Y_AXIS, 1.3 * BLOCK_SIZE);
		world.addChild(fence);
		
		// Fills the cell the matrix left empty with a block 1.2 high, texture 0 and colour 6.
		world.addChild(makeBlock(2, 0, 1.2, 0, 6));
		
		return world;
	}
	
	private WorldObject stage04()
	{
		WorldObject world = new WorldObject();
		
		WorldObject signs = new WorldObject(true, true);
		
		world.addChild(signs);
		
		makeTextA(signs, new String[]{"\u30b9\u30c6\u30fc\u30b7\u309b04 \u30a6\u30b3\u309b\u304b\u3059",
				"\u30e2\u30ce\u3092\u30aa\u30af\u307e\u3066\u309b\u30a6\u30b3\u309b\u304b\u305d\u3046"});
		
		// The first row is all zero, so the far row z 4 stays empty and is filled by the three
		// texture-0 blocks added below.
		makeBlockMatrix(world, new double[][]{
				{0d, 0d, 0d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
		});
		
		world.addChild(makeBlock(0, 4, 1, 0, 6));
		world.addChild(makeBlock(1, 4, 1, 0, 6));
		world.addChild(makeBlock(2, 4, 1, 0, 6));
		
		return world;
	}
	
	private WorldObject stage05()
	{
		WorldObject world = new WorldObject();
		
		WorldObject signs = new WorldObject(true, true);
		
		world.addChild(signs);
		
		makeTextA(signs, new String[]{"\u30b9\u30c6\u30fc\u30b7\u309b05 \u30ce\u305b\u308b", "モノをノせよう"});
		
		// The zero at x 2 in the first row leaves z 4 open for the 1.25-high block added below.
		makeBlockMatrix(world, new double[][]{
				{1d, 1d, 0d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
		});
		
		world.addChild(makeBlock(2, 4, 1.25, 0, 6));
		
		return world;
	}
	
	private WorldObject stage15()
	{
		WorldObject world = new WorldObject();
		
		WorldObject signs = new WorldObject(true, true);
		
		world.addChild(signs);
		
		makeTextA(signs, new String[]{"\u30b9\u30c6\u30fc\u30b7\u309b15 \u304f\u304f\u309b\u308b",
				"\u30e2\u3061\u30a2\u3051\u309b\u3066\u304f\u304f\u309b\u308a\u30cc\u3051\u3088\u3046"});
		
		// The middle row lands at z 2, and its outer cells are three blocks high. The posts and
		// the raised block below are placed between these two columns.
		makeBlockMatrix(world, new double[][]{
				{0d, 0d, 0d},
				{1d, 1d, 1d},
				{3d, 1d, 3d},
				{1d, 1d, 1d},
				{1d, 1d, 1d},
		});
		
		// Each post is 8 by 72 by 2 units and is lifted 1.5 blocks. Posts sit at x 0.5 or 1.5
		// blocks and at z 2 blocks offset by ±2.25 units.
		BoxShape shape = new BoxShape(8f, BLOCK_SIZE, 2f, 2, 7);
		shape.moveP(Vector.Y_AXIS, BLOCK_SIZE * 1.5);
		move(shape, 0.5d, 2);
		shape.moveP(Vector.Z_AXIS, -2.25);
		world.addChild(shape);
		shape = new BoxShape(8f, BLOCK_SIZE, 2f, 2, 7);
		shape.moveP(Vector.Y_AXIS, BLOCK_SIZE * 1.5);
		move(shape, 1.5d, 2);
		shape.moveP(Vector.Z_AXIS, -2.25);
		world.addChild(shape);
		shape = new BoxShape(8f, BLOCK_SIZE, 2f, 2, 7);
		shape.moveP(Vector.Y_AXIS, BLOCK_SIZE * 1.5);
		move(shape, 0.5d, 2);
		shape.moveP(Vector.Z_AXIS, 2.25);
		world.addChild(shape);
		shape = new BoxShape(8f, BLOCK_SIZE, 2f, 2, 7);
		shape.moveP(Vector.Y_AXIS, BLOCK_SIZE * 1.5);
		move(shape, 1.5d, 2);
		shape.moveP(Vector.Z_AXIS, 2.25);
		world.addChild(shape);
		
		shape = makeBlock(1, 2, 1, 2, 7);
		shape.moveP(Vector.Y_AXIS, BLOCK_SIZE * 2);
		world.addChild(shape);
		
		world.addChild(makeBlock(0, 4, 1, 0, 5));
		world.addChild(makeBlock(1, 4, 1, 0, 5));
		world.addChild(makeBlock(2, 4, 1, 0, 5));
		
		return world;
	}
	
	/**
	 * Line i is lifted 84 - 3i units (84, 81, …), so later lines sit lower. Every line is shifted
	 * -0.4 blocks in x and -0.5 in z (-28.8 and -36 units).
	 */
	private static void makeTextA(WorldObject world, String[] text)
	{
		for(int i = 0; i < text.length; i++)
		{
			TextGroup textGroup = new TextGroup(text[i], 3);
			textGroup.moveP(Vector.Y_AXIS, BLOCK_SIZE + 12 - 3 * i);
			move(textGroup, -0.4d, -0.5d);
			world.addChild(textGroup);
		}
	}
	
	/**
	 * Same layout as makeTextA, after which each line is turned by π about the Y axis around the
	 * point (72, 0, 144).
	 */
	private void makeTextB(WorldObject world, String[] text)
	{
		for(int i = 0; i < text.length; i++)
		{
			TextGroup textGroup = new TextGroup(text[i], 3);
			textGroup.moveP(Vector.Y_AXIS, BLOCK_SIZE + 12 - 3 * i);
			move(textGroup, -0.4d, -0.5d);
			textGroup.rotateP(MutVector.getNew().set(BLOCK_SIZE, 0, BLOCK_SIZE * 2), Vector.Y_AXIS, Math.PI);
			world.addChild(textGroup);
		}
	}
	
	/**
	 * x and z are in blocks; y is left unchanged.
	 */
	private static void move(Model model, double x, double z)
	{
		model.moveP(MutVector.getNew().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
	}
	
	// Rows are given from the far end, so the last row is placed at z = 0
	private static void makeBlockMatrix(WorldObject world, double[][] blockHeights)
	{
		for(int y = 0; y < blockHeights.length; y++)
		{
			for(int x = 0; x < blockHeights[y].length; x++)
			{
				// Cells of zero or less are skipped, and rows may differ in length.
				if(blockHeights[blockHeights.length - 1 - y][x] > 0)
				{
					world.addChild(makeBlock(x, y, blockHeights[blockHeights.length - 1 - y][x], 2, 7));
				}
			}
		}
	}
	
	/**
	 * Single-block footprint.
	 */
	private static BoxShape makeBlock(double x, double z, double height, int textureId, int colorId)
	{
		return makeBlock(x, z, 1, 1, height, textureId, colorId);
	}
	
	/**
	 * height is converted to units first, so it both sizes the box and lifts it by half. For
	 * example, height 1.2 gives 86.4 units lifted by 43.2.
	 */
	private static BoxShape makeBlock(double x, double z, double dw, double dd, double height, int textureId, int colorId)
	{
		height *= BLOCK_SIZE;
		BoxShape shape = new BoxShape((float) (dw * BLOCK_SIZE), (float) height, (float) (dd * BLOCK_SIZE), textureId, colorId);
		shape.moveP(MutVector.getNew().set(x * BLOCK_SIZE, height / 2, z * BLOCK_SIZE));
		return shape;
	}
	
	/**
	 * Wedge with a flat bottom at y 0. heights[0]..[3] become the top heights at corners (-x,+z),
	 * (+x,+z), (-x,-z) and (+x,-z), with x1 and z1 half the width and depth. Unlike the other
	 * overloads it is not lifted, because the corner heights already count from 0.
	 */
	private static BoxShape makeBlock(double x, double z, double dx, double dz, double[] heights, int textureId, int colorId)
	{
		final float x1 = (float) (dx * BLOCK_SIZE / 2);
		float[] h = new float[4];
		final float z1 = (float) (dz * BLOCK_SIZE / 2);
		for(int i = 0; i < h.length; i++)
		{
			h[i] = (float)(heights[i] * BLOCK_SIZE);
		}
		BoxShape shape = new BoxShape(new float[]{
				-x1, h[2], -z1, x1, h[3], -z1, x1, h[1], z1, -x1, h[0], z1,
				-x1, 0, -z1, x1, 0, -z1, x1, 0, z1, -x1, 0, z1,
		}, textureId, colorId);
		shape.moveP(MutVector.getNew().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
		return shape;
	}
}
