package otp.engine.core.impl.responses;

/** What parseState reports about a device state, with one SlotInfo per slot. */
public class ProtocolInfo extends BaseResult {

    /**
     * Only the return code is set; every other field keeps its default (0, false or null) until a
     * setter runs.
     */
    public ProtocolInfo(int returnCode) {
        super(returnCode);
    }

    public ProtocolInfo(int returnCode, Throwable cause) {
        super(returnCode, cause);
    }

    private int version;
    /**
     * Signed byte, like KeySet.status.
     */
    private byte status;
    private String serial;
    private String secret;
    private boolean hasInput;
    private int digits;
    private int timeWindow;
    private int algorithm;
    private int counterValue;
    private boolean lockEnabled;
    private int challengeLength;
    private int rawCounter;
    private int remainingTries;
    private int retries;
    private boolean validSlot;
    private boolean dualOtp;
    private boolean dualOtpAlt;
    private boolean hexMode;
    private boolean hasCheckChar;
    /**
     * The only long in the top-level fields; the others are int, byte, boolean or arrays.
     */
    private long timestamp;
    private byte[] key;
    private boolean timeBased;
    private int checksumMode;
    private int extraFlag;
    private int format;
    private int kind;
    private int limit;
    private boolean strictMode;
    private boolean checkEnabled;
    private boolean locked;
    private SlotInfo extraSlot;
    private int shiftBits;
    private int offset;
    private int extra;
    private int counterWindow;
    private int extraWindow;
    private SlotInfo[] slots;

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setStatus(byte status) {
        this.status = status;
    }

    public byte getStatus() {
        return status;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getSerial() {
        return serial;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setHasInput(boolean hasInput) {
        this.hasInput = hasInput;
    }

    public void setDigits(int digits) {
        this.digits = digits;
    }

    public void setTimeWindow(int timeWindow) {
        this.timeWindow = timeWindow;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setCounterValue(int counterValue) {
        this.counterValue = counterValue;
    }

    public void setLockEnabled(boolean lockEnabled) {
        this.lockEnabled = lockEnabled;
    }

    public void setChallengeLength(int challengeLength) {
        this.challengeLength = challengeLength;
    }

    public void setRawCounter(int rawCounter) {
        this.rawCounter = rawCounter;
    }

    public void setRemainingTries(int remainingTries) {
        this.remainingTries = remainingTries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }

    public void setValidSlot(boolean validSlot) {
        this.validSlot = validSlot;
    }

    public void setDualOtp(boolean dualOtp) {
        this.dualOtp = dualOtp;
    }

    public void setDualOtpAlt(boolean dualOtpAlt) {
        this.dualOtpAlt = dualOtpAlt;
    }

    public void setHexMode(boolean hexMode) {
        this.hexMode = hexMode;
    }

    public void setHasCheckChar(boolean hasCheckChar) {
        this.hasCheckChar = hasCheckChar;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Keeps the caller's array, not a copy.
     */
    public void setKey(byte[] key) {
        this.key = key;
    }

    public void setTimeBased(boolean timeBased) {
        this.timeBased = timeBased;
    }

    public void setChecksumMode(int checksumMode) {
        this.checksumMode = checksumMode;
    }

    public void setExtraFlag(int extraFlag) {
        this.extraFlag = extraFlag;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void setCheckEnabled(boolean checkEnabled) {
        this.checkEnabled = checkEnabled;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setExtraSlot(SlotInfo extraSlot) {
        this.extraSlot = extraSlot;
    }

    public void setShiftBits(int shiftBits) {
        this.shiftBits = shiftBits;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setExtra(int extra) {
        this.extra = extra;
    }

    public void setCounterWindow(int counterWindow) {
        this.counterWindow = counterWindow;
    }

    public void setExtraWindow(int extraWindow) {
        this.extraWindow = extraWindow;
    }

    /**
     * Keeps the caller's array; getSlots returns that same array, so changes to its elements show
     * in this result.
     */
    public void setSlots(SlotInfo[] slots) {
        this.slots = slots;
    }

    public SlotInfo[] getSlots() {
        return slots;
    }

    public static class SlotInfo {

        private byte id;
        private int channel;
        private boolean active;
        private boolean secondary;
        private int tokenA;
        private int resetFlag;
        private int resetCount;
        private byte mode;
        private byte[] keyA;
        private byte[] keyB;
        /**
         * long, like SlotState.counter, so 8-byte counters fit.
         */
        private long counter;
        private int offset;
        private int length;
        private boolean present;
        private int window;
        private byte[] rawType;
        /**
         * int while SlotState.Config.bits is long; a copy from there keeps only the low 32 bits.
         */
        private int bits;
        private String label;
        private int extraInfo;

        public void setId(byte id) {
            this.id = id;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public void setSecondary(boolean secondary) {
            this.secondary = secondary;
        }

        public void setTokenA(int tokenA) {
            this.tokenA = tokenA;
        }

        public void setResetFlag(int resetFlag) {
            this.resetFlag = resetFlag;
        }

        public void setResetCount(int resetCount) {
            this.resetCount = resetCount;
        }

        public void setMode(byte mode) {
            this.mode = mode;
        }

        /**
         * This setter, setKeyB and setRawType keep the caller's array, not a copy.
         */
        public void setKeyA(byte[] keyA) {
            this.keyA = keyA;
        }

        public void setKeyB(byte[] keyB) {
            this.keyB = keyB;
        }

        public void setCounter(long counter) {
            this.counter = counter;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public void setPresent(boolean present) {
            this.present = present;
        }

        public void setWindow(int window) {
            this.window = window;
        }

        public void setRawType(byte[] rawType) {
            this.rawType = rawType;
        }

        public void setBits(int bits) {
            this.bits = bits;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setExtraInfo(int extraInfo) {
            this.extraInfo = extraInfo;
        }
    }
}
