package otp.engine.core.impl.model;

import com.cyvevex.digipass.sdk.obfuscated.OtpEngine;

/**
 * Reads and writes the engine's two byte forms.
 * <p>
 * Static vector (the activation carrier): byte 0 is 0x53, byte 1 the version, bytes 2-3 the
 * big-endian length of the entries that follow. Version 7 and lower always take 56 bytes, zero
 * padded after the entries; later versions take exactly 4 + length bytes. Entries are tag, length,
 * value. Tag 0x3D holds the global entries, each tag 0x11 one slot (inside it 0x14 is the slot id).
 * Global tags: 0x01 serial (10 ASCII characters), 0x02 state key (16 bytes), 0x03 flags (bit 0
 * check weak, 1 locked, 2 hex mode, 3 dual OTP, 4 dual OTP alternate, 5 check character, 6 time
 * based), 0x04 minimum and 0x05 maximum password length, 0x06 reset limit, 0x07 lock flag, 0x08
 * digit mode, 0x09 iterations, 0x0A exponent, 0x0B maximum version, 0x0C digits, 0x0D time window,
 * 0x0E algorithm, 0x0F challenge length, 0x10 modulus digits, 0x12 shift bits, 0x13 checksum
 * mode, 0x15 extra flag, 0x16 counter value, 0x17 secret (ASCII), 0x18 activation tries, 0x29
 * maximum password tries, 0x2B password required. Slot tags: 0x14 id, 0x18 mode, 0x19 flags (bit
 * 0 secondary, 1 flagged, 2 present, 3 disabled, 4 enabled, 5 hex format, 6 type override, 7
 * special), 0x1A raw type, 0x1B start value, 0x1C bits, 0x1D channel, 0x1E variant, 0x1F key A,
 * 0x20 key B, 0x21 window, 0x22 extra info, 0x29 length, 0x2B active. Numbers are big-endian;
 * unknown tags are skipped.
 * <p>
 * Dynamic vector (the device's changing state): byte 0 is 0x44, byte 1 the version, bytes 2-3
 * the length that follows; then status, password tries left, mode, key version, activation tries
 * left, flags (bit 0 include context, 1 initialized, 2 has input, 3 strict mode, 4 check enabled),
 * format, limit, kind, raw counter, offset, extra (one byte each), the 4 check bytes, key B and the
 * primary output (16 bytes each), a byte with one active bit per slot and the first slot's counter
 * in 3 bytes: 56 bytes in all for version 7 and lower. Later versions go on with key D, the
 * secondary output, the encryption and MAC keys (16 bytes each), counter window, extra window, the
 * slot count and one 8-byte counter per slot.
 */
public final class ChannelSupport {

    /**
     * First header byte of the static and dynamic vectors.
     */
    private static final int STATIC_TAG = 0x53;
    private static final int DYNAMIC_TAG = 0x44;
    /**
     * Total size of either vector for version 7 and lower.
     */
    private static final int OLD_LENGTH = 56;

    private ChannelSupport() {
    }

    /** A fresh engine from the static vector; the password and activation tries start full. */
    public static OtpEngine fromBytes(byte[] staticVector) throws ProtocolException {
        validate(staticVector);
        // Big-endian entry length: bytes 0x00 0x34 give 52, the most a 56-byte vector can hold
        // after its 4 header bytes.
        int length = ((staticVector[2] & 0xFF) << 8) | (staticVector[3] & 0xFF);
        int version = staticVector[1] & 0xFF;
        // Old versions must be exactly 56 bytes with the entries fitting after the header. Later
        // versions must hold exactly 4 + length bytes.
        if (version <= 7 ? staticVector.length != OLD_LENGTH || length > OLD_LENGTH - 4 : length != staticVector.length - 4) {
            throw new ProtocolException(-4002);
        }
        OtpEngine engine = new OtpEngine();
        engine.state.version = version;
        // Entries stop at 4 + length, so the zero padding of old vectors is never parsed.
        readEntries(staticVector, 4, 4 + length, engine, null);
        // The serial is checked only after all entries are read, since tags may come in any order.
        if (engine.state.serial == null || engine.state.serial.length() != 10) {
            throw new ProtocolException(-4003);
        }
        engine.state.valid = true;
        // The names cross over here: options.remainingTries takes maxRetries (tag 0x29), and
        // options.retries takes the activation tries (tag 0x18).
        engine.options.remainingTries = engine.state.maxRetries;
        engine.options.retries = engine.state.remainingTries;
        return engine;
    }

