/**
 * Key input latched per frame. press and release collect into the f_ fields, and shiftFrame
 * publishes them to the prev_ fields. Every query reads the prev_ fields, so new input is seen
 * only after the next shiftFrame.
 */
public final class KeyState {

    private static int f_hold;
    /**
     * Each key gets its own bit. Codes 48–57 map to bits 0–9, 35 to bit 10, 42 to bit 11, and the
     * negative codes to bits 12–18. Unmapped codes give 0 and are ignored.
     */
    private static final int keyToBit(final int keyCode) {
        switch(keyCode) {
            case 48: {
                return 1;
            }
            case 49: {
                return 2;
            }
            case 50: {
                return 4;
            }
            case 51: {
                return 8;
            }
            case 52: {
                return 16;
            }
            case 53: {
                return 32;
            }
            case 54: {
                return 64;
            }
            case 55: {
                return 128;
            }
            case 56: {
                return 256;
            }
            case 57: {
                return 512;
            }
            case 35: {
                return 1024;
            }
            case 42: {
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

    private static int f_pressed;
    private static int f_released;
    private static int prev_hold;
    private static int prev_pressed;
    private static int prev_released;
    public static boolean enabled;

    static {
        KeyState.f_hold = 0;
        KeyState.f_pressed = 0;
        KeyState.f_released = 0;
        KeyState.prev_hold = 0;
        KeyState.prev_pressed = 0;
        KeyState.prev_released = 0;
        KeyState.enabled = true;
    }

    public static final void clearFlags() {
        KeyState.f_hold = 0;
        KeyState.f_pressed = 0;
        KeyState.f_released = 0;
    }

    public static final boolean isHeld(final int mask) {
        if ((KeyState.prev_hold & mask) != 0) {
            return true;
        }

        return false;
    }

    /**
     * While disabled, pending flags are wiped, but the prev_ fields are kept until the next
     * shiftFrame.
     */
    public static final void press(final int keyCode) {
        if (!KeyState.enabled) {
            KeyState.clearFlags();
            return;
        }

        int bit = KeyState.keyToBit(keyCode);
        KeyState.f_pressed |= bit;
        KeyState.f_hold |= bit;
    }

    public static final boolean wasPressed(final int mask) {
        if ((KeyState.prev_pressed & mask) != 0) {
            return true;
        }

        return false;
    }

    public static final boolean wasReleased(final int mask) {
        if ((KeyState.prev_released & mask) != 0) {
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
        KeyState.f_released |= bit;
        // bit ^ -1 equals ~bit, so only this key's hold bit is cleared. An unmapped key gives ~0
        // and clears nothing.
        KeyState.f_hold &= bit ^ -1;
    }

    /**
     * Hold carries over between frames. Pressed and released last one frame. A press and a release
     * in the same frame both show up, while hold lacks the bit.
     */
    public static final void shiftFrame() {
        KeyState.prev_pressed = KeyState.f_pressed;
        KeyState.prev_hold = KeyState.f_hold;
        KeyState.prev_released = KeyState.f_released;
        KeyState.f_pressed = 0;
        KeyState.f_released = 0;
    }
}
