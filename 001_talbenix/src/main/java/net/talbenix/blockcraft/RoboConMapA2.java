/*
 * Builds a course map as a scene tree. make() hangs floor blocks, pedestals, two wedge ramps and
 * two posts directly off a root WorldObject, and puts flat strips under a child WorldObject
 * created with (true, true) flags. makeObjects() compiles one machine from a resource file and
 * places it. Every box passes through the two makeBox helpers, which turn map coordinates into
 * eight corners and double them before a BoxShape is built.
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

public class RoboConMapA2 implements MapBuilder {

    public static final Vector FIRST_PLACE = MutVector.getNew().set(48, 48, 48);

    @Override
    public Vector getFirstPlace() {
        return FIRST_PLACE;
    }

    @Override
    public WorldObject[] makeObjects() {
        // If loading or compiling fails, the trace is printed and the one slot stays null, but the
        // array is still returned.
        final WorldObject[] result = new WorldObject[1];

        try {
            final Machine box = MachineCompiler
                .compile(Game.loadFile("res/box_object.bcm"));
            box.moveP(MutVector.getNew().set(20, 100/2, 640/2));
            result[0] = box;
        } catch (FileNotFoundException | CompileException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public WorldObject make() {
        final WorldObject field = new WorldObject();
        final WorldObject obstructions = new WorldObject(true, true);
        // bars and obstructions are the same object, so every strip added below ends up under the
        // (true, true) child.
        final WorldObject bars = obstructions;

        field.addChild(obstructions);

        // floor
        field.addChild(makeBox(
            -144, -192, -4,
            288, 384, 4,
            2, 3));

        // pedestal #0
        field.addChild(makeBox(
            0, 0, 0,
            48, 48, 16,
            0, 3));

        // ramp #0
        field.addChild(makeBox(
            48, 12, 12,
            48, 24, 4,
            0, 0));

        // pedestal #1
        field.addChild(makeBox(
            96, 0, 0,
            48, 48, 16,
            0, 3));

        // middle pedestal
        field.addChild(makeBox(
            112, 16, 16,
            16, 16, 6,
            0, 5));

        // firing line
        field.addChild(makeBox(
            0, 144, 0,
            144, 48, 16,
            0, 3));

        // ramp #1
        final float[] ramp1Vert = {
            0, 16, 48,
            48, 16, 48,
            48, 0, 80,
            0, 0, 80,

            0, 0, 48,
            48, 0, 48,
            48, 0, 80,
            0, 0, 80,
        };
        // Hand-written arrays are already in vertex order (x, height, depth). This wedge's top
        // slopes from height 16 at depth 48 down to 0 at depth 80, over a flat base at 0.
        field.addChild(makeBox(
            ramp1Vert,
            0, 4));

        // ramp #2
        final float[] ramp2Vert = {
            96, 0, 112,
            144, 0, 112,
            144, 16, 144,
            96, 16, 144,

            96, 0, 112,
            144, 0, 112,
            144, 0, 144,
            96, 0, 144,
        };
        field.addChild(makeBox(
            ramp2Vert,
            0, 4));

        // torchs
        field.addChild(makeBox(
            48, 48, 0,
            2,64,2,
            0, 7));
        field.addChild(makeBox(
            94, 80, 0,
            2,64,2,
            0, 7));

        // bars
        bars.addChild(makeBox(
            -120, 24, -3,
            4, 144, 3.02f,
            0, 0));
        // Strips span heights -3 to 0.02, so their tops sit 0.02 above the floor top at 0.
        bars.addChild(makeBox(
            -120, 164, -3,
            96, 4, 3.02f,
            0, 0));
        bars.addChild(makeBox(
            -28, 96, -3,
            4, 72, 3.02f,
            0, 0));
        bars.addChild(makeBox(
            -64, 96, -3,
            40, 4, 3.02f,
            0, 0));
        bars.addChild(makeBox(
            -64, 24, -3,
            4, 76, 3.02f,
            0, 0));
        bars.addChild(makeBox(
            -120, 24, -3,
            60, 4, 3.02f,
            0, 0));

        // For i = 1..5, y = -146, -122, -98, -74, -50: 4-deep strips centred every 24 units from
        // -144.
        for (int i = 1; i < 6; i++)
            bars.addChild(makeBox(
                -120, -168+24*i-2, -3,
                96, 4, 3.02f,
                0, 0));
        // Three strips at x = -98, -74, -50, each running 144 deep from y = -168.
        for (int i = 1; i < 4; i++)
            bars.addChild(makeBox(
                -120+24*i-2, -168, -3,
                4, 144, 3.02f,
                0, 0));

        return field;
    }

    /**
     * z is the height here. Corners are emitted as (x, z, y), top four first and then bottom four.
     * For example, the floor (-144, -192, -4, 288, 384, 4) gives heights 0 and -4, and x from -288
     * to 288 once doubled.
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
        // Doubles exactly the first 24 values (8 corners × 3) in place, so an array passed in
        // twice would be scaled twice.
        final int vCount = 24;
        for (int i = 0; i < vCount; i++) {
            vertices[i] *= 2;
        }

        return new BoxShape(vertices, textureFile, face);
    }

}