    /**
     * Builds the engine from the static vector, then overlays the dynamic state. -4004 means the
     * dynamic vector is null, -4005 a wrong size, -4006 a tag, version or slot count mismatch.
     */
    public static OtpEngine fromBytes(byte[] staticVector, byte[] dynamicVector) throws ProtocolException {
        OtpEngine engine = fromBytes(staticVector);
        if (dynamicVector == null) {
            throw new ProtocolException(-4004);
        }
        boolean old = engine.state.version <= 7;
        int slots = engine.slotCount;
        // Later versions need at least 123 + 8 bytes per slot: 2 slots give 139. Longer arrays
        // pass, and their extra bytes are ignored.
        if (old ? dynamicVector.length != OLD_LENGTH : dynamicVector.length < 123 + 8 * slots) {
            throw new ProtocolException(-4005);
        }
        // Matching versions ties this dynamic vector to the static vector it was written for.
        if ((dynamicVector[0] & 0xFF) != DYNAMIC_TAG || (dynamicVector[1] & 0xFF) != engine.state.version) {
            throw new ProtocolException(-4006);
        }
        KeySet o = engine.options;
        byte[] d = dynamicVector;
        // status, remainingTries and mode stay signed bytes; the fields that follow are masked to
        // 0..255.
        o.status = d[4];
        o.remainingTries = d[5];
        o.mode = d[6];
        o.keyVersion = d[7] & 0xFF;
        o.retries = d[8] & 0xFF;
        o.includeContext = (d[9] & 1) != 0;
        o.initialized = (d[9] & 2) != 0;
        o.hasInput = (d[9] & 4) != 0;
        o.strictMode = (d[9] & 8) != 0;
        o.checkEnabled = (d[9] & 16) != 0;
        o.format = d[10] & 0xFF;
        o.limit = d[11] & 0xFF;
        o.kind = d[12] & 0xFF;
        o.rawCounter = d[13] & 0xFF;
        o.offset = d[14] & 0xFF;
        o.extra = d[15] & 0xFF;
        System.arraycopy(d, 16, o.checkBytes, 0, 4);
        System.arraycopy(d, 20, o.keyB, 0, 16);
        System.arraycopy(d, 36, o.primaryOutput, 0, 16);
        SlotState[] slotList = engine.getSlots();
        for (int i = 0; i < slots; i++) {
            // Bit i of byte 52 is slot i's active flag.
            slotList[i].active = (d[52] & (1 << i)) != 0;
        }
        if (old) {
            // The old layout keeps only the first slot's counter, in 3 bytes (at most 16,777,215).
            if (slots > 0) {
                slotList[0].counter = readNumber(d, 53, 3);
            }
            return engine;
        }
        System.arraycopy(d, 56, o.keyD, 0, 16);
        System.arraycopy(d, 72, o.secondaryOutput, 0, 16);
        System.arraycopy(d, 88, o.encryptionKey, 0, 16);
        System.arraycopy(d, 104, o.macKey, 0, 16);
        o.counterWindow = d[120] & 0xFF;
        o.extraWindow = d[121] & 0xFF;
        // The stored slot count must equal the number of slot entries in the static vector.
        if ((d[122] & 0xFF) != slots) {
            throw new ProtocolException(-4006);
        }
        for (int i = 0; i < slots; i++) {
            // Slot i's counter is at 123 + 8 * i: slot 0 in bytes 123-130, slot 1 in bytes
            // 131-138.
            slotList[i].counter = readNumber(d, 123 + 8 * i, 8);
        }
        return engine;
    }

