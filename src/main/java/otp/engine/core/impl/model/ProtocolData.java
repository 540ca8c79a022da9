package otp.engine.core.impl.model;

/** Settings read from the static vector (the activation carrier). */
public class ProtocolData {

    /**
     * fromBytes fails unless this is present and 10 characters long.
     */
    public String serial;
    public String secret;
    /** 16-byte triple DES state key. */
    public byte[] key = new byte[16];
    public int version;
    public int maxVersion;
    public int minLength;
    public int maxLength;
    public int iterations;
    public int exponent;
    public int digitMode;
    public int resetLimit;
    /**
     * A byte, so tag 0x29 keeps only its low 8 bits; it seeds the dynamic password tries.
     */
    public byte maxRetries;
    public int challengeLength;
    /**
     * Holds the activation tries from tag 0x18 and seeds the dynamic retries.
     */
    public int remainingTries;
    public int lockFlag;
    public int modulusDigits;
    public int shiftBits;
    public int digits;
    public int timeWindow;
    public int algorithm;
    public int counterValue;
    public int checksumMode;
    public int extraFlag;
    public boolean passwordRequired;
    public boolean checkWeak;
    public boolean locked;
    public boolean hexMode;
    public boolean dualOtp;
    public boolean dualOtpAlt;
    public boolean hasCheckChar;
    /**
     * Set only after fromBytes has parsed the entries and checked the serial.
     */
    public boolean valid;
    public boolean timeBased;
}
