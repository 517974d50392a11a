/*
 * Records key events as bit masks, one bit per key from keyToBit, in three kinds: pressed, held
 * and released. press sets a key's bit in pressed and hold; release sets it in released and clears
 * it from hold. Queries take a mask, so one call can test several keys at once.
 */
import javax.microedition.lcdui.Canvas;

/**
 * Key input latched per frame. press and release collect into the pending fields, and shiftFrame
 * publishes them to the latched fields. Every query reads the latched fields, so new input is
 * seen only after the next shiftFrame.
 */
public final class KeyState {

    private static int pendingHold;
    /**
     * Gives each supported key its own bit, from 1 for KEY_NUM0 up to 262144, so keys combine into
     * one mask; the negative codes are matched as raw values. Any other code yields 0, which press
     * and release then apply with no effect.
     */
    private static final int keyToBit(final int keyCode) {
        switch(keyCode) {
            case Canvas.KEY_NUM0: {
                return 1;
            }
            case Canvas.KEY_NUM1: {
                return 2;
            }
            case Canvas.KEY_NUM2: {
                return 4;
            }
            case Canvas.KEY_NUM3: {
                return 8;
            }
            case Canvas.KEY_NUM4: {
                return 16;
            }
            case Canvas.KEY_NUM5: {
                return 32;
            }
            case Canvas.KEY_NUM6: {
                return 64;
            }
            case Canvas.KEY_NUM7: {
                return 128;
            }
            case Canvas.KEY_NUM8: {
                return 256;
            }
            case Canvas.KEY_NUM9: {
                return 512;
            }
            case Canvas.KEY_POUND: {
                return 1024;
            }
            case Canvas.KEY_STAR: {
                return 2048;
            }
            case -1: {
                return 4096;
            }
            case -2: {
                return 8192;
            }
            case -3: {
                return 16384;
            }
            case -4: {
                return 32768;
            }
            case -6: {
                return 65536;
            }
            case -7: {
                return 131072;
            }
            case -5: {
                return 262144;
            }
        }

        return 0;
    }

    private static int pendingPressed;
    private static int pendingReleased;
    private static int latchedHold;
    private static int latchedPressed;
    private static int latchedReleased;
    /**
     * When false, press and release record nothing and wipe the pending flags instead.
     */
    public static boolean enabled;

    static {
        KeyState.pendingHold = 0;
        KeyState.pendingPressed = 0;
        KeyState.pendingReleased = 0;
        KeyState.latchedHold = 0;
        KeyState.latchedPressed = 0;
        KeyState.latchedReleased = 0;
        KeyState.enabled = true;
    }

    /**
     * Unlike shiftFrame this also clears pending hold, so a key still down reads as not held after
     * the next shiftFrame.
     */
    public static final void clearFlags() {
        KeyState.pendingHold = 0;
        KeyState.pendingPressed = 0;
        KeyState.pendingReleased = 0;
    }

    /**
     * True if any bit of mask is latched as held; isHeld(1 | 32) holds while KEY_NUM0 or KEY_NUM5
     * is down.
     */
    public static final boolean isHeld(final int mask) {
        if ((KeyState.latchedHold & mask) != 0) {
            return true;
        }

        return false;
    }

    /**
     * While disabled, pending flags are wiped, but the latched fields are kept until the next
     * shiftFrame.
     */
    public static final void press(final int keyCode) {
        if (!KeyState.enabled) {
            KeyState.clearFlags();
            return;
        }

        int bit = KeyState.keyToBit(keyCode);
        KeyState.pendingPressed |= bit;
        KeyState.pendingHold |= bit;
    }

    public static final boolean wasPressed(final int mask) {
        if ((KeyState.latchedPressed & mask) != 0) {
            return true;
        }

        return false;
    }

    public static final boolean wasReleased(final int mask) {
        if ((KeyState.latchedReleased & mask) != 0) {
            return true;
        }

        return false;
    }

    public static final void release(final int keyCode) {
        if (!KeyState.enabled) {
            KeyState.clearFlags();
            return;
        }

        int bit = KeyState.keyToBit(keyCode);
        KeyState.pendingReleased |= bit;
        // bit ^ -1 is the complement of bit, so only this key leaves hold.
        KeyState.pendingHold &= bit ^ -1;
    }

    /**
     * Pending hold is kept, so a key stays held every frame until released, while pressed and
     * released last one frame. After press(KEY_NUM5) and shiftFrame, wasPressed(32) and isHeld(32)
     * are true; after one more shiftFrame only isHeld(32) is.
     */
    public static final void shiftFrame() {
        KeyState.latchedPressed = KeyState.pendingPressed;
        KeyState.latchedHold = KeyState.pendingHold;
        KeyState.latchedReleased = KeyState.pendingReleased;
        KeyState.pendingPressed = 0;
        KeyState.pendingReleased = 0;
    }
}
