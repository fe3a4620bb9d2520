/*
 * Builds a fixed tutorial map for the MapBuilder interface from box shapes, text lines and
 * compiled machines, all measured in blocks of BLOCK_SIZE units. make() assembles the static
 * scene: two long base slabs plus fifteen stage groups. Each stage is built by its own stageNN
 * method around a local origin and then shifted into place with move(). makeObjects() compiles
 * machine files six times and places each result at a block position inside a stage area, while
 * getFirstPlace() hands out one fixed start point. The helpers share only the BLOCK_SIZE constant
 * and keep no state, so the public methods can be called in any order.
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

public class TutorialMap implements MapBuilder{

	/**
	 * Edge length of one block in world units; block coordinates are multiplied by it. The int
	 * expressions below (7*BLOCK_SIZE/4 = 126, 11*BLOCK_SIZE/8 = 99, BLOCK_SIZE/2 = 36) divide
	 * exactly only because it is 72.
	 */
	private static final int BLOCK_SIZE = 72;
	
	/**
	 * Start point (72, 76, 0): one block along x and 4 units above one block height. It is built
	 * once when the class loads, and the same instance is returned on every call.
	 */
	private static final Vector FIRST_PLACE = MutVector.getNew().set(BLOCK_SIZE, BLOCK_SIZE + 4, 0);
	
	@Override
	public WorldObject[] makeObjects() {
		List<WorldObject> vec = new ArrayList<>();
		try {
			Machine m = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			// move works in block units, so (13, 4) shifts by (936, 0, 288). That is cell (1, 2)
			// of stage04, which sits at (12, 2); the next moveP then lifts the machine by one
			// block height, 72.
			move(m, 13, 4);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);
		
			m = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(m, 17, 4);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);

			m = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(m, 0, -4);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);

			m = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(m, 2, -4);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);

			m = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
			move(m, -12, 2);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);

			// (-20, 4) is cell (1, 2) of stage15 at (-21, 2), the 1-tall middle cell between its
			// two 3-tall blocks.
			m = MachineCompiler.compile(Game.loadFile("res/_Wall.bcm"));
			move(m, -20, 4);
			m.moveP(Vector.Y_AXIS, BLOCK_SIZE);
			vec.add(m);

		} catch (FileNotFoundException | CompileException e) {
			e.printStackTrace();
		}
		return vec.toArray(new WorldObject[vec.size()]);
	}

	@Override
	public Vector getFirstPlace() {
		return FIRST_PLACE;
	}

	@Override
	public WorldObject make() {
		WorldObject root = new WorldObject();
		
		WorldObject base = new WorldObject();
		BoxShape wall;
		// Slab 20 blocks wide, 1 tall and 3 deep (1440 by 72 by 216 units). The two slabs are
		// centred at x = 8.5 and -11.5, 20 blocks apart, which equals their width.
		wall = makeBlock(0, 0, 20, 3, 1, 2, 3);
		move(wall, 8.5, 0);
		base.addChild(wall);
		wall = makeBlock(0, 0, 20, 3, 1, 2, 3);
		move(wall, -11.5, 0);
		base.addChild(wall);
		root.addChild(base);
		
		
		// Stage rows use local z = 0 to 4, so an offset of z = 2 puts them at 2 to 6, beside the
		// base. Stages 01-05 step x by 4, leaving one empty block between three-wide stages.
		WorldObject stage = stage01();
		move(stage, 0, 2);
		root.addChild(stage);
		stage = stage02();
		move(stage, 4, 2);
		root.addChild(stage);
		stage = stage03();
		move(stage, 8, 2);
		root.addChild(stage);
		stage = stage04();
		move(stage, 12, 2);
		root.addChild(stage);
		stage = stage05();
		move(stage, 16, 2);
		root.addChild(stage);

		// The second set of stages occupies z = -6 to -2, on the other side of the base, and uses
		// makeTextB so its labels are turned toward the base.
		stage = stage06();
		move(stage, 0, -6);
		root.addChild(stage);
		stage = stage07();
		move(stage, 4, -6);
		root.addChild(stage);
		stage = stage08();
		move(stage, 8, -6);
		root.addChild(stage);
		stage = stage09();
		move(stage, 12, -6);
		root.addChild(stage);
		stage = stage10();
		move(stage, 16, -6);
		root.addChild(stage);

		stage = stage11();
		move(stage, -5, 2);
		root.addChild(stage);
		stage = stage12();
		move(stage, -9, 2);
		root.addChild(stage);
		stage = stage13();
		move(stage, -13, 2);
		root.addChild(stage);
		stage = stage14();
		move(stage, -17, 2);
		root.addChild(stage);
		stage = stage15();
		move(stage, -21, 2);
		root.addChild(stage);
		
		return root;
	}

	private WorldObject stage01(){
		WorldObject root = new WorldObject();
		
		// Separate child for the text lines; stage06 also attaches a block to this holder instead
		// of to root.
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛01 ススむ",
			"コ゛ールまて゛ススもう",
		});
		
		
		
		// makeBlockMatrix reads these rows bottom-up. The last row becomes z = 0, and the zero
		// first row leaves z = 4 empty for the three blocks added below with other side and top
		// values.
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{1,1,1},
			{1,1,1},
			{1,1,1},
			{1,1,1},
		});
		root.addChild(makeBlock(0, 4, 1, 0,5));
		root.addChild(makeBlock(1, 4, 1, 0,5));
		root.addChild(makeBlock(2, 4, 1, 0,5));
		
		return root;
	}
	private WorldObject stage02(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛02 マか゛る",
			"マか゛つたミチをススもう",
		});
		
		
		
		// Reversed, this fills x = 0 at z = 0 and 1, all of z = 2, and x = 2 at z = 3. The result
		// is a path that turns twice and ends at the block added at (2, 4).
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{0,0,1},
			{1,1,1},
			{1,0,0},
			{1,0,0},
		});
		
		root.addChild(makeBlock(2, 4, 1, 0,5));
		
		return root;
	}
	private WorldObject stage03(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛03 ノホ゛る",
			"オカをコえよう",
		});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{0,0,0},
			{1.25, 1.25, 1.25},
			{0,0,0},
			{1,1,1},
		});
		
		// slopes leading up to and down from the raised row
		double[] cornerHeights = {1.25, 1.25, 1, 1};
		// Heights 0 and 1 go to the +z corners and 2 and 3 to the -z corners. At z = 1 the top
		// therefore rises from 1, beside the z = 0 row, to 1.25, beside the raised z = 2 row.
		root.addChild(makeBlock(0, 1, 1, 1, cornerHeights, 2, 7));
		root.addChild(makeBlock(1, 1, 1, 1, cornerHeights, 2, 7));
		root.addChild(makeBlock(2, 1, 1, 1, cornerHeights, 2, 7));
		// The swapped pairs make z = 3 fall from 1.25 back to 1, the height of the blocks at z =
		// 4.
		cornerHeights = new double[]{1, 1, 1.25, 1.25};
		root.addChild(makeBlock(0, 3, 1, 1, cornerHeights, 2, 7));
		root.addChild(makeBlock(1, 3, 1, 1, cornerHeights, 2, 7));
		root.addChild(makeBlock(2, 3, 1, 1, cornerHeights, 2, 7));
		
		root.addChild(makeBlock(0, 4, 1, 0,5));
		root.addChild(makeBlock(1, 4, 1, 0,5));
		root.addChild(makeBlock(2, 4, 1, 0,5));
		
		return root;
	}

	
	private WorldObject stage04(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛04 ウコ゛かす",
			"モノをオクまて゛ウコ゛かそう",
		});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{1,1,1},
			{1,1,1},
			{1,1,1},
			{1,1,1},
		});
		
		// Same layout as stage01, but the far row uses side and top values 0 and 6 instead of 0
		// and 5.
		root.addChild(makeBlock(0, 4, 1, 0,6));
		root.addChild(makeBlock(1, 4, 1, 0,6));
		root.addChild(makeBlock(2, 4, 1, 0,6));
		
		return root;
	}
	private WorldObject stage05(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛05 ノせる",
			"モノをノせよう",
		});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{1,1,0},
			{1,1,1},
			{1,1,1},
			{1,1,1},
			{1,1,1},
		});
		
		// The matrix leaves x = 2 of the far row empty; this block fills it at 1.25 tall, a
		// quarter block above its neighbours.
		root.addChild(makeBlock(2, 4, 1.25, 0, 6));
		
		return root;
	}
	private WorldObject stage06(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextB(name, new String[]{
				"ステーシ゛06 ツむ",
				"モノをツもう",
				});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{1,1,1},
			{1,1,1},
			{1,1,1},
			{1,1,1},
			{1,1,1},
		});
		
		// Quarter-block footprint, 1.001 tall (72.072 units against 72 for the floor cells). It
		// hangs on the label holder rather than on root.
		name.addChild(makeBlock(1, 1, 0.25, 0.25, 1.001, 0,6));
		
		return root;
	}

	private WorldObject stage07(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextB(name, new String[]{
				"ステーシ゛07 ワタる",
				"ホソいミチをワタろう",
				});
		
		// Four strips 0.125 blocks (9 units) wide at x = 1, one for each row from z = 1 to 4; the
		// only full block is at z = 0.
		root.addChild(makeBlock(1, 1, 0.125, 1,1, 2, 7));
		root.addChild(makeBlock(1, 2, 0.125, 1,1, 2, 7));
		root.addChild(makeBlock(1, 3, 0.125, 1,1, 2, 7));
		root.addChild(makeBlock(1, 4, 0.125, 1,1, 2, 7));

		root.addChild(makeBlock(1, 0, 1, 0,5));
		
		return root;
	}

	private WorldObject stage08(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextB(name, new String[]{
				"ステーシ゛08 ワタる2",
				"マか゛つたホソいミチをワタろう",
				});
		
		// The strips join end to end. This one is 103.5 deep, centred at z = 87.75, spanning 36 to
		// 139.5. The cross bar (153 wide, 9 deep, at z = 144) starts at 139.5. The next strip,
		// centred at 200.25, spans 148.5 to 252, and the last spans 252 to 324.
		root.addChild(makeBlock(2,1.21875, 0.125, 1.4375,1, 2, 7));
		root.addChild(makeBlock(1,2, 2.125, 0.125,1, 2, 7));
		root.addChild(makeBlock(0,2.78125, 0.125, 1.4375,1, 2, 7));
		root.addChild(makeBlock(0,4, 0.125, 1,1, 2, 7));
		
		
		root.addChild(makeBlock(2, 0, 1, 0,5));
		
		return root;
	}

	private WorldObject stage09(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextB(name, new String[]{
			"ステーシ゛09 コえる",
			"カヘ゛をコえよう",
		});
		
		
		
		// Reversed, rows z = 0 and 2 are empty and rows z = 1, 3 and 4 are filled.
		makeBlockMatrix(root, new double[][]{
			{1,1,1},
			{1,1,1},
			{0,0,0},
			{1,1,1},
			{0,0,0},
		});

		// Half-depth blocks split cell z = 2: the one centred at 2.25 covers 2.0 to 2.5 at height
		// 1, and the one at 1.75 covers 1.5 to 2.0 at height 1.5.
		root.addChild(makeBlock(0,2.25, 1, 0.5,1, 2, 7));
		root.addChild(makeBlock(1,2.25, 1, 0.5,1, 2, 7));
		root.addChild(makeBlock(2,2.25, 1, 0.5,1, 2, 7));
		
		root.addChild(makeBlock(0,1.75, 1, 0.5,1.5, 2, 7));
		root.addChild(makeBlock(1,1.75, 1, 0.5,1.5, 2, 7));
		root.addChild(makeBlock(2,1.75, 1, 0.5,1.5, 2, 7));
		
		root.addChild(makeBlock(0, 0, 1, 0,5));
		root.addChild(makeBlock(1, 0, 1, 0,5));
		root.addChild(makeBlock(2, 0, 1, 0,5));
		
		return root;
	}

	private WorldObject stage10(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextB(name, new String[]{
			"ステーシ゛10 コえる2",
			"タニをコえよう",
		});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{1,1,1},
			{1,1,1},
			{0,0,0},
			{1,1,1},
			{0,0,0},
		});

		// Only the far half of cell z = 2 is filled here, so 1.5 to 2.0 stays open between row z =
		// 1 and this half.
		root.addChild(makeBlock(0,2.25, 1, 0.5,1, 2, 7));
		root.addChild(makeBlock(1,2.25, 1, 0.5,1, 2, 7));
		root.addChild(makeBlock(2,2.25, 1, 0.5,1, 2, 7));
		
		root.addChild(makeBlock(0, 0, 1, 0,5));
		root.addChild(makeBlock(1, 0, 1, 0,5));
		root.addChild(makeBlock(2, 0, 1, 0,5));
		
		return root;
	}
	private WorldObject stage11(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛11 ノホ゛る",
			"タカいカヘ゛をノホ゛ろう",
		});
		
		// Rows z = 2 and 3 are 3 blocks tall; z = 4 is left for the 3-tall blocks added after the
		// bars.
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{3,3,3},
			{3,3,3},
			{1,1,1},
			{1,1,1},
		});

		// tilted bars on the face of the high wall
		for(int i = 0; i < 6; i++){
			for(int a = 0; a < 4; a++){
				// Each bar is rotated PI/12 about the X axis before it is moved, so the move
				// itself is not swung by the rotation. Bar i = 0, a = 0 lands at (-18, 90, 103); i
				// = 1 adds 24 to both x and y, and each step of a adds 48 to x.
				BoxShape wall = new BoxShape(2f, 2f, 20f, 0, 7);
				wall.rotateP(Vector.ZERO, Vector.X_AXIS, Math.PI / 12);
				wall.moveP(MutVector.getNew()
						.set((i%2 / 3.0 - 0.25 + a / 1.5) * BLOCK_SIZE,
								(i / 3.0 + 1.25) * BLOCK_SIZE, 103));
				root.addChild(wall);
			}
		}
		
		root.addChild(makeBlock(0,4, 3, 0,5));
		root.addChild(makeBlock(1,4, 3, 0,5));
		root.addChild(makeBlock(2,4, 3, 0,5));
		
		return root;
	}
	private WorldObject stage12(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
				"ステーシ゛12 ワタる3",
				"アシハ゛をツタつてワタろう",
		});
		
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{1,1,1},
			{0,0,0},
			{0,0,0},
			{1,1,1},
		});

		// thin posts to step across the gap
		for(int i = 0; i < 4; i++){
			for(int a = 0; a < 4; a++){
				// Posts 4 wide and one block tall, lifted 36. Each step of i adds 48 to x and odd
				// a adds 24; a/2.0 + 0.75 puts the rows at z = 54, 90, 126 and 162, inside the
				// empty rows 36 to 180.
				BoxShape wall = new BoxShape(4, BLOCK_SIZE, 4, 0, 7);
				wall.moveP(Vector.Y_AXIS, BLOCK_SIZE / 2);
				move(wall, i / 1.5 - 0.25 + a%2 / 3.0, a/2.0+0.75);
				root.addChild(wall);
			}
		}
		
		root.addChild(makeBlock(0,4, 1, 0,5));
		root.addChild(makeBlock(1,4, 1, 0,5));
		root.addChild(makeBlock(2,4, 1, 0,5));
		return root;
	}

	private WorldObject stage13(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛13 トト゛ける",
			"タイカ゛ンまて゛トト゛けよう",
		});
		
		
		
		// Reversed: z = 0 is floor and z = 1 and 2 are empty. Row z = 3 has 1.5-tall blocks at x =
		// 0 and 2 with a gap at x = 1, and row z = 4 is 1.5 tall throughout.
		makeBlockMatrix(root, new double[][]{
			{1.5,1.5,1.5},
			{1.5,0,1.5},
			{0,0,0},
			{0,0,0},
			{1,1,1},
		});
		
		// Fills the gap at (1, 3) with a 1-tall block, lower than the 1.5 around it.
		root.addChild(makeBlock(1, 3, 1, 0,6));
		return root;
	}
	private WorldObject stage14(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛14 ワタる4",
			"ウンテイをツタつてワタろう",
		});
		
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{1,1,1},
			{0,0,0},
			{0,0,0},
			{1,1,1},
		});

		// monkey bars: rungs, side rails and posts
		for(int i = 0; i < 10; i++){
			// Ten rungs, one block wide, at x = 72 and z = 24 * i (0 to 216), all lifted 126.
			BoxShape wall = new BoxShape(BLOCK_SIZE, 2, 2, 0, 7);
			wall.moveP(Vector.Y_AXIS, 7*BLOCK_SIZE/4);
			move(wall, 1, i/3.0);
			root.addChild(wall);
		}
		
		// Rails 216 long, centred at z = 108 so they cover every rung, at x = 36 and 108, the rung
		// ends.
		BoxShape wall = new BoxShape(2, 2, BLOCK_SIZE * 3, 0, 7);
		wall.moveP(Vector.Y_AXIS, 7*BLOCK_SIZE/4);
		move(wall, 0.5, 1.5);
		root.addChild(wall);
		
		wall = new BoxShape(2, 2, BLOCK_SIZE * 3, 0, 7);
		wall.moveP(Vector.Y_AXIS, 7*BLOCK_SIZE/4);
		move(wall, 1.5, 1.5);
		root.addChild(wall);

		// Posts 54 tall and lifted 99, under both rails at z = 0 and 216.
		wall = new BoxShape(2, BLOCK_SIZE*0.75f, 2, 0, 7);
		wall.moveP(Vector.Y_AXIS, 11*BLOCK_SIZE/8);
		move(wall, 0.5, 0);
		root.addChild(wall);
		
		wall = new BoxShape(2, BLOCK_SIZE*0.75f, 2, 0, 7);
		wall.moveP(Vector.Y_AXIS, 11*BLOCK_SIZE/8);
		move(wall, 1.5, 0);
		root.addChild(wall);
		

		wall = new BoxShape(2, BLOCK_SIZE*0.75f, 2, 0, 7);
		wall.moveP(Vector.Y_AXIS, 11*BLOCK_SIZE/8);
		move(wall, 0.5, 3);
		root.addChild(wall);

		wall = new BoxShape(2, BLOCK_SIZE*0.75f, 2, 0, 7);
		wall.moveP(Vector.Y_AXIS, 11*BLOCK_SIZE/8);
		move(wall, 1.5, 3);
		root.addChild(wall);
		
		root.addChild(makeBlock(0,4, 1, 0,5));
		root.addChild(makeBlock(1,4, 1, 0,5));
		root.addChild(makeBlock(2,4, 1, 0,5));
		return root;
	}
	private WorldObject stage15(){
		WorldObject root = new WorldObject();
		
		WorldObject name = new WorldObject(true, true);
		root.addChild(name);
		makeTextA(name, new String[]{
			"ステーシ゛15 くく゛る",
			"モちアけ゛てくく゛りヌけよう",
		});
		
		
		
		makeBlockMatrix(root, new double[][]{
			{0,0,0},
			{1,1,1},
			{3,1,3},
			{1,1,1},
			{1,1,1},
		});
		
		BoxShape wall;
		// Four panels 8 by 72 by 2, lifted 108, at x = 36 and 108. They sit in pairs at z = 144
		// minus and plus 2.25, around row z = 2, whose middle cell is 1 tall.
		wall = new BoxShape(8, BLOCK_SIZE, 2, 2, 7);
		wall.moveP(Vector.Y_AXIS, 3 * BLOCK_SIZE / 2);
		move(wall, 0.5, 2);
		wall.moveP(Vector.Z_AXIS, -2.25);
		root.addChild(wall);
		wall = new BoxShape(8, BLOCK_SIZE, 2, 2, 7);
		wall.moveP(Vector.Y_AXIS, 3 * BLOCK_SIZE / 2);
		move(wall, 1.5, 2);
		wall.moveP(Vector.Z_AXIS, -2.25);
		root.addChild(wall);
		wall = new BoxShape(8, BLOCK_SIZE, 2, 2, 7);
		wall.moveP(Vector.Y_AXIS, 3 * BLOCK_SIZE / 2);
		move(wall, 0.5, 2);
		wall.moveP(Vector.Z_AXIS, 2.25);
		root.addChild(wall);
		wall = new BoxShape(8, BLOCK_SIZE, 2, 2, 7);
		wall.moveP(Vector.Y_AXIS, 3 * BLOCK_SIZE / 2);
		move(wall, 1.5, 2);
		wall.moveP(Vector.Z_AXIS, 2.25);
		root.addChild(wall);
		// Block at (1, 2) lifted 144 on top of makeBlock's own 36, so its centre is at 180, above
		// the 1-tall middle cell.
		wall = makeBlock(1, 2, 1, 2, 7);
		wall.moveP(Vector.Y_AXIS, 2*BLOCK_SIZE);
		root.addChild(wall);
		
		root.addChild(makeBlock(0,4, 1, 0,5));
		root.addChild(makeBlock(1,4, 1, 0,5));
		root.addChild(makeBlock(2,4, 1, 0,5));
		return root;
	}

	/**
	 * Each line has size 3 and sits 3 units below the one before, starting 84 up (BLOCK_SIZE +
	 * 12). It is then shifted (-28.8, -36), 0.4 blocks along -x and half a block toward -z. An
	 * empty array adds nothing.
	 */
	private static void makeTextA(WorldObject root, String[] name) {
		for(int i = 0; i < name.length; i++){
			TextGroup string = new TextGroup(name[i], 3);
			string.moveP(Vector.Y_AXIS, BLOCK_SIZE + 12 - 3 * i);
			move(string, -4./10, -5./10);
			root.addChild(string);
		}
	}
	

	/**
	 * Same as makeTextA, then each line is turned PI about the vertical line through (72, 0, 144),
	 * which maps (x, z) to (144 - x, 288 - z). The line at (-28.8, -36) thus ends at (172.8, 324);
	 * with the stage at z = -6 that is -1.5, the base's edge.
	 */
	private void makeTextB(WorldObject root, String[] name) {
		for(int i = 0; i < name.length; i++){
			TextGroup string = new TextGroup(name[i] , 3);
			string.moveP(Vector.Y_AXIS, BLOCK_SIZE + 12 - 3 * i);
			move(string, -4./10, -5./10);
			// turned around to face the other way
			string.rotateP(MutVector.getNew().set(BLOCK_SIZE, 0, 2 * BLOCK_SIZE), Vector.Y_AXIS, Math.PI);
			root.addChild(string);
		}
	}


	/**
	 * Shifts along x and z only; y is left to separate moveP calls in raw units. For example,
	 * (0.5, 2) becomes (36, 0, 144).
	 */
	private static void move(Model model, double x, double z) {
		model.moveP(MutVector.getNew().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
	}
	
	// matrix rows are listed from the far end, so the last row is placed at z = 0
	private static void makeBlockMatrix(WorldObject root, double[][] matrix){
		// Only values above 0 make blocks, so 0 is an empty cell. The inner bound uses row i's
		// length, and every table here has rows of 3.
		for(int i = 0; i < matrix.length; i++){
			for(int k = 0; k < matrix[i].length; k++){
				if(matrix[matrix.length - 1 - i][k] > 0){
					root.addChild(makeBlock(k, i, matrix[matrix.length - 1 - i][k], 2, 7));
				}
			}
		}
	}
	
	/**
	 * Full one-block footprint; only the height varies.
	 */
	private static BoxShape makeBlock(double x, double z, double height, int side, int top) {
		return makeBlock(x, z, 1, 1, height, side, top);
	}

	private static BoxShape makeBlock(double x, double z, double scaleX, double scaleZ, double height, int side, int top) {
		// Converted to units first, so the same value both sizes the box and lifts it by half:
		// height 1.25 gives a 90-tall box raised 45.
		height *= BLOCK_SIZE;
		BoxShape wall = new BoxShape((float) (scaleX * BLOCK_SIZE), (float) height, (float) (scaleZ * BLOCK_SIZE), side, top);
		wall.moveP(MutVector.getNew().set(x * BLOCK_SIZE, height / 2, z * BLOCK_SIZE));
		return wall;
	}

	// block whose four top corners have their own heights
	private static BoxShape makeBlock(double x, double z, double scaleX, double scaleZ, double[] height, int side, int top) {
		// Half width and half depth, so the corners sit at plus or minus wScale and dScale around
		// the origin.
		float wScale = (float) (scaleX * BLOCK_SIZE / 2);
		float dScale = (float) (scaleZ * BLOCK_SIZE / 2);
		float[] heightByArray = new float[4];
		for(int i = 0; i < 4; i++){
			heightByArray[i] = (float) (height[i] * BLOCK_SIZE);
		}
		// Top four vertices first, then the four at y = 0 in the same corner order. height[0] and
		// [1] go to the +z corners (-x, +x), and [2] and [3] to the -z corners.
		BoxShape wall = new BoxShape(new float[]{
			-wScale, heightByArray[2], -dScale,
			wScale, heightByArray[3], -dScale,
			wScale, heightByArray[1], dScale,
			-wScale, heightByArray[0], dScale,
			
			-wScale, 0, -dScale,
			wScale, 0, -dScale,
			wScale, 0, dScale,
			-wScale, 0, dScale,
			
		}, side, top);
		// The bottom vertices are already at y = 0, so unlike the other makeBlock no half-height
		// lift is applied.
		wall.moveP(MutVector.getNew().set(x * BLOCK_SIZE, 0, z * BLOCK_SIZE));
		return wall;
	}
}