    /** The dynamic vector of engine. */
    public static byte[] toBytes(OtpEngine engine) {
        boolean old = engine.state.version <= 7;
        int slots = engine.slotCount;
        // The size matches what fromBytes expects for the same static vector, so the result reads
        // back.
        byte[] d = new byte[old ? OLD_LENGTH : 123 + 8 * slots];
        KeySet o = engine.options;
        d[0] = (byte) DYNAMIC_TAG;
        d[1] = (byte) engine.state.version;
        // The length field excludes the header: 56 bytes give 52 (0x00 0x34), and 139 give 135.
        d[2] = (byte) ((d.length - 4) >> 8);
        d[3] = (byte) (d.length - 4);
        d[4] = o.status;
        d[5] = o.remainingTries;
        d[6] = o.mode;
        // int fields keep only their low byte here.
        d[7] = (byte) o.keyVersion;
        d[8] = (byte) o.retries;
        // Same bit order as fromBytes reads from byte 9.
        d[9] = (byte) ((o.includeContext ? 1 : 0) | (o.initialized ? 2 : 0) | (o.hasInput ? 4 : 0)
                | (o.strictMode ? 8 : 0) | (o.checkEnabled ? 16 : 0));
        d[10] = (byte) o.format;
        d[11] = (byte) o.limit;
        d[12] = (byte) o.kind;
        d[13] = (byte) o.rawCounter;
        d[14] = (byte) o.offset;
        d[15] = (byte) o.extra;
        System.arraycopy(o.checkBytes, 0, d, 16, 4);
        System.arraycopy(o.keyB, 0, d, 20, 16);
        System.arraycopy(o.primaryOutput, 0, d, 36, 16);
        SlotState[] slotList = engine.getSlots();
        for (int i = 0; i < slots; i++) {
            if (slotList[i].active) {
                // d[52] starts at zero, so inactive slots leave their bit clear.
                d[52] |= (byte) (1 << i);
            }
        }
        if (old) {
            if (slots > 0) {
                // Only the low 24 bits of the counter are kept.
                writeNumber(d, 53, 3, slotList[0].counter);
            }
            return d;
        }
        System.arraycopy(o.keyD, 0, d, 56, 16);
        System.arraycopy(o.secondaryOutput, 0, d, 72, 16);
        System.arraycopy(o.encryptionKey, 0, d, 88, 16);
        System.arraycopy(o.macKey, 0, d, 104, 16);
        d[120] = (byte) o.counterWindow;
        d[121] = (byte) o.extraWindow;
        // The slot count is written as one byte.
        d[122] = (byte) slots;
        for (int i = 0; i < slots; i++) {
            writeNumber(d, 123 + 8 * i, 8, slotList[i].counter);
        }
        return d;
    }

    /** A static vector must be present, hold its 4 header bytes and start with its tag. */
    public static void validate(byte[] staticVector) throws ProtocolException {
        if (staticVector == null) {
            throw new ProtocolException(-4001);
        }
        // -4002 means too short for the header, -4003 a wrong first byte.
        if (staticVector.length < 4) {
            throw new ProtocolException(-4002);
        }
        if ((staticVector[0] & 0xFF) != STATIC_TAG) {
            throw new ProtocolException(-4003);
        }
    }

    /**
     * Parses tag-length-value entries in b[from, to). With slot null they set globals, otherwise
     * fields of that slot. Tags 0x3D and 0x11 nest only at global level; inside a slot they fall
     * to setSlot like any other tag.
     */
    private static void readEntries(byte[] b, int from, int to, OtpEngine engine, SlotState slot) throws ProtocolException {
        int p = from;
        while (p < to) {
            // A lone trailing byte cannot hold tag and length, so it fails with -4003.
            if (p + 2 > to) {
                throw new ProtocolException(-4003);
            }
            int tag = b[p] & 0xFF;
            int len = b[p + 1] & 0xFF;
            int off = p + 2;
            // p moves past the value first, so a nested parse is bounded by its own entry. The
            // one-byte length caps a value at 255 bytes.
            p = off + len;
            if (p > to) {
                throw new ProtocolException(-4003);
            }
            if (slot == null && tag == 0x3D) {
                readEntries(b, off, p, engine, null);
            } else if (slot == null && tag == 0x11) {
                // The slots array's size caps the slot count; one slot entry too many fails with
                // -4003.
                if (engine.slotCount == engine.getSlots().length) {
                    throw new ProtocolException(-4003);
                }
                SlotState s = new SlotState();
                readEntries(b, off, p, engine, s);
                // The slot is stored only after its entries parse, so a failure throws before
                // slotCount grows.
                engine.getSlots()[engine.slotCount++] = s;
            } else if (slot == null) {
                setGlobal(engine.state, tag, b, off, len);
            } else {
                setSlot(slot, tag, b, off, len);
            }
        }
    }

