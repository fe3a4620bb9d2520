/*
 * Extends Parts into the machine the player drives. It holds the key state for each tick, the
 * respawn position and rotation, a numbered list of functional blocks, and a flat list of every
 * part used for self-collision. On each tick, keyOperation updates the key state and applies the
 * built-in Enter, Backspace and F actions. It then runs the pluggable key callback and pushes any
 * changed texture row down to the blocks. Backspace reads restartRotates at each index of
 * restartPlaces, so setRestartPlaces must give a rotates array at least as long.
 */
package net.talbenix.blockcraft.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.parts.FunctionalBlock;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.TouchInfo;
import net.talbenix.blockcraft.system.OperationEvent;
import net.talbenix.blockcraft.system.OperationEvent.KeyCode;

/**
 * 機械全体を表すクラス
 */
public class Machine extends Parts {

  private static final long serialVersionUID = 330515128211745117L;

  private transient boolean recharge = false;
  private transient double energy;
  /** Enterキーを入力したら復活する位置  */
  private transient MutVector firstPlace;
  private transient MutVector firstRotate;
  /** Backspaceで選ばれる復活位置の候補 */
  private transient Vector[] restartPlaces;
  private transient Vector[] restartRotates;
  /** テクスチャのY位置  */
  private transient int texY;
  private transient int texYOld;
  private transient List<FunctionalBlock> functionalBlocks;
  private transient List<Parts> allParts;
  private transient Model world;
  /** 押されているキーの状態 */
  private transient long keyState;
  /**
   * Key bits from the previous queued call; getKeyDown compares the current bits against these.
   */
  private transient long keyStateOld;
  private transient Runnable keyOperation;
  /**
   * Calls left before F may flip again; it counts down once per queued call.
   */
  private transient int flipTime;

  public Machine() {
    recharge = false;
    energy = 10000000.;
    firstPlace =  MutVector.getNew().set(Vector.ZERO);
    firstRotate =  MutVector.getNew().set(Vector.ZERO);
    texYOld = texY = 2;
    keyState = keyStateOld = 0L;
    keyOperation = () -> { };
    functionalBlocks = new ArrayList<>();
    allParts = new ArrayList<>();
    flipTime = 0;

    setCanMove(true);
    // A placeholder at index 0 makes real blocks start at 1, so a negative index -i reaches block
    // i with its sign flipped.
    functionalBlocks.add(null);
  }

  public void setFirstPlace(Vector place, Vector rotate) {
    firstPlace.set(place);
    firstRotate.set(rotate);
  }

  public void setRestartPlaces(Vector[] places, Vector[] rotates) {
    restartPlaces = places;
    restartRotates = rotates;
  }

  @Override
  public List<TouchInfo> touchTest(Model bound) {
    if (this != bound) {
      return super.touchTest(bound);
    }
    // The parallel streams below add results from several threads, so the list is synchronized.
    List<TouchInfo> result = Collections.synchronizedList(new ArrayList<>());

    getAllParts().parallelStream().forEach(parts -> {
      // The strict id comparison visits each unordered pair once and never tests a part against
      // itself; for example, ids 1, 2 and 3 give the pairs (1,2), (1,3) and (2,3).
      getAllParts().parallelStream().filter(parts1 -> parts.id < parts1.id).forEach(parts1 -> {
        result.addAll(parts.partsTouchTest(parts1));
      });
    });
    return result;
  }

  public void addAllParts(Parts parts) {
    allParts.add(parts);
  }

  public List<Parts> getAllParts() {
    return allParts;
  }

  public void setWorld(Model world) {
    this.world = world;
  }

  public Model getWorld() {
    return world;
  }

  public void setKeyOperation(Runnable operation) {
    keyOperation = operation;
  }

  public boolean getKeyState(KeyCode code) {
    return OperationEvent.isPressed(keyState, code);
  }

  /**
   * キーが押された瞬間かどうか
   * 例えば、押した瞬間をとらえて大きな値をパーツに加えたい時に使う
   */
  public boolean getKeyDown(KeyCode code) {
    // True only on the first queued call where the key is held: pressed in keyState but not in
    // keyStateOld.
    if (OperationEvent.isPressed(keyState, code) && !OperationEvent.isPressed(keyStateOld, code)) {
      return true;
    }
    return false;
  }

  /**
   * functionalBlockを外部から加える
   */
  public void addFunctionalBlocks(FunctionalBlock... blocks) {
    for (FunctionalBlock block : blocks) {
      functionalBlocks.add(block);
    }
  }

  public List<FunctionalBlock> getFunctionalBlocks() {
    return functionalBlocks;
  }

  /**
   * functionalBlockの値を取り出す。負の番号では符号を反転した値になる
   */
  public double getBlockValue(int i) {
    if (i >= 0) {
      return functionalBlocks.get(i).getValue();
    } else {
      // Example: i = -2 reads block 2 and negates it, so a stored value of 5 is returned as -5.
      return -functionalBlocks.get(-i).getValue();
    }
  }

  /**
   * functionalBlockを設定する。負の番号では符号を反転した値を設定する
   */
  public void setBlockValue(int i, double value) {
    if (i >= 0) {
      functionalBlocks.get(i).setValue(value);
    } else {
      functionalBlocks.get(-i).setValue(-value);

    }
  }

  public void setTexY(int texY) {
    this.texY = texY;
  }

  public void keyOperation(long state, boolean involveQueue) {
    if (involveQueue) {
      // The old state is saved before the new one is stored, so getKeyDown sees the change since
      // the previous queued call.
      keyStateOld = keyState;
      keyState = state;

      // フリップの一定時間。
      if (flipTime > 0) {
        --flipTime;
      }

      if (getKeyState(KeyCode.KEY_ENTER)) {
        // ENTERを押すと初期位置に戻される
        moveToP(firstPlace);
        // Orientation is set back to the base axes before the stored rotation is applied, with the
        // rotation vector's length passed as the amount.
        setRotation(Vector.X_AXIS, Vector.Y_AXIS, Vector.Z_AXIS);
        rotateP(firstPlace, firstRotate, firstRotate.getSize());
        stopMotion();
      }

      if (getKeyState(KeyCode.KEY_BACKSPACE)) {
        // Backspaceを押すと現在位置に最も近い復活位置が初期位置になる
        double minSize = Double.MAX_VALUE;
        MutVector buf = MutVector.getNew();
        // Keeps the restart point closest to the current centre and takes its rotation from the
        // same index; ties keep the earlier index. A later Enter moves the machine there.
        for (int i = 0; i < restartPlaces.length; ++i) {
          buf.set(getCenter(), restartPlaces[i]);
          if (buf.getSize() < minSize) {
            minSize = buf.getSize();
            firstPlace.set(restartPlaces[i]);
            firstRotate.set(restartRotates[i]);
          }
        }
      }

      // flipTime is decremented before this check, so while F is held a flip happens once every 60
      // queued calls: it is set to 60, then reaches 0 on the 60th call after that.
      if (getKeyState(KeyCode.KEY_F) && flipTime == 0) {
        flipTime = 60;
        // Lifts the machine 30 along Y, stands it upright and stops its motion.
        moveP(Vector.Y_AXIS, 30);
        setRotation(Vector.X_AXIS, Vector.Y_AXIS, Vector.Z_AXIS);
        stopMotion();
      }

    }

    // Runs on every call, even when involveQueue is false and the key state was not updated.
    keyOperation.run();

    // テクスチャの位置が変わったら反映する
    if (texY != texYOld) {
      setTex(0, texY);
      texYOld = texY;
    }
  }

}
