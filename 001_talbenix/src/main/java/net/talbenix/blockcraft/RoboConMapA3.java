/*
 * Builds a two-sided course map and its start poses. make() puts floor blocks and ramps directly
 * under a root WorldObject and fills two child groups, one made with (true, true) flags and one
 * with (false, false). Each wall footprint is added twice: a 200-tall box to the (false, false)
 * group and a short box to the (true, true) group. Thin strips resting just above each floor level
 * also join the (true, true) group. makeObjects() compiles seven machines and sets them on the
 * floor levels, and the getters return fixed start and restart vectors. All geometry passes
 * through makeBox, which doubles each coordinate, while poses and machine positions are given
 * directly at the doubled scale.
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

public class RoboConMapA3 implements MapBuilder {

    private static final Vector FIRST_PLACE = MutVector.getNew().set(40, 0, 0);
    /**
     * Y_AXIS resized by π/2. The restart rotations reuse this magnitude: positive at x = -252 and
     * negative at x = 252.
     */
    private static final Vector FIRST_ROTATE = MutVector.getNew().set(Vector.Y_AXIS).resize(Math.PI/2);

    /**
     * A height of 0.5 sits just above the top level at 0. Each entry pairs with RESTART_ROTATES at
     * the same index, so both arrays must keep the same length and order. The last two mirror the
     * first two through the origin, mapping (x, z) to (-x, -z).
     */
    private static final Vector[] RESTART_PLACES = {
        MutVector.getNew().set(-252,0.5f,180),
        MutVector.getNew().set(-252,0.5f,260),
        MutVector.getNew().set(252,0.5f,-180),
        MutVector.getNew().set(252,0.5f,-260)};

    private static final Vector[] RESTART_ROTATES = {
        MutVector.getNew().set(Vector.Y_AXIS).resize(Math.PI/2),
        MutVector.getNew().set(Vector.Y_AXIS).resize(Math.PI/2),
        MutVector.getNew().set(Vector.Y_AXIS).resize(-Math.PI/2),
        MutVector.getNew().set(Vector.Y_AXIS).resize(-Math.PI/2)};

    @Override
    public Vector getFirstPlace() { return FIRST_PLACE; }

    @Override
    public Vector getFirstRotate() { return FIRST_ROTATE; }

    @Override
    public Vector[] getRestartPlaces() { return RESTART_PLACES; }

    @Override
    public Vector[] getRestartRotates() { return RESTART_ROTATES; }

    @Override
    public WorldObject[] makeObjects() {
        // Slots are filled in order. A missing file or compile error leaves the try at that point,
        // prints the trace, and leaves that slot and all later ones null.
        final WorldObject[] result = new WorldObject[7];
        try {
            Machine dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_Sushi.bcm"));
            // Heights are 0.5 above a doubled floor top. The centre block spans -22 to -6, which
            // doubles to -44 to -12, so this machine sits at -11.5. The heights 0.5 and -23.5
            // below match the tops at 0 and -24.
            dummy.moveP(MutVector.getNew().set(0, -12+0.5f,0));
            dummy.setTex(0,3);
            result[0] = dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_Soba.bcm"));
            dummy.moveP(MutVector.getNew().set(-140,0.5f,180));
            dummy.setTex(0,3);
            result[1] = dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_PowerDon.bcm"));
            dummy.moveP(MutVector.getNew().set(-140,-12+0.5f,0));
            dummy.setTex(0,3);
            result[2] = dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
            dummy.moveP(MutVector.getNew().set(-140,-24+0.5f,-180));
            dummy.setTex(0,3);
            result[3] = dummy;

            // The last three mirror the first three with x and depth negated, so each kind keeps
            // its height level on both sides.
            dummy = MachineCompiler.compile(Game.loadFile("res/_Soba.bcm"));
            dummy.moveP(MutVector.getNew().set(140,0.5f,-180));
            dummy.setTex(0,3);
            result[4] = dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_PowerDon.bcm"));
            dummy.moveP(MutVector.getNew().set(140,-12+0.5f,0));
            dummy.setTex(0,3);
            result[5] = dummy;

            dummy = MachineCompiler.compile(Game.loadFile("res/_HamBurger.bcm"));
            dummy.moveP(MutVector.getNew().set(140,-24+0.5f,180));
            dummy.setTex(0,3);
            result[6] = dummy;
        } catch (FileNotFoundException | CompileException e) {
            e.printStackTrace();
        }


        return result;
    }

    @Override
    public WorldObject make() {
        final WorldObject field = new WorldObject();
        final WorldObject obstructionsSolid = new WorldObject(true, true);
        // obstructions is another name for obstructionsSolid, so the solid walls and the layer-2
        // strips all go into one (true, true) group.
        final WorldObject obstructions = obstructionsSolid;
        final WorldObject transparent = new WorldObject(false, false);

        field.addChild(obstructions);
        field.addChild(transparent);

        // Floor blocks start at -22. Thickness 22 tops out at 0, 16 at -6 and 10 at -12, giving
        // three levels that double to 0, -12 and -24.
        field.addChild(makeBox(
            -108, 148, -22,
            36, 40, 22,
            2, 0));
        field.addChild(makeBox(
            -72, 148, -22,
            180, 40, 22,
            2, 2));
        field.addChild(makeBox(
            0, 108, -22,
            108, 40, 22,
            2, 2));
        field.addChild(makeBox(
            -108, 108, -22,
            108, 40, 22,
            2, 3));
        field.addChild(makeBox(
            -108, 54, -22,
            108, 54, 22,
            2, 7));
        // Thickness 10 makes this block the low level at -12. The block diagonally opposite at
        // (-108, -108) matches it.
        field.addChild(makeBox(
            0, 54, -22,
            108, 54, 10,
            2, 7));

        // Explicit corner lists use vertex order (x, height, depth), not the (x, depth, height)
        // order of the six-number form. This top rises from -6 at depth 36 to 0 at depth 54,
        // joining the middle level to the upper one over a base at -22.
        field.addChild(makeBox(
            new float[] {
            -108, -6, 36,
            0, -6, 36,
            0, 0, 54,
            -108, 0, 54,

            -108, -22, 36,
            0, -22, 36,
            0, -22, 54,
            -108, -22, 54,
            },
            2, 7));

        // Same span, but the top falls from -6 to -12, onto the low block at x 0..108.
        field.addChild(makeBox(
            new float[] {
            0, -6, 36,
            108, -6, 36,
            108, -12, 54,
            0, -12, 54,

            0, -22, 36,
            108, -22, 36,
            108, -22, 54,
            0, -22, 54,
            },
            2, 7));

        field.addChild(makeBox(
            -144, 112,-22,
            36, 36, 22,
            2, 5));
        field.addChild(makeBox(
            -144, 72,-22,
            36, 36, 22,
            2, 5));
        // Middle level, 216 by 72 and centred on the origin, with its top at -6 (-12 doubled); all
        // four ramps meet it.
        field.addChild(makeBox(
            -108, -36, -22,
            216, 72, 16,
            2, 7));

        field.addChild(makeBox(
            72, -188, -22,
            36, 40, 22,
            2, 0));
        field.addChild(makeBox(
            -108, -188, -22,
            180, 40, 22,
            2, 4));
        field.addChild(makeBox(
            -108, -148, -22,
            108, 40, 22,
            2, 4));
        field.addChild(makeBox(
            0, -148, -22,
            108, 40, 22,
            2, 3));
        field.addChild(makeBox(
            0, -108, -22,
            108, 54, 22,
            2, 7));
        field.addChild(makeBox(
            -108, -108, -22,
            108, 54, 10,
            2, 7));

        // Climbs from -12 at depth -54 to -6 at -36, leading from the low block up to the middle.
        field.addChild(makeBox(
            new float[] {
            -108, -12, -54,
            0, -12, -54,
            0, -6, -36,
            -108, -6, -36,

            -108, -22, -54,
            0, -22, -54,
            0, -22, -36,
            -108, -22, -36,
            },
            2, 7));

        // Falls from 0 at depth -54 to -6 at -36, linking the upper block at x 0..108 to the
        // middle.
        field.addChild(makeBox(
            new float[] {
            0, 0, -54,
            108, 0, -54,
            108, -6, -36,
            0, -6, -36,

            0, -22, -54,
            108, -22, -54,
            108, -22, -36,
            0, -22, -36,
            },
            2, 7));

        field.addChild(makeBox(
            108, -148, -22,
            36, 36, 22,
            2, 5));
        field.addChild(makeBox(
            108, -108, -22,
            36, 36, 22,
            2, 5));

        // layer 1 : transparent
        transparent.addChild(makeBox(
            -108, 148, -22,
            180, 4, 200,
            0, 1));
        // Transparent walls rise 200 from the floor bottom at -22. Their solid twins below share
        // the same footprints but are much lower.
        transparent.addChild(makeBox(
            0, 108, -22,
            108, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -72, -152, -22,
            180, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -108, -112, -22,
            108, 4, 200,
            0, 1));

        // halls
        transparent.addChild(makeBox(
            -112, 188, -22,
            224, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -112, -192, -22,
            224, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -112, 152, -22,
            4, 36, 200,
            0, 1));
        transparent.addChild(makeBox(
            108, -188, -22,
            4, 36, 200,
            0, 1));
        transparent.addChild(makeBox(
            -112, -188, -22,
            4, 256, 200,
            0, 1));
        transparent.addChild(makeBox(
            108, -68, -22,
            4, 256, 200,
            0, 1));

        // illuminations
        transparent.addChild(makeBox(
            -144, 148, -22,
            36, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -144, 108, -22,
            36, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            -144, 68, -22,
            36, 4, 200,
            0, 1));

        transparent.addChild(makeBox(
            108, -152, -22,
            36, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            108, -112, -22,
            36, 4, 200,
            0, 1));
        transparent.addChild(makeBox(
            108, -72, -22,
            36, 4, 200,
            0, 1));

        transparent.addChild(makeBox(
            -148, 68, -22,
            4, 84, 200,
            0, 1));
        transparent.addChild(makeBox(
            144, -152, -22,
            4, 84, 200,
            0, 1));

        // layer 1 : solid
        obstructionsSolid.addChild(makeBox(
            -108, 148, 0,
            180, 4, 2,
            2, 1));
        // Solid copies of the layer-1 walls span heights 0 to 2 only, a low rim on the top level.
        obstructionsSolid.addChild(makeBox(
            0, 108, 0,
            108, 4, 2,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -72, -152, 0,
            180, 4, 2,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -108, -112, 0,
            108, 4, 2,
            2, 1));

        // halls
        obstructionsSolid.addChild(makeBox(
            -112, 188, -22,
            224, 4, 24,
            2, 1));
        // Hall and illumination copies span -22 to 2, standing 2 above the top level.
        obstructionsSolid.addChild(makeBox(
            -112, -192, -22,
            224, 4, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -112, 152, -22,
            4, 36, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            108, -188, -22,
            4, 36, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -112, -188, -22,
            4, 256, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            108, -68, -22,
            4, 256, 24,
            2, 1));

        // illuminations
        obstructionsSolid.addChild(makeBox(
            -144, 148, -22,
            36, 4, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -144, 108, -22,
            36, 4, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            -144, 68, -22,
            36, 4, 24,
            2, 1));

        obstructionsSolid.addChild(makeBox(
            108, -152, -22,
            36, 4, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            108, -112, -22,
            36, 4, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            108, -72, -22,
            36, 4, 24,
            2, 1));

        obstructionsSolid.addChild(makeBox(
            -148, 68, -22,
            4, 84, 24,
            2, 1));
        obstructionsSolid.addChild(makeBox(
            144, -152, -22,
            4, 84, 24,
            2, 1));

        // layer 2
        obstructions.addChild(makeBox(
            -108, 168, -1,
            200, 4, 1.05f,
            0, 0));
        // Strips are 1.05 thick from a base 1 below a level, so their tops clear it by 0.05: base
        // -1 over the top level, -7 over the middle (-6) and -13 over the low level (-12).
        obstructions.addChild(makeBox(
            88, 128, -1,
            4, 44, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -144, 128, -1,
            236, 4, 1.05f,
            0, 0));

        obstructions.addChild(makeBox(
            -144, 88, -1,
            144, 4, 1.05f,
            0, 0));
        // Base -13 places this strip on the low block spanning depth 54 to 108, not on the top
        // level beside it.
        obstructions.addChild(makeBox(
            0, 88, -13,
            108, 4, 1.05f,
            0, 0));

        // Along x -72..-68 the strip bases step down by level: -1 here on the top block, then -7
        // on the middle and -13 on the low block.
        obstructions.addChild(makeBox(
            -72, 54, -1,
            4, 134, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -72, -36, -7,
            4, 72, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -72, -108, -13,
            4, 54, 1.05f,
            0, 0));
        // This sloped strip follows the ramp below it. Its top runs -5.95 to 0.05 and its bottom
        // -7 to -1 over depth 36 to 54, staying 0.05 above the ramp's -6 to 0 rise.
        obstructions.addChild(makeBox(
            new float[] {
                -72, -5.95f, 36,
                -68, -5.95f, 36,
                -68, 0.05f, 54,
                -72, 0.05f, 54,

                -72, -7, 36,
                -68, -7, 36,
                -68, -1, 54,
                -72, -1, 54,
            },
        0, 0));

        // Tracks the ramp climbing from -12 at depth -54 to -6 at -36, with the same 0.05 offset
        // and 1.05 thickness.
        obstructions.addChild(makeBox(
            new float[] {
                -72, -11.95f, -54,
                -68, -11.95f, -54,
                -68, -5.95f, -36,
                -72, -5.95f, -36,

                -72, -13, -54,
                -68, -13, -54,
                -68, -7, -36,
                -72, -7, -36,
            },
        0, 0));

        // On the x 68..72 line the ramps run the other way, so this strip falls from -5.95 to
        // -11.95.
        obstructions.addChild(makeBox(
            new float[] {
                68, -5.95f, 36,
                72, -5.95f, 36,
                72, -11.95f, 54,
                68, -11.95f, 54,

                68, -7, 36,
                72, -7, 36,
                72, -13, 54,
                68, -13, 54,
            },
        0, 0));

        obstructions.addChild(makeBox(
            new float[] {
                68, 0.05f, -54,
                72, 0.05f, -54,
                72, -5.95f, -36,
                68, -5.95f, -36,

                68, -1, -54,
                72, -1, -54,
                72, -7, -36,
                68, -7, -36,
            },
        0, 0));

        obstructions.addChild(makeBox(
            -92, -172, -1,
            200, 4, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -92, -172, -1,
            4, 44, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -92, -132, -1,
            236, 4, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            0, -92, -1,
            144, 4, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            -108, -92, -13,
            108, 4, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            68, -188, -1,
            4, 134, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            68, -36, -7,
            4, 72, 1.05f,
            0, 0));
        obstructions.addChild(makeBox(
            68, 54, -13,
            4, 54, 1.05f,
            0, 0));

        // Crosses the full 216 width of the middle level along depth -2..2, 0.05 above its top.
        obstructions.addChild(makeBox(
            -108, -2, -7,
            216, 4, 1.05f,
            0, 0));

        return field;
    }

    /**
     * Corner (x, y, z) has z as the height, followed by the extents. The eight corners come out as
     * (x, z, y), top face first and then bottom.
     */
    private static BoxShape makeBox(final float x, final float y, final float z,
            final float d_x, final float d_y, final float d_z,
            final int textureFile, final int face) {
        return makeBox(new float[] {
            x, z+d_z, y,
            x+d_x, z+d_z, y,
            x+d_x, z+d_z, y+d_y,
            x, z+d_z, y+d_y,

            x, z, y,
            x+d_x, z, y,
            x+d_x, z, y+d_y,
            x, z, y+d_y,
            }, textureFile, face);
    }

    private static BoxShape makeBox(final float[] vertices,
            final int textureFile, final int face) {
        // Doubles only the first 24 values, in place. Each call here passes a fresh array, so none
        // is scaled twice.
        final int vCount = 24;
        for (int i = 0; i < vCount; i++) {
            vertices[i] *= 2;
        }

        return new BoxShape(vertices, textureFile, face);
    }

}
