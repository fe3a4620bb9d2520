/*
 * Groups Blocks and child Parts into one physical body. Adding or removing either keeps running
 * endurance and weight totals in step with the model tree. computeCenter runs after the blocks
 * have positions. It derives the weighted centre of the whole body and of its own blocks alone,
 * then builds the inertia tensor that getTensor and getMomentSub read; until it has run once, the
 * tensor is null. Collision between two Parts pairs up their blocks, and texture changes are
 * pushed down to children and blocks.
 */
package net.talbenix.blockcraft.game;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.talbenix.blockcraft.amount.Matrix;
import net.talbenix.blockcraft.amount.MutVector;
import net.talbenix.blockcraft.amount.Vector;
import net.talbenix.blockcraft.game.parts.Block;
import net.talbenix.blockcraft.model.Model;
import net.talbenix.blockcraft.model.TouchInfo;
import net.talbenix.blockcraft.phisics.GravityCenter;
import net.talbenix.blockcraft.phisics.WorldObject;

/**
 * ブロックをまとめたパーツ
 */
public class Parts extends WorldObject implements TextureSettable {

  private static final long serialVersionUID = -1891410497928125271L;

  /** 壊れにくさ。 */
  private transient int endurance;

  /**
   * Only this part's own blocks; blocks belonging to child Parts are held by those children.
   */
  private transient List<Block> blockList;

  /**
   * Inertia tensor about the whole centre; it stays null until computeCenter runs.
   */
  private transient Matrix tensor;

  /** 自身のブロックだけから求めた重心 */
  private transient MutVector singleCenter;

  public Parts() {
    endurance = 0;
    blockList = new ArrayList<>();
    tensor = null;
    singleCenter = MutVector.getNew();
    this.setCanMove(true);
  }

  /** Blockを新たに追加する */
  protected void addBlock(Block block) {
    // The block's shape joins the model tree and the Block itself goes into blockList;
    // removeBlocks undoes each of these steps.
    addModels(block.shape);
    blockList.add(block);
    endurance += block.getEndurance();
    // Blocks pass false as the second argument of addWeight, while child Parts pass true.
    addWeight(block.getWeight(), false);
  }

  /**
   * ブロックを追加する処理
   */
  public void addBlocks(Block... blocks) {
    for (Block block : blocks) {
      addBlock(block);
    }
  }

  /**
   * ブロックを取り除く処理。addBlockの反対
   */
  public void removeBlocks(Block... blocks) {
    for (Block block : blocks) {
      removeModel(block.shape);
      blockList.remove(block);
      endurance -= block.getEndurance();
      addWeight(-block.getWeight(), false);
    }
  }

  /**
   * 子のPartsを追加する
   */
  public void addParts(Parts... childParts) {
    for (Parts p : childParts) {
      endurance += p.getEndurance();
      addWeight(p.getWeight(), true);
    }
    addModels(childParts);
  }

  public boolean removeParts(Parts parts) {
    // Totals drop only if the model really was a child, so removing an absent part leaves
    // endurance and weight unchanged.
    if (removeModel(parts)) {
      endurance -= parts.getEndurance();
      addWeight(-parts.getWeight(), true);
      return true;
    } else {
      return false;
    }
  }

  /**
   * 自身の子を全て消し、Blockのリストを消す。
   */
  public void clear() {
    endurance = 0;
    resetWeight();
    clearChildren();
    blockList.clear();
  }

  public void forEachBlock(Consumer<Block> consumer) {
    blockList.forEach(consumer);
  }

  public List<Block> getAllBlocks() {
    return blockList;
  }

  public int countBlockNum() {
    // 自身のブロック数。
    int result = getAllBlocks().size();

    // 子モデルのブロック数
    for (Model model : getAllChildren()) {
      if (model instanceof Parts) {
        result += ((Parts) model).countBlockNum();
      }
    }
    return result;
  }

  public int countPartsNum() {
    // 自身のパーツ数。
    int result = 1;

    // 子モデルのパーツ数
    for (Model model : getAllChildren()) {
      if (model instanceof Parts) {
        result += ((Parts) model).countPartsNum();
      }
    }
    return result;
  }

  /**
   * Recomputed from the blocks of this part and of all nested Parts, independent of the running
   * total kept by addWeight.
   */
  public int countWeight() {
    // 自身のブロックの重さ。
    int result = 0;
    for (Block block : getAllBlocks()) {
      result += block.getWeight();
    }

    // 子モデルの重さ
    for (Model model : getAllChildren()) {
      if (model instanceof Parts) {
        result += ((Parts) model).countWeight();
      }
    }
    return result;
  }

  public int getEndurance() {
    return endurance;
  }

  public void selected(int id) {
    for (Block block : blockList) {
      block.selected(id);
    }
  }

  @Override
  public Vector getSingleCenter() {
    return singleCenter;
  }

