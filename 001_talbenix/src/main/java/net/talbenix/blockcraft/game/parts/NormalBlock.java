/*
 * A plain box block sized by a two-digit type code. init reads the tens digit for y and z (1: 2
 * and 2, 2: 2 and 4, 3: 1 and 2, 4: 1 and 4) and takes twice the ones digit as x. It then derives
 * weight, endurance, center and inertia before the constructor builds the box shape from the
 * returned vertices.
 */
package net.talbenix.blockcraft.game.parts;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.game.TextureSettable;
import net.talbenix.blockcraft.model.model.BoxShape;

public class NormalBlock extends Block implements TextureSettable{

  public static final int S_ONE = 11;
  public static final int S_TWO = 12;
  public static final int S_THREE = 13;
  public static final int S_FOUR = 14;
  public static final int S_SIX = 16;
  public static final int S_EIGHT = 18;
  public static final int W_ONE = 21;
  public static final int W_TWO = 22;
  public static final int W_THREE = 23;
  public static final int W_FOUR = 24;
  public static final int W_SIX = 26;
  public static final int W_EIGHT = 28;
  public static final int SH_ONE = 31;
  public static final int SH_TWO = 32;
  public static final int SH_THREE = 33;
  public static final int SH_FOUR = 34;
  public static final int SH_SIX = 36;
  public static final int SH_EIGHT = 38;
  public static final int WH_ONE = 41;
  public static final int WH_TWO = 42;
  public static final int WH_THREE = 43;
  public static final int WH_FOUR = 44;
  public static final int WH_SIX = 46;
  public static final int WH_EIGHT = 48;
  
  private int weight;
  private int endurance;
  public final int type;
  
  /**
   * init runs before shape and type are assigned, and it fills weight, endurance, gCenterLocal and
   * tensor as side effects.
   */
  public NormalBlock(int type, int tex) {
    float[] vert = init(type);
    shape = new BoxShape(vert, 0, tex);
    this.type = type;
  }
  
  public NormalBlock(int type) {
    this(type, 2);
  }
  
  private float[] init(int type) {
    int x = 0;
    int y = 0;
    int z = 0;
    if (10 < type && type < 30) {
      y = 2;
      if (10 < type && type < 20) {
        z = 2;
        x = (type - 10)*2;
      } else {
        z = 4;
        x = (type - 20)*2;
      }
    } else if (30 < type && type < 50) {
      y = 1;
      if (30 < type && type < 40) {
        z = 2;
        x = (type - 30)*2;
      } else {
        z = 4;
        x = (type - 40)*2;
      }
    }
    // W_EIGHT (28) gives x 16, y 2, z 4, so weight 128/4 = 32 and endurance 32 + 1024/32 = 64.
    // Codes outside these ranges, or with ones digit 0, leave x at 0 and weight at 0.
    weight = x*y*z/4;
    endurance = weight + (weight*weight)/32;
    float[] vert = {0,y,0,
                    x,y,0,
                    x,y,z,
                    0,y,z,
                    0,0,0,
                    x,0,0,
                    x,0,z,
                    0,0,z};
    gCenterLocal = MutVector.getNew().set((float)x/2, (float)y/2, (float)z/2);
    // getWeight reads the weight assigned above, so that assignment must come first.
    setBoxTensor(x, y, z, getWeight());
    return vert;
  }
  
  @Override
  public int getWeight() {
    return weight;
  }

  @Override
  public int getEndurance() {
    return endurance;
  }
  
  @Override
  public void selected(int texNum) {
    for (int i = 0; i < 12; i++) {
      ((BoxShape)shape).setTex(i, texNum, 2);
    }
  }

  @Override
  public void setTex(int texX, int texY) {
    for (int i = 0; i < 12; i++) {
      ((BoxShape)shape).setTex(i, texX, texY);
    }
  }
}
