package net.talbenix.ui.core;

/**
 * Label font sizes and linear-layout margins are multiplied by getScale.
 */
public interface DisplayInfo {

	/**
	 * 画面の幅を返す。
	 *
	 * @return
	 */
	public int getWidth();

	/**
	 * 画面の高さを返す。
	 *
	 * @return
	 */
	public int getHeight();

	/**
	 * 実ピクセルとレイアウト上のピクセルの1:nのnの値を返す。
	 *
	 * @return
	 */
	public double getScale();
}
