/*
 * Gathers key events into bitmasks and exposes them as per-frame snapshots. pressKey and
 * releaseKey set bits in the live pressed, released and held masks. latchInputs copies all three
 * into the last* fields but clears only the pressed and released masks, so held bits carry over
 * between frames while edge bits last one frame. wasPressed, wasReleased and isHeld read only the
 * snapshot, so an event becomes visible after the next latchInputs call.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyInput {
	private static int keyState = 0;
	private static int pressedBits = 0;
	private static int releasedBits = 0;

	private static int lastKeyState = 0;
	private static int lastPressedBits = 0;
	private static int lastReleasedBits = 0;

	public static boolean enabled = true;

	/**
	 * Each group of codes maps to a single bit; for example -7, -22 and 22 all give 131072, so
	 * callers cannot tell them apart. Codes not listed give 0, which leaves every mask unchanged.
	 */
	private static final int keyToMask(int keyCode, boolean mapMinus11) {
		switch (keyCode) {
			case -22:
			case -7:
			case 22:
				return 131072;
			case -21:
			case -6:
			case 21:
				return 65536;
			case -20:
			case -5:
			case 20:
				return 262144;
			// This code maps only when mapMinus11 is set, to the same bit as -7.
			case -11:
				if (mapMinus11) {
					return 131072;
				}
				return 0;
			case -4:
			case 5:
				return 32768;
			case -3:
			case 2:
				return 16384;
			case -2:
			case 6:
				return 8192;
			case -1:
			case 1:
				return 4096;
			case Canvas.KEY_POUND:
				return 1024;
			case Canvas.KEY_STAR:
				return 2048;
			case Canvas.KEY_NUM0:
				return 1;
			case Canvas.KEY_NUM1:
				return 2;
			case Canvas.KEY_NUM2:
				return 4;
			case Canvas.KEY_NUM3:
				return 8;
			case Canvas.KEY_NUM4:
				return 16;
			case Canvas.KEY_NUM5:
				return 32;
			case Canvas.KEY_NUM6:
				return 64;
			case Canvas.KEY_NUM7:
				return 128;
			case Canvas.KEY_NUM8:
				return 256;
			case Canvas.KEY_NUM9:
				return 512;
			default:
				return 0;
		}
	}

	public static final void clearInputs() {
		keyState = 0;
		pressedBits = 0;
		releasedBits = 0;
	}

	public static final void latchInputs() {
		lastPressedBits = pressedBits;
		lastKeyState = keyState;
		lastReleasedBits = releasedBits;
		pressedBits = 0;
		releasedBits = 0;
	}

	public static final boolean wasPressed(int key) {
		return (lastPressedBits & key) != 0;
	}

	public static final boolean wasReleased(int key) {
		return (lastReleasedBits & key) != 0;
	}

	public static final boolean isHeld(int key) {
		return (lastKeyState & key) != 0;
	}

	public static final void pressKey(int keyCode, boolean mapMinus11) {
		// While input is disabled, any key event wipes the live masks, held bits included. The
		// snapshot from the last latch stays until the next latchInputs.
		if (!enabled) {
			clearInputs();
			return;
		}
		int mask = keyToMask(keyCode, mapMinus11);
		pressedBits |= mask;
		keyState |= mask;
	}

	public static final void releaseKey(int keyCode, boolean mapMinus11) {
		if (!enabled) {
			clearInputs();
			return;
		}
		int mask = keyToMask(keyCode, mapMinus11);
		releasedBits |= mask;
		keyState &= ~mask;
	}
}
