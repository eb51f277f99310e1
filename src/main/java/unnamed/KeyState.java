/*
 * Lazily created singleton that reports whether a numbered game action is active by testing bits
 * of a BitStream input state. The constructor keeps the BitStream that Controls.inputState refers
 * to at that moment. A later reassignment of that field is not seen by an existing instance.
 * isActionActive maps each action either to one bit or to an OR of several bits. Because some bits
 * appear under more than one action, one key can make several actions true at once.
 */
package unnamed;

public class KeyState
{
    /**
     * Public and writable; getInstance creates an instance only while this is null.
     */
    public static KeyState instance;

    private BitStream keys;
    private static int lastKey = -1;

    public static KeyState getInstance() {
        if (KeyState.instance == null) {
            KeyState.instance = new KeyState();
        }
        return KeyState.instance;
    }

    public KeyState() {
        // Keeps the reference, so bits later changed in that same BitStream show up on the next
        // query.
        this.keys = Controls.inputState;
    }

    // Maps a game action to one or more key bits of the current input state.
    public boolean isActionActive(final int n) {
        // Actions 0 to 11, 21 and 22 test one bit; 12 to 19 are true when any listed bit is set.
        switch (n) {
            case 0: {
                return this.keys.isSet((byte)16);
            }
            case 1: {
                return this.keys.isSet((byte)19);
            }
            case 2: {
                return this.keys.isSet((byte)22);
            }
            case 3: {
                return this.keys.isSet((byte)25);
            }
            case 4: {
                return this.keys.isSet((byte)18);
            }
            case 5: {
                return this.keys.isSet((byte)21);
            }
            case 6: {
                return this.keys.isSet((byte)24);
            }
            case 7: {
                return this.keys.isSet((byte)17);
            }
            case 8: {
                return this.keys.isSet((byte)20);
            }
            case 9: {
                return this.keys.isSet((byte)23);
            }
            case 10: {
                return this.keys.isSet((byte)10);
            }
            case 11: {
                return this.keys.isSet((byte)3);
            }
            case 12: {
                // Either bit is enough; bit 7 alone also makes action 21 true.
                if (!this.keys.isSet((byte)27) && !this.keys.isSet((byte)7)) {
                    return false;
                }
                return true;
            }
            case 13: {
                if (!this.keys.isSet((byte)29) && !this.keys.isSet((byte)15)) {
                    return false;
                }
                return true;
            }
            case 14: {
                // Bit 22 is also action 2's bit, so action 14 is true whenever action 2 is; 15,
                // 16, 17 and 18 likewise cover the bits of actions 4, 6, 8 and 5.
                if (!this.keys.isSet((byte)5) && !this.keys.isSet((byte)33) && !this.keys.isSet((byte)22)) {
                    return false;
                }
                return true;
            }
            case 15: {
                if (!this.keys.isSet((byte)1) && !this.keys.isSet((byte)30) && !this.keys.isSet((byte)18)) {
                    return false;
                }
                return true;
            }
            case 16: {
                if (!this.keys.isSet((byte)6) && !this.keys.isSet((byte)31) && !this.keys.isSet((byte)24)) {
                    return false;
                }
                return true;
            }
            case 17: {
                if (!this.keys.isSet((byte)2) && !this.keys.isSet((byte)32) && !this.keys.isSet((byte)20)) {
                    return false;
                }
                return true;
            }
            case 18: {
                if (!this.keys.isSet((byte)8) && !this.keys.isSet((byte)34) && !this.keys.isSet((byte)21)) {
                    return false;
                }
                return true;
            }
            case 19: {
                // Bit 15 is shared with actions 13 and 22.
                if (!this.keys.isSet((byte)4) && !this.keys.isSet((byte)15)) {
                    return false;
                }
                return true;
            }
            case 21: {
                return this.keys.isSet((byte)7);
            }
            case 22: {
                return this.keys.isSet((byte)15);
            }
            // Covers action 20 and any value outside 0 to 22.
            default: {
                return false;
            }
        }
    }
}
