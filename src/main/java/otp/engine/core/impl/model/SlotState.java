package otp.engine.core.impl.model;

/** One application slot: its settings from the static vector and its counter. */
public class SlotState {

    public byte id;
    public byte mode;
    public int channel;
    public int tokenA;
    public int resetFlag;
    public int resetCount;
    public int offset;
    public int window;
    public int variant;
    /**
     * Old vectors keep 3 bytes of this and only for slot 0; later versions keep 8 bytes per slot.
     */
    public long counter;
    public boolean active;
    public boolean secondary;
    public boolean flagged;
    /**
     * Both start at 16 bytes, but tags 0x1F and 0x20 replace them with arrays of the entry's
     * length.
     */
    public byte[] keyA = new byte[16];
    public byte[] keyB = new byte[16];
    public Config config = new Config();

    public static class Config {

        public boolean present;
        public boolean disabled;
        public boolean enabled;
        public boolean hexFormat;
        public boolean typeOverride;
        public boolean special;
        public long startValue;
        public long bits;
        /**
         * 4 bytes until tag 0x1A replaces it with an array of the entry's length.
         */
        public byte[] rawType = new byte[4];
        public int length;
        public int extraInfo;
    }
}
