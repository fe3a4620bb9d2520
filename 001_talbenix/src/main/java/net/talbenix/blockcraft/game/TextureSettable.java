package net.talbenix.blockcraft.game;

/** テクスチャを設定できる */
public interface TextureSettable {
  
  /**
   * @param pointerX - 変位していない状態で左から
   * @param pointerY - 変位していない状態で下から
   */
  public void setTex(int pointerX, int pointerY);

}
