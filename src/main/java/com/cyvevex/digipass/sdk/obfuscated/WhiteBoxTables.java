package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.SerializationR;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.WbAesUtils;
import com.cyvevex.digipass.sdk.utils.utilities.wbc.matrix.MzdMatrix;

/**
 * Each table is built from hex constants on first call and kept in a static field for later calls.
 * The fields are set without locking, so two threads making a first call may each build a table;
 * the last one assigned is kept.
 */
public final class WhiteBoxTables {

    private static MzdMatrix primaryMatrix;
    private static MzdMatrix secondaryMatrix;
    private static byte[][][][] typeIaInputSbox;
    private static byte[][][][] typeIAs;
    private static byte[][][][][] typeIVIAs;
    private static byte[][][][][] typeIIs;
    private static byte[][][][][][] typeIVIIs;
    private static byte[][][][][] typeIIIs;
    private static byte[][][][][][] typeIVIIIs;
    private static byte[][][][] typeIBs;
    private static byte[][][][][] typeIVIBs;
    private static byte[][][][] typeIBOutputSboxInv;

    public static MzdMatrix getPrimaryMatrix() {
        if (primaryMatrix == null) {
            // This is a fixed 131120-byte buffer. The parts must be decoded in this order, each
            // one written where the previous part ended, and together they must fit in the buffer.
            final byte[] data = new byte[131120];
            int offset = 0;
            // Each returned count advances offset. The count from the last part is not needed.
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart5.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(PrimaryMatrixPart6.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(PrimaryMatrixPart7.HEX, data, offset);
            // The matrix is read only after all seven parts are in place.
            primaryMatrix = SerializationR.message_to_gf2matrix(data);
        }
        return primaryMatrix;
    }

    public static MzdMatrix getSecondaryMatrix() {
        if (secondaryMatrix == null) {
            final byte[] data = new byte[131120];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart5.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(SecondaryMatrixPart6.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(SecondaryMatrixPart7.HEX, data, offset);
            secondaryMatrix = SerializationR.message_to_gf2matrix(data);
        }
        return secondaryMatrix;
    }

    public static byte[][][][] getTypeIaInputSbox() {
        if (typeIaInputSbox == null) {
            final byte[] data = UtilitiesSDK.hexaToBytes(TypeIaInputSboxData.HEX);
            // The init call gives the nested arrays their shape, and the serializer then fills
            // them in place, so the order of these two steps matters.
            typeIaInputSbox = WbAesUtils.init_typeIA_input_sbox();
            SerializationR.message_to_typeIA_input_sbox(data, typeIaInputSbox);
        }
        return typeIaInputSbox;
    }

    public static byte[][][][] getTypeIAs() {
        if (typeIAs == null) {
            // 0x10000 is 65536 bytes for the four parts.
            final byte[] data = new byte[0x10000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIAsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIAsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIAsPart3.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIAsPart4.HEX, data, offset);
            typeIAs = WbAesUtils.init_typeIAs();
            SerializationR.message_to_typeIAs(data, typeIAs);
        }
        return typeIAs;
    }

    public static byte[][][][][] getTypeIVIAs() {
        if (typeIVIAs == null) {
            // 0xf000 is 61440 bytes for the four parts.
            final byte[] data = new byte[0xf000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIVIAsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIAsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIAsPart3.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIVIAsPart4.HEX, data, offset);
            typeIVIAs = WbAesUtils.init_typeIV_IAs();
            SerializationR.message_to_typeIV_IAs(data, typeIVIAs);
        }
        return typeIVIAs;
    }

    public static byte[][][][][] getTypeIIs() {
        if (typeIIs == null) {
            // 0x24000 is 147456 bytes for the eight parts.
            final byte[] data = new byte[0x24000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart5.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart6.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIsPart7.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIIsPart8.HEX, data, offset);
            typeIIs = WbAesUtils.init_typeIIs();
            SerializationR.message_to_typeIIs(data, typeIIs);
        }
        return typeIIs;
    }

    public static byte[][][][][][] getTypeIVIIs() {
        if (typeIVIIs == null) {
            // 0x1B000 is 110592 bytes for the six parts.
            final byte[] data = new byte[0x1B000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIsPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIsPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIsPart5.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIVIIsPart6.HEX, data, offset);
            typeIVIIs = WbAesUtils.init_typeIV_IIs();
            SerializationR.message_to_typeIV_IIs(data, typeIVIIs);
        }
        return typeIVIIs;
    }

    public static byte[][][][][] getTypeIIIs() {
        if (typeIIIs == null) {
            // This is the same 147456-byte size as the TypeII buffer, also filled from eight
            // parts.
            final byte[] data = new byte[0x24000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart5.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart6.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIIIsPart7.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIIIsPart8.HEX, data, offset);
            typeIIIs = WbAesUtils.init_typeIIIs();
            SerializationR.message_to_typeIIIs(data, typeIIIs);
        }
        return typeIIIs;
    }

    public static byte[][][][][][] getTypeIVIIIs() {
        if (typeIVIIIs == null) {
            // This is the same 110592-byte size as the TypeIVII buffer.
            final byte[] data = new byte[0x1B000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIIsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIIsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIIsPart3.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIIsPart4.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIIIsPart5.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIVIIIsPart6.HEX, data, offset);
            typeIVIIIs = WbAesUtils.init_typeIV_IIIs();
            SerializationR.message_to_typeIV_IIIs(data, typeIVIIIs);
        }
        return typeIVIIIs;
    }

    public static byte[][][][] getTypeIBs() {
        if (typeIBs == null) {
            // 65536 bytes for the four parts, as for TypeIA.
            final byte[] data = new byte[0x10000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIBsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIBsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIBsPart3.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIBsPart4.HEX, data, offset);
            typeIBs = WbAesUtils.init_typeIBs();
            SerializationR.message_to_typeIBs(data, typeIBs);
        }
        return typeIBs;
    }

    public static byte[][][][][] getTypeIVIBs() {
        if (typeIVIBs == null) {
            // 61440 bytes for the four parts, as for TypeIVIA.
            final byte[] data = new byte[0xf000];
            int offset = 0;
            offset += UtilitiesSDK.hexaToBytes(TypeIVIBsPart1.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIBsPart2.HEX, data, offset);
            offset += UtilitiesSDK.hexaToBytes(TypeIVIBsPart3.HEX, data, offset);
            UtilitiesSDK.hexaToBytes(TypeIVIBsPart4.HEX, data, offset);
            typeIVIBs = WbAesUtils.init_typeIV_IBs();
            SerializationR.message_to_typeIV_IBs(data, typeIVIBs);
        }
        return typeIVIBs;
    }

    public static byte[][][][] getTypeIBOutputSboxInv() {
        if (typeIBOutputSboxInv == null) {
            // A single hex constant, so no offset bookkeeping is needed.
            final byte[] data = UtilitiesSDK.hexaToBytes(TypeIBOutputSboxInvData.HEX);
            typeIBOutputSboxInv = WbAesUtils.init_typeIB_output_sbox_inv();
            SerializationR.message_to_typeIB_output_sbox_inv(data, typeIBOutputSboxInv);
        }
        return typeIBOutputSboxInv;
    }
}
