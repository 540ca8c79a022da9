package com.zenlabex.android.nc7000_3a_fs.common.tlv;

/**
 * UAF authentication algorithms and public key encodings.
 */
public enum AlgAndEncodingEnum {
    UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_RAW(0x01),
    UAF_ALG_SIGN_SECP256R1_ECDSA_SHA256_DER(0x02),
    UAF_ALG_SIGN_RSASSA_PSS_SHA256_RAW(0x03),
    UAF_ALG_SIGN_RSASSA_PSS_SHA256_DER(0x04),
    UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_RAW(0x05),
    UAF_ALG_SIGN_SECP256K1_ECDSA_SHA256_DER(0x06),
    /**
     * The key encoding starts at 0x100, apart from the signature algorithms at 0x01 to 0x06.
     */
    UAF_ALG_KEY_ECC_X962_RAW(0x100);

    public final int id;

    AlgAndEncodingEnum(int id) {
        this.id = id;
    }
}
