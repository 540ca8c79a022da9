package otp.engine.core.impl.model;

/** The device's changing state (the dynamic vector): status, tries, key blobs, outputs. */
public class KeySet {

    /**
     * These three are stored as signed bytes, unchanged, in dynamic bytes 4-6.
     */
    public byte status;
    public byte remainingTries;
    public byte mode;
    public int keyVersion;
    public int format;
    public int limit;
    public int kind;
    public int rawCounter;
    public int retries;
    public int offset;
    public int extra;
    public int counterWindow;
    public int extraWindow;
    public boolean includeContext;
    public boolean initialized;
    public boolean hasInput;
    public boolean strictMode;
    public boolean checkEnabled;
    /**
     * The array sizes match the fixed copies in ChannelSupport, which throw if an array is
     * shorter. keyA and keyC are not part of the dynamic vector.
     */
    public byte[] keyA = new byte[16];
    public byte[] keyB = new byte[16];
    public byte[] keyC = new byte[16];
    public byte[] keyD = new byte[16];
    public byte[] checkBytes = new byte[4];
    public byte[] encryptionKey = new byte[16];
    public byte[] macKey = new byte[16];
    public byte[] primaryOutput = new byte[16];
    public byte[] secondaryOutput = new byte[16];
    /** Working buffers, never serialized. */
    public byte[] challenge;
    public byte[] sessionSeed;
    public byte[] pinHash;
    public byte[] pinHashAlt;
    public byte[] keyMaterial;
    public byte[] keyMaterialAlt;
}
