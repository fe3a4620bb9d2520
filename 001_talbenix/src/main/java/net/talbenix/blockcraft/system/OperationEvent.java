/*
 * Packs which of a fixed set of GLFW keys are held into one long, with each key's bit at its
 * KeyCode ordinal. setKey finds the constant whose code matches a GLFW code and sets or clears
 * that bit, isPressed tests it, and toKeyCode turns a bit position back into a constant. Because
 * the bit is the ordinal, inserting or reordering constants changes what every stored state means.
 */
package net.talbenix.blockcraft.system;

import org.lwjgl.glfw.GLFW;

/**
 * 操作イベントの種類とキーの状態を扱うクラスです。
 * キーの状態は、KeyCodeの順番をビットの位置とした64ビットの整数に詰めます。
 */
public class OperationEvent {

	public static enum Action { PRESS, RELEASE }

	/**
	 * codeはGLFWのキーコードです。順番がキーの状態のビットの位置なので、64個までです。
	 */
	public static enum KeyCode {
		/**
		 * There are 52 constants, on bits 0 to 51: KEY_A is bit 0, so setKey(0L, GLFW_KEY_A, true)
		 * returns 1, and KEY_F1 is bit 51.
		 */
		KEY_A(GLFW.GLFW_KEY_A), KEY_B(GLFW.GLFW_KEY_B), KEY_C(GLFW.GLFW_KEY_C), KEY_D(GLFW.GLFW_KEY_D),
		KEY_E(GLFW.GLFW_KEY_E), KEY_F(GLFW.GLFW_KEY_F), KEY_G(GLFW.GLFW_KEY_G), KEY_H(GLFW.GLFW_KEY_H),
		KEY_I(GLFW.GLFW_KEY_I), KEY_J(GLFW.GLFW_KEY_J), KEY_K(GLFW.GLFW_KEY_K), KEY_L(GLFW.GLFW_KEY_L),
		KEY_M(GLFW.GLFW_KEY_M), KEY_N(GLFW.GLFW_KEY_N), KEY_O(GLFW.GLFW_KEY_O), KEY_P(GLFW.GLFW_KEY_P),
		KEY_Q(GLFW.GLFW_KEY_Q), KEY_R(GLFW.GLFW_KEY_R), KEY_S(GLFW.GLFW_KEY_S), KEY_T(GLFW.GLFW_KEY_T),
		KEY_U(GLFW.GLFW_KEY_U), KEY_V(GLFW.GLFW_KEY_V), KEY_W(GLFW.GLFW_KEY_W), KEY_X(GLFW.GLFW_KEY_X),
		KEY_Y(GLFW.GLFW_KEY_Y), KEY_Z(GLFW.GLFW_KEY_Z),
		KEY_0(GLFW.GLFW_KEY_0), KEY_1(GLFW.GLFW_KEY_1), KEY_2(GLFW.GLFW_KEY_2), KEY_3(GLFW.GLFW_KEY_3),
		KEY_4(GLFW.GLFW_KEY_4), KEY_5(GLFW.GLFW_KEY_5), KEY_6(GLFW.GLFW_KEY_6), KEY_7(GLFW.GLFW_KEY_7),
		KEY_8(GLFW.GLFW_KEY_8), KEY_9(GLFW.GLFW_KEY_9),
		KEY_UP(GLFW.GLFW_KEY_UP), KEY_DOWN(GLFW.GLFW_KEY_DOWN), KEY_LEFT(GLFW.GLFW_KEY_LEFT), KEY_RIGHT(GLFW.GLFW_KEY_RIGHT),
		KEY_SPACE(GLFW.GLFW_KEY_SPACE), KEY_ENTER(GLFW.GLFW_KEY_ENTER), KEY_ESCAPE(GLFW.GLFW_KEY_ESCAPE),
		KEY_TAB(GLFW.GLFW_KEY_TAB), KEY_BACKSPACE(GLFW.GLFW_KEY_BACKSPACE),
		KEY_LEFT_SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT), KEY_RIGHT_SHIFT(GLFW.GLFW_KEY_RIGHT_SHIFT),
		KEY_LEFT_CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL), KEY_RIGHT_CONTROL(GLFW.GLFW_KEY_RIGHT_CONTROL),
		KEY_PERIOD(GLFW.GLFW_KEY_PERIOD), KEY_COMMA(GLFW.GLFW_KEY_COMMA), KEY_F1(GLFW.GLFW_KEY_F1);

		public final int code;

		KeyCode(int code) {
			this.code = code;
		}

		/**
		 * 順番からKeyCodeを返します。範囲外ならnullです。
		 */
		public static KeyCode toKeyCode(int ordinal) {
			KeyCode[] codes = values();
			// Gives null for -1 and for 52 or more, so callers must handle a bit with no key.
			return (ordinal >= 0 && ordinal < codes.length) ? codes[ordinal] : null;
		}
	}

	/**
	 * そのキーのビットを立てた、または消した状態を返します。KeyCodeにないコードでは状態は変わりません。
	 */
	public static long setKey(long state, int code, boolean pressed) {
		// A linear search over all constants, in which the first one whose code matches decides
		// the bit.
		for(KeyCode kc : KeyCode.values()) {
			if(kc.code == code)
				return pressed ? state | (1L << kc.ordinal()) : state & ~(1L << kc.ordinal());
		}
		// A code with no constant, such as GLFW_KEY_F12, returns the state unchanged instead of
		// failing.
		return state;
	}

	/**
	 * nullのキーは押されていないものとします。
	 */
	public static boolean isPressed(long state, KeyCode key) {
		// The shift uses a long literal, so ordinals from 32 to 51 still reach their own bit.
		return key != null && (state & (1L << key.ordinal())) != 0;
	}
}