    private static void setGlobal(ProtocolData s, int tag, byte[] b, int off, int len) {
        // Big-endian value of the first 8 bytes at most, cut to the low 32 bits: 0x01 0xF4 gives
        // 500. It is computed for every tag, and an empty value gives 0.
        int n = (int) readNumber(b, off, Math.min(len, 8));
        switch (tag) {
            // Decoded with the platform default charset; the 10-character check in fromBytes
            // counts characters, not bytes.
            case 0x01: s.serial = new String(b, off, len); break;
            // Replaces the 16-byte default with an array of the entry's length.
            case 0x02: s.key = copy(b, off, len); break;
            case 0x03:
                s.checkWeak = (n & 1) != 0;
                s.locked = (n & 2) != 0;
                s.hexMode = (n & 4) != 0;
                s.dualOtp = (n & 8) != 0;
                s.dualOtpAlt = (n & 16) != 0;
                s.hasCheckChar = (n & 32) != 0;
                s.timeBased = (n & 64) != 0;
                break;
            case 0x04: s.minLength = n; break;
            case 0x05: s.maxLength = n; break;
            case 0x06: s.resetLimit = n; break;
            case 0x07: s.lockFlag = n; break;
            case 0x08: s.digitMode = n; break;
            case 0x09: s.iterations = n; break;
            case 0x0A: s.exponent = n; break;
            case 0x0B: s.maxVersion = n; break;
            case 0x0C: s.digits = n; break;
            case 0x0D: s.timeWindow = n; break;
            case 0x0E: s.algorithm = n; break;
            case 0x0F: s.challengeLength = n; break;
            case 0x10: s.modulusDigits = n; break;
            case 0x12: s.shiftBits = n; break;
            case 0x13: s.checksumMode = n; break;
            case 0x15: s.extraFlag = n; break;
            case 0x16: s.counterValue = n; break;
            case 0x17: s.secret = new String(b, off, len); break;
            case 0x18: s.remainingTries = n; break;
            // Only the low 8 bits are kept, as a signed byte.
            case 0x29: s.maxRetries = (byte) n; break;
            case 0x2B: s.passwordRequired = n != 0; break;
            default: break;
        }
    }

    private static void setSlot(SlotState s, int tag, byte[] b, int off, int len) {
        // Kept as long so that startValue and bits take all 8 bytes; the other fields narrow it.
        long n = readNumber(b, off, Math.min(len, 8));
        switch (tag) {
            case 0x14: s.id = (byte) n; break;
            case 0x18: s.mode = (byte) n; break;
            case 0x19:
                s.secondary = (n & 1) != 0;
                s.flagged = (n & 2) != 0;
                s.config.present = (n & 4) != 0;
                s.config.disabled = (n & 8) != 0;
                s.config.enabled = (n & 16) != 0;
                s.config.hexFormat = (n & 32) != 0;
                s.config.typeOverride = (n & 64) != 0;
                s.config.special = (n & 128) != 0;
                break;
            // The array fields take the entry's length and replace the defaults.
            case 0x1A: s.config.rawType = copy(b, off, len); break;
            case 0x1B: s.config.startValue = n; break;
            case 0x1C: s.config.bits = n; break;
            case 0x1D: s.channel = (int) n; break;
            case 0x1E: s.variant = (int) n; break;
            case 0x1F: s.keyA = copy(b, off, len); break;
            case 0x20: s.keyB = copy(b, off, len); break;
            case 0x21: s.window = (int) n; break;
            case 0x22: s.config.extraInfo = (int) n; break;
            case 0x29: s.config.length = (int) n; break;
            case 0x2B: s.active = n != 0; break;
            default: break;
        }
    }

    /**
     * A new array holding len bytes of b from off.
     */
    private static byte[] copy(byte[] b, int off, int len) {
        byte[] out = new byte[len];
        System.arraycopy(b, off, out, 0, len);
        return out;
    }

    /**
     * Big-endian unsigned read: 0x01 0x02 0x03 gives 66051, and len 0 gives 0. Callers cap len at
     * 8 so no byte is shifted out.
     */
    private static long readNumber(byte[] b, int off, int len) {
        long v = 0;
        for (int i = 0; i < len; i++) {
            v = (v << 8) | (b[off + i] & 0xFF);
        }
        return v;
    }

    /**
     * Big-endian write of the low len bytes: 66051 with len 3 gives 0x01 0x02 0x03. Higher bits
     * are dropped.
     */
    private static void writeNumber(byte[] b, int off, int len, long v) {
        for (int i = len - 1; i >= 0; i--) {
            b[off + i] = (byte) v;
            v >>>= 8;
        }
    }
}