  /**
   * Blockが物理的な位置を持った後に実行する処理
   *
   */
  @Override
  public void computeCenter() {
    super.computeCenter();

    // PartsとBlockの座標データは分ける
    double x = 0;
    double y = 0;
    double z = 0;
    // Child Parts count only toward the whole centre, each weighted by its own weight.
    for (Model model : getAllChildren()) {
      if (model instanceof Parts) {
        int wght = ((Parts) model).getWeight();
        Vector center = ((Parts) model).getCenter();
        x += center.getX() * wght;
        y += center.getY() * wght;
        z += center.getZ() * wght;
      }
    }
    double sx = 0;
    double sy = 0;
    double sz = 0;
    // Each block's centre is computed here and added to both the whole sum and the single sum.
    for (Block b : blockList) {
      b.computeCenter();
      int wght = b.getWeight();
      Vector center = b.getCenter();
      x += center.getX() * wght;
      y += center.getY() * wght;
      z += center.getZ() * wght;
      sx += center.getX() * wght;
      sy += center.getY() * wght;
      sz += center.getZ() * wght;
    }

    int wght = getWeight();
    // Example: a block of weight 2 at x=0 and a child Part of weight 1 at x=3 give a whole centre
    // of x=3/3=1 when getWeight returns 3, while the single centre stays at x=0.
    gCenterGlobal.set(x / wght, y / wght, z / wght);
    int swght = getSingleWeight();
    singleCenter.set(sx / swght, sy / swght, sz / swght);

    // The tensor is rebuilt from zero on every call, so earlier results never pile up.
    tensor = new Matrix(0, 0, 0, 0, 0, 0, 0, 0, 0);
    // 各要素の慣性テンソルに、重心からのずれの分を足す
    Consumer<GravityCenter> matrixCounter = (GravityCenter g) -> {
      tensor.add(g.getTensor());
      Vector v = MutVector.getNew().set(getCenter(), g.getCenter());
      double w = g.getWeight();
      // Parallel-axis term w(|v|²I − v vᵀ) for the offset v from the whole centre; for example,
      // w=2 and v=(1,0,0) add 2 to the yy and zz entries only.
      tensor.add(
          new Matrix(
              w * (v.getY() * v.getY() + v.getZ() * v.getZ()),
              -w * v.getX() * v.getY(),
              -w * v.getX() * v.getZ(),
              -w * v.getY() * v.getX(),
              w * (v.getX() * v.getX() + v.getZ() * v.getZ()),
              -w * v.getY() * v.getZ(),
              -w * v.getZ() * v.getX(),
              -w * v.getZ() * v.getY(),
              w * (v.getX() * v.getX() + v.getY() * v.getY())));
    };
    // Children count only if they are GravityCenters, while every block in blockList counts.
    getAllChildren().stream().filter(model -> model instanceof GravityCenter).forEach(model -> matrixCounter.accept((GravityCenter) model));
    blockList.stream().forEach(g -> matrixCounter.accept(g));
  }

  @Override
  public String getConnectionIdent() {
    return super.getConnectionIdent();
  }

  /**
   * @return the tensor
   */
  @Override
  public Matrix getTensor() {
    return tensor;
  }

  @Override
  public double getMomentSub(Vector point, Vector axis) {
    // 軸に直交するベクトルに成分を分解して
    MutVector inplaneDiff = MutVector.getNew().set(getCenter(), point).toOrthogonal(axis);

    // 本体の回転テンソルから軸方向成分と
    double theta = Vector.Dot(axis, getTensor().fromRight(axis));
    // 軸垂直成分の回転成分を足し合わせる
    return theta + getWeight() * inplaneDiff.getSize() * inplaneDiff.getSize();
  }

  /**
   * 内部にブロックがあるParts同士の衝突判定
   */
  public List<TouchInfo> partsTouchTest(Parts obj) {
    // Each block here is tested against each block of obj, so the work grows with the product of
    // the two block counts; shape.touchTest appends any hits to result.
    ArrayList<TouchInfo> result = new ArrayList<>();

    // この集合が空だと何もせずに終わる
    getAllBlocks().stream().forEach(block -> obj.getAllBlocks().stream().forEach(block2 -> block.shape.touchTest(block2.shape, result)));
    return result;
  }

  /**
   * @param pointerX - 変位していない状態で左から
   * @param pointerY - 変位していない状態で下から
   */
  @Override
  public void setTex(int pointerX, int pointerY) {
    // instanceofで判断する
    getAllChildren().stream().filter(model -> model instanceof TextureSettable).forEach(model -> ((TextureSettable) model).setTex(pointerX, pointerY));
    // Blocks that implement TextureSettable are updated from blockList, in addition to any
    // TextureSettable children.
    blockList.stream().filter(block -> block instanceof TextureSettable).forEach(block -> ((TextureSettable) block).setTex(pointerX, pointerY));
  }

}
