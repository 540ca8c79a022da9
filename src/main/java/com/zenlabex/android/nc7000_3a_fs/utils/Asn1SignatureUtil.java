package com.zenlabex.android.nc7000_3a_fs.utils;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.util.BigIntegers;

import java.io.IOException;
import java.math.BigInteger;

/**
 * ECDSA signatures between ASN.1 DER (SEQUENCE of r and s) and the raw 64-byte r||s form.
 */
public class Asn1SignatureUtil {

    public static BigInteger[] decodeDer(byte[] der) throws IOException {
        ASN1Sequence sequence = (ASN1Sequence) ASN1Sequence.fromByteArray(der);
        // The result holds r then s. A structure other than a SEQUENCE of INTEGERs fails with a
        // ClassCastException.
        return new BigInteger[]{((ASN1Integer) sequence.getObjectAt(0)).getValue(),
                ((ASN1Integer) sequence.getObjectAt(1)).getValue()};
    }

    public static byte[] toRaw(BigInteger[] signature) {
        byte[] raw = new byte[64];
        // Each half is padded on the left with zeros to 32 bytes, so a 31-byte r gets one leading
        // zero. A value longer than 32 bytes throws.
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, signature[0]), 0, raw, 0, 32);
        System.arraycopy(BigIntegers.asUnsignedByteArray(32, signature[1]), 0, raw, 32, 32);
        return raw;
    }
}
