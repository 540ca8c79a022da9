/* Stand-in for the native library fsasm_jni of the FIDO UAF SDK (the vendor's library cannot be had).
 * What it does, function by function (the Java natives of com.zenlabex.android.nc7000_3a_fs.jni):
 *   CryptUtils, FPWrapSym, FCWrapSym: ChaCha20 (RFC 8439) under a fixed key per kind of data; the
 *     output is a random 12-byte nonce followed by the encrypted text "FSW1" + data. Decryption
 *     gives NULL when the text does not start with "FSW1" (wrong kind, damaged or foreign data).
 *   ECUtils: P-256 keys and SHA256withECDSA signatures through the Java runtime's own JCA classes;
 *     private keys are PKCS#8, public keys and signatures the raw 64-byte X||Y and r||s forms.
 *   FPAttestationKey, FCAttestationKey: a self-signed attestation certificate made for this
 *     stand-in (one per authenticator), whose private key signs the attestation.
 *   PermissionChecker: the permission-to-run gate of the face authenticator refuses. */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static const unsigned char fp_attestation_key[138] = {
    0x30, 0x81, 0x87, 0x02, 0x01, 0x00, 0x30, 0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02,
    0x01, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x03, 0x01, 0x07, 0x04, 0x6d, 0x30, 0x6b, 0x02,
    0x01, 0x01, 0x04, 0x20, 0x9f, 0x51, 0xf9, 0x30, 0xc1, 0x16, 0xe9, 0x9f, 0x85, 0x63, 0xa2, 0x06,
    0x14, 0x37, 0xe1, 0x2f, 0xa4, 0xee, 0xf2, 0x6e, 0x21, 0xe7, 0xba, 0xc3, 0x7f, 0xab, 0xf4, 0xcb,
    0xd2, 0x33, 0x12, 0x20, 0xa1, 0x44, 0x03, 0x42, 0x00, 0x04, 0xfe, 0x84, 0xd5, 0x25, 0x5b, 0x3c,
    0x24, 0x29, 0x6d, 0x01, 0x64, 0xdd, 0x0e, 0x29, 0x27, 0xa4, 0xf7, 0xaa, 0xdb, 0xb5, 0xb3, 0x53,
    0xf1, 0x42, 0x91, 0x1a, 0xc5, 0x9c, 0xd7, 0x2e, 0x2c, 0x0d, 0x94, 0x29, 0xbb, 0x93, 0xb6, 0x5a,
    0xd7, 0xbb, 0xc0, 0x4f, 0x2a, 0x16, 0xef, 0xf9, 0x42, 0xc4, 0xca, 0x35, 0xe8, 0x51, 0x29, 0x86,
    0x39, 0xb1, 0xe6, 0x7a, 0x0b, 0xbc, 0x68, 0xdc, 0xcd, 0x0a,
};
static const unsigned char fp_attestation_cert[418] = {
    0x30, 0x82, 0x01, 0x9e, 0x30, 0x82, 0x01, 0x45, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x14, 0x4b,
    0x9f, 0x7b, 0x4f, 0xec, 0x27, 0x34, 0x18, 0x4b, 0xc3, 0x8e, 0x17, 0x46, 0xdc, 0x9b, 0x55, 0x55,
    0x7b, 0x85, 0xd5, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x04, 0x03, 0x02, 0x30,
    0x25, 0x31, 0x23, 0x30, 0x21, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x1a, 0x46, 0x53, 0x20, 0x73,
    0x74, 0x61, 0x6e, 0x64, 0x2d, 0x69, 0x6e, 0x20, 0x66, 0x70, 0x20, 0x61, 0x74, 0x74, 0x65, 0x73,
    0x74, 0x61, 0x74, 0x69, 0x6f, 0x6e, 0x30, 0x1e, 0x17, 0x0d, 0x32, 0x36, 0x31, 0x32, 0x31, 0x34,
    0x30, 0x39, 0x35, 0x30, 0x35, 0x31, 0x5a, 0x17, 0x0d, 0x34, 0x36, 0x31, 0x32, 0x30, 0x39, 0x30,
    0x39, 0x35, 0x30, 0x35, 0x31, 0x5a, 0x30, 0x25, 0x31, 0x23, 0x30, 0x21, 0x06, 0x03, 0x55, 0x04,
    0x03, 0x0c, 0x1a, 0x46, 0x53, 0x20, 0x73, 0x74, 0x61, 0x6e, 0x64, 0x2d, 0x69, 0x6e, 0x20, 0x66,
    0x70, 0x20, 0x61, 0x74, 0x74, 0x65, 0x73, 0x74, 0x61, 0x74, 0x69, 0x6f, 0x6e, 0x30, 0x59, 0x30,
    0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce,
    0x3d, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00, 0x04, 0xfe, 0x84, 0xd5, 0x25, 0x5b, 0x3c, 0x24, 0x29,
    0x6d, 0x01, 0x64, 0xdd, 0x0e, 0x29, 0x27, 0xa4, 0xf7, 0xaa, 0xdb, 0xb5, 0xb3, 0x53, 0xf1, 0x42,
    0x91, 0x1a, 0xc5, 0x9c, 0xd7, 0x2e, 0x2c, 0x0d, 0x94, 0x29, 0xbb, 0x93, 0xb6, 0x5a, 0xd7, 0xbb,
    0xc0, 0x4f, 0x2a, 0x16, 0xef, 0xf9, 0x42, 0xc4, 0xca, 0x35, 0xe8, 0x51, 0x29, 0x86, 0x39, 0xb1,
    0xe6, 0x7a, 0x0b, 0xbc, 0x68, 0xdc, 0xcd, 0x0a, 0xa3, 0x53, 0x30, 0x51, 0x30, 0x1d, 0x06, 0x03,
    0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0xf2, 0x04, 0xb7, 0x3e, 0x8d, 0x2d, 0x7d, 0x85, 0x9e,
    0x40, 0x0a, 0x82, 0xb7, 0x4e, 0xac, 0x7c, 0x86, 0x0b, 0x40, 0x85, 0x30, 0x1f, 0x06, 0x03, 0x55,
    0x1d, 0x23, 0x04, 0x18, 0x30, 0x16, 0x80, 0x14, 0xf2, 0x04, 0xb7, 0x3e, 0x8d, 0x2d, 0x7d, 0x85,
    0x9e, 0x40, 0x0a, 0x82, 0xb7, 0x4e, 0xac, 0x7c, 0x86, 0x0b, 0x40, 0x85, 0x30, 0x0f, 0x06, 0x03,
    0x55, 0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x0a, 0x06,
    0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x04, 0x03, 0x02, 0x03, 0x47, 0x00, 0x30, 0x44, 0x02, 0x20,
    0x45, 0x6a, 0x44, 0xe6, 0x29, 0xa5, 0xd3, 0x60, 0x03, 0x6a, 0x80, 0x44, 0x8b, 0x79, 0x44, 0x00,
    0xc4, 0x26, 0xff, 0xfc, 0xc8, 0xdd, 0xde, 0xf1, 0x70, 0xb5, 0x2a, 0xef, 0x6d, 0xbd, 0x5b, 0x67,
    0x02, 0x20, 0x6f, 0xc0, 0x4a, 0x55, 0xbd, 0xbf, 0x8a, 0x56, 0xa9, 0x12, 0xdb, 0x6b, 0xcc, 0xb3,
    0x7a, 0x6b, 0x76, 0xf7, 0x2f, 0xc5, 0x97, 0x44, 0xb0, 0x16, 0xd8, 0xc1, 0x93, 0x06, 0x71, 0xef,
    0x13, 0x8b,
};
static const unsigned char fc_attestation_key[138] = {
    0x30, 0x81, 0x87, 0x02, 0x01, 0x00, 0x30, 0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02,
    0x01, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x03, 0x01, 0x07, 0x04, 0x6d, 0x30, 0x6b, 0x02,
    0x01, 0x01, 0x04, 0x20, 0x3f, 0xa9, 0xf5, 0xa7, 0x0d, 0x9b, 0x6e, 0x66, 0xf1, 0x8a, 0x77, 0xa0,
    0x2f, 0xa6, 0x72, 0x2b, 0x4a, 0x3f, 0x6a, 0x13, 0x40, 0xc6, 0xaf, 0x26, 0x52, 0x4a, 0x56, 0x5f,
    0xae, 0x45, 0x16, 0xdd, 0xa1, 0x44, 0x03, 0x42, 0x00, 0x04, 0x69, 0x12, 0x16, 0x17, 0x8a, 0xb3,
    0xd2, 0x5c, 0xbd, 0xb1, 0xd6, 0xdd, 0x19, 0x94, 0x33, 0xfe, 0x4e, 0x3f, 0x85, 0x8f, 0x65, 0x6f,
    0x04, 0x82, 0x4a, 0xe8, 0xc0, 0xaf, 0x1f, 0x95, 0xe5, 0x20, 0x9c, 0x8a, 0x45, 0xb0, 0xa9, 0xa9,
    0xba, 0x82, 0xda, 0xfc, 0xe7, 0x2f, 0x5b, 0x6f, 0xe4, 0xd7, 0x12, 0x31, 0xe8, 0xa2, 0xde, 0x9a,
    0x81, 0x89, 0x93, 0xba, 0xc4, 0xfd, 0x3f, 0xc6, 0x71, 0x59,
};
static const unsigned char fc_attestation_cert[419] = {
    0x30, 0x82, 0x01, 0x9f, 0x30, 0x82, 0x01, 0x45, 0xa0, 0x03, 0x02, 0x01, 0x02, 0x02, 0x14, 0x6a,
    0xb2, 0x18, 0x19, 0xfc, 0x9d, 0xae, 0xcc, 0xf5, 0x46, 0x60, 0xb8, 0x80, 0xe5, 0x6b, 0xc5, 0x67,
    0x95, 0x77, 0x75, 0x30, 0x0a, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x04, 0x03, 0x02, 0x30,
    0x25, 0x31, 0x23, 0x30, 0x21, 0x06, 0x03, 0x55, 0x04, 0x03, 0x0c, 0x1a, 0x46, 0x53, 0x20, 0x73,
    0x74, 0x61, 0x6e, 0x64, 0x2d, 0x69, 0x6e, 0x20, 0x66, 0x63, 0x20, 0x61, 0x74, 0x74, 0x65, 0x73,
    0x74, 0x61, 0x74, 0x69, 0x6f, 0x6e, 0x30, 0x1e, 0x17, 0x0d, 0x32, 0x36, 0x31, 0x32, 0x31, 0x34,
    0x30, 0x39, 0x35, 0x30, 0x35, 0x31, 0x5a, 0x17, 0x0d, 0x34, 0x36, 0x31, 0x32, 0x30, 0x39, 0x30,
    0x39, 0x35, 0x30, 0x35, 0x31, 0x5a, 0x30, 0x25, 0x31, 0x23, 0x30, 0x21, 0x06, 0x03, 0x55, 0x04,
    0x03, 0x0c, 0x1a, 0x46, 0x53, 0x20, 0x73, 0x74, 0x61, 0x6e, 0x64, 0x2d, 0x69, 0x6e, 0x20, 0x66,
    0x63, 0x20, 0x61, 0x74, 0x74, 0x65, 0x73, 0x74, 0x61, 0x74, 0x69, 0x6f, 0x6e, 0x30, 0x59, 0x30,
    0x13, 0x06, 0x07, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x02, 0x01, 0x06, 0x08, 0x2a, 0x86, 0x48, 0xce,
    0x3d, 0x03, 0x01, 0x07, 0x03, 0x42, 0x00, 0x04, 0x69, 0x12, 0x16, 0x17, 0x8a, 0xb3, 0xd2, 0x5c,
    0xbd, 0xb1, 0xd6, 0xdd, 0x19, 0x94, 0x33, 0xfe, 0x4e, 0x3f, 0x85, 0x8f, 0x65, 0x6f, 0x04, 0x82,
    0x4a, 0xe8, 0xc0, 0xaf, 0x1f, 0x95, 0xe5, 0x20, 0x9c, 0x8a, 0x45, 0xb0, 0xa9, 0xa9, 0xba, 0x82,
    0xda, 0xfc, 0xe7, 0x2f, 0x5b, 0x6f, 0xe4, 0xd7, 0x12, 0x31, 0xe8, 0xa2, 0xde, 0x9a, 0x81, 0x89,
    0x93, 0xba, 0xc4, 0xfd, 0x3f, 0xc6, 0x71, 0x59, 0xa3, 0x53, 0x30, 0x51, 0x30, 0x1d, 0x06, 0x03,
    0x55, 0x1d, 0x0e, 0x04, 0x16, 0x04, 0x14, 0x88, 0xdc, 0x6c, 0x46, 0x95, 0x19, 0xb0, 0x34, 0x9d,
    0xcc, 0x33, 0xdf, 0xad, 0x6c, 0x7b, 0x3f, 0x2a, 0x4c, 0xaa, 0xe4, 0x30, 0x1f, 0x06, 0x03, 0x55,
    0x1d, 0x23, 0x04, 0x18, 0x30, 0x16, 0x80, 0x14, 0x88, 0xdc, 0x6c, 0x46, 0x95, 0x19, 0xb0, 0x34,
    0x9d, 0xcc, 0x33, 0xdf, 0xad, 0x6c, 0x7b, 0x3f, 0x2a, 0x4c, 0xaa, 0xe4, 0x30, 0x0f, 0x06, 0x03,
    0x55, 0x1d, 0x13, 0x01, 0x01, 0xff, 0x04, 0x05, 0x30, 0x03, 0x01, 0x01, 0xff, 0x30, 0x0a, 0x06,
    0x08, 0x2a, 0x86, 0x48, 0xce, 0x3d, 0x04, 0x03, 0x02, 0x03, 0x48, 0x00, 0x30, 0x45, 0x02, 0x21,
    0x00, 0x89, 0x36, 0xee, 0x3c, 0xfa, 0xfe, 0x83, 0x0b, 0x48, 0x1f, 0x25, 0x2c, 0x9d, 0x48, 0x07,
    0xd5, 0x46, 0x1a, 0x58, 0x8e, 0x83, 0xf7, 0x68, 0xbf, 0xc4, 0x2e, 0x42, 0xb3, 0xf5, 0xee, 0x9e,
    0x72, 0x02, 0x20, 0x7f, 0xbe, 0xec, 0xb7, 0x6d, 0x16, 0x16, 0xe3, 0x6d, 0x43, 0xa5, 0x2b, 0x15,
    0xc7, 0x2e, 0x91, 0x91, 0xd9, 0xb5, 0x1e, 0x57, 0xc8, 0x72, 0x44, 0x71, 0x86, 0x61, 0xfa, 0xd2,
    0xb2, 0x40, 0xa2,
};

/* ---------- ChaCha20 ---------- */
#define FS_ROTL(v, n) (((v) << (n)) | ((v) >> (32 - (n))))
#define FS_QR(a, b, c, d) a += b; d ^= a; d = FS_ROTL(d, 16); c += d; b ^= c; b = FS_ROTL(b, 12); \
                          a += b; d ^= a; d = FS_ROTL(d, 8); c += d; b ^= c; b = FS_ROTL(b, 7);

static uint32_t fs_le32(const unsigned char *p) {
    return (uint32_t)p[0] | ((uint32_t)p[1] << 8) | ((uint32_t)p[2] << 16) | ((uint32_t)p[3] << 24);
}

static void fs_chacha_block(const unsigned char key[32], uint32_t counter, const unsigned char nonce[12],
                            unsigned char out[64]) {
    uint32_t s[16], x[16];
    int i;
    s[0] = 0x61707865; s[1] = 0x3320646e; s[2] = 0x79622d32; s[3] = 0x6b206574;
    for (i = 0; i < 8; i++) s[4 + i] = fs_le32(key + 4 * i);
    s[12] = counter;
    for (i = 0; i < 3; i++) s[13 + i] = fs_le32(nonce + 4 * i);
    memcpy(x, s, sizeof x);
    for (i = 0; i < 10; i++) {
        FS_QR(x[0], x[4], x[8], x[12]) FS_QR(x[1], x[5], x[9], x[13])
        FS_QR(x[2], x[6], x[10], x[14]) FS_QR(x[3], x[7], x[11], x[15])
        FS_QR(x[0], x[5], x[10], x[15]) FS_QR(x[1], x[6], x[11], x[12])
        FS_QR(x[2], x[7], x[8], x[13]) FS_QR(x[3], x[4], x[9], x[14])
    }
    for (i = 0; i < 16; i++) {
        uint32_t v = x[i] + s[i];
        out[4 * i] = (unsigned char)v; out[4 * i + 1] = (unsigned char)(v >> 8);
        out[4 * i + 2] = (unsigned char)(v >> 16); out[4 * i + 3] = (unsigned char)(v >> 24);
    }
}

static void fs_chacha_xor(const unsigned char key[32], const unsigned char nonce[12], unsigned char *buf, size_t len) {
    unsigned char block[64];
    uint32_t counter = 1;
    size_t off, i;
    for (off = 0; off < len; off += 64, counter++) {
        fs_chacha_block(key, counter, nonce, block);
        for (i = 0; i < 64 && off + i < len; i++) buf[off + i] ^= block[i];
    }
}

/* The key of one kind of data: a ChaCha20 block of the base key with the kind as nonce. */
static void fs_kind_key(int kind, unsigned char key[32]) {
    static const unsigned char base[32] = "fsasm_jni stand-in storage key!";
    unsigned char nonce[12] = {0}, block[64];
    nonce[0] = (unsigned char)kind;
    fs_chacha_block(base, 0, nonce, block);
    memcpy(key, block, 32);
}

static void fs_random(unsigned char *buf, size_t len) {
    FILE *f = fopen("/dev/urandom", "rb");
    size_t n = f ? fread(buf, 1, len, f) : 0;
    if (f) fclose(f);
    for (; n < len; n++) buf[n] = (unsigned char)rand();
}

static const unsigned char FS_MAGIC[4] = {'F', 'S', 'W', '1'};

static jbyteArray fs_encrypt(JNIEnv *env, int kind, jbyteArray input) {
    unsigned char key[32], *buf;
    jsize len;
    jbyteArray out;
    if (input == NULL) return NULL;
    len = (*env)->GetArrayLength(env, input);
    buf = malloc(16 + (size_t)len);
    if (buf == NULL) return NULL;
    fs_random(buf, 12);
    memcpy(buf + 12, FS_MAGIC, 4);
    (*env)->GetByteArrayRegion(env, input, 0, len, (jbyte *)(buf + 16));
    fs_kind_key(kind, key);
    fs_chacha_xor(key, buf, buf + 12, 4 + (size_t)len);
    out = (*env)->NewByteArray(env, 16 + len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, 16 + len, (const jbyte *)buf);
    free(buf);
    return out;
}

static jbyteArray fs_decrypt(JNIEnv *env, int kind, jbyteArray input) {
    unsigned char key[32], *buf;
    jsize len;
    jbyteArray out = NULL;
    if (input == NULL) return NULL;
    len = (*env)->GetArrayLength(env, input);
    if (len < 16) return NULL;
    buf = malloc((size_t)len);
    if (buf == NULL) return NULL;
    (*env)->GetByteArrayRegion(env, input, 0, len, (jbyte *)buf);
    fs_kind_key(kind, key);
    fs_chacha_xor(key, buf, buf + 12, (size_t)len - 12);
    if (memcmp(buf + 12, FS_MAGIC, 4) == 0) {
        out = (*env)->NewByteArray(env, len - 16);
        if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, len - 16, (const jbyte *)(buf + 16));
    }
    free(buf);
    return out;
}

#define FS_CRYPT(cls, name, kind, fn) \
    JNIEXPORT jbyteArray JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_##cls##_##name( \
        JNIEnv *env, jclass c, jbyteArray input) { (void)c; return fn(env, kind, input); }

FS_CRYPT(CryptUtils, JNIInternalStorageEncrypt, 1, fs_encrypt)
FS_CRYPT(CryptUtils, JNIInternalStorageDecrypt, 1, fs_decrypt)
FS_CRYPT(CryptUtils, JNIAsmDBEncrypt, 2, fs_encrypt)
FS_CRYPT(CryptUtils, JNIAsmDBDecrypt, 2, fs_decrypt)
FS_CRYPT(CryptUtils, JNIFeatureStorageEncrypt, 3, fs_encrypt)
FS_CRYPT(CryptUtils, JNIFeatureStorageDecrypt, 3, fs_decrypt)
FS_CRYPT(CryptUtils, JNIScoreInfoEncrypt, 4, fs_encrypt)
FS_CRYPT(CryptUtils, JNIScoreInfoDecrypt, 4, fs_decrypt)
FS_CRYPT(FPWrapSym, JNIRowKeyHandleEncrypt, 5, fs_encrypt)
FS_CRYPT(FPWrapSym, JNIRowKeyHandleDecrypt, 5, fs_decrypt)
FS_CRYPT(FCWrapSym, JNIRowKeyHandleEncrypt, 6, fs_encrypt)
FS_CRYPT(FCWrapSym, JNIRowKeyHandleDecrypt, 6, fs_decrypt)

/* ---------- EC P-256 through the Java runtime's JCA ---------- */
static int fs_failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static jobject fs_get_instance(JNIEnv *env, const char *cls, const char *sig, const char *alg) {
    jclass c = (*env)->FindClass(env, cls);
    jmethodID m;
    if (c == NULL) return NULL;
    m = (*env)->GetStaticMethodID(env, c, "getInstance", sig);
    if (m == NULL) return NULL;
    return (*env)->CallStaticObjectMethod(env, c, m, (*env)->NewStringUTF(env, alg));
}

static jobject fs_call(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass c = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, c, name, sig);
    if (m == NULL) return NULL;
    return (*env)->CallObjectMethod(env, obj, m);
}

/* Big-endian unsigned value of at most 32 bytes, right-aligned into out[32]. */
static int fs_put32(const unsigned char *v, size_t len, unsigned char out[32]) {
    while (len > 32 && *v == 0) { v++; len--; }
    if (len > 32) return -1;
    memset(out, 0, 32);
    memcpy(out + 32 - len, v, len);
    return 0;
}

static int fs_bigint32(JNIEnv *env, jobject big, unsigned char out[32]) {
    jbyteArray a = (jbyteArray)fs_call(env, big, "toByteArray", "()[B");
    unsigned char tmp[40];
    jsize len;
    if (a == NULL || fs_failed(env)) return -1;
    len = (*env)->GetArrayLength(env, a);
    if (len > (jsize)sizeof tmp) return -1;
    (*env)->GetByteArrayRegion(env, a, 0, len, (jbyte *)tmp);
    return fs_put32(tmp, (size_t)len, out);
}

/* DER SEQUENCE { INTEGER r, INTEGER s } to r||s. */
static int fs_der_to_raw(const unsigned char *der, size_t len, unsigned char raw[64]) {
    size_t p = 2, i;
    if (len < 8 || der[0] != 0x30) return -1;
    if (der[1] & 0x80) p = 2 + (der[1] & 0x7f);
    for (i = 0; i < 2; i++) {
        size_t l;
        if (p + 2 > len || der[p] != 0x02) return -1;
        l = der[p + 1];
        if (p + 2 + l > len || fs_put32(der + p + 2, l, raw + 32 * i) != 0) return -1;
        p += 2 + l;
    }
    return 0;
}

static int fs_sign(JNIEnv *env, const unsigned char *pkcs8, size_t keylen, const unsigned char *data, size_t datalen,
                   unsigned char raw[64]) {
    jbyteArray keyBytes, dataBytes, der;
    jclass specC;
    jobject spec, kf, key, sig;
    jmethodID m;
    unsigned char buf[80];
    jsize derLen;
    keyBytes = (*env)->NewByteArray(env, (jsize)keylen);
    dataBytes = (*env)->NewByteArray(env, (jsize)datalen);
    if (keyBytes == NULL || dataBytes == NULL) return -1;
    (*env)->SetByteArrayRegion(env, keyBytes, 0, (jsize)keylen, (const jbyte *)pkcs8);
    (*env)->SetByteArrayRegion(env, dataBytes, 0, (jsize)datalen, (const jbyte *)data);
    specC = (*env)->FindClass(env, "java/security/spec/PKCS8EncodedKeySpec");
    if (specC == NULL || fs_failed(env)) return -1;
    spec = (*env)->NewObject(env, specC, (*env)->GetMethodID(env, specC, "<init>", "([B)V"), keyBytes);
    kf = fs_get_instance(env, "java/security/KeyFactory", "(Ljava/lang/String;)Ljava/security/KeyFactory;", "EC");
    if (spec == NULL || kf == NULL || fs_failed(env)) return -1;
    m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, kf), "generatePrivate",
                            "(Ljava/security/spec/KeySpec;)Ljava/security/PrivateKey;");
    key = (*env)->CallObjectMethod(env, kf, m, spec);
    sig = fs_get_instance(env, "java/security/Signature", "(Ljava/lang/String;)Ljava/security/Signature;", "SHA256withECDSA");
    if (key == NULL || sig == NULL || fs_failed(env)) return -1;
    (*env)->CallVoidMethod(env, sig, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "initSign",
                                                        "(Ljava/security/PrivateKey;)V"), key);
    if (fs_failed(env)) return -1;
    (*env)->CallVoidMethod(env, sig, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, sig), "update", "([B)V"), dataBytes);
    if (fs_failed(env)) return -1;
    der = (jbyteArray)fs_call(env, sig, "sign", "()[B");
    if (der == NULL || fs_failed(env)) return -1;
    derLen = (*env)->GetArrayLength(env, der);
    if (derLen > (jsize)sizeof buf) return -1;
    (*env)->GetByteArrayRegion(env, der, 0, derLen, (jbyte *)buf);
    return fs_der_to_raw(buf, (size_t)derLen, raw);
}

JNIEXPORT jint JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_ECUtils_JNIgenerateECKeyPair(
        JNIEnv *env, jclass c, jobject privateKey, jobject publicKey) {
    jobject kpg, spec, kp, priv, pub, w;
    jclass specC;
    jbyteArray enc;
    jsize len;
    unsigned char *privOut = (*env)->GetDirectBufferAddress(env, privateKey);
    unsigned char *pubOut = (*env)->GetDirectBufferAddress(env, publicKey);
    (void)c;
    if (privOut == NULL || pubOut == NULL || (*env)->GetDirectBufferCapacity(env, publicKey) < 64) return 1;
    kpg = fs_get_instance(env, "java/security/KeyPairGenerator",
                          "(Ljava/lang/String;)Ljava/security/KeyPairGenerator;", "EC");
    specC = (*env)->FindClass(env, "java/security/spec/ECGenParameterSpec");
    if (kpg == NULL || specC == NULL || fs_failed(env)) return 1;
    spec = (*env)->NewObject(env, specC, (*env)->GetMethodID(env, specC, "<init>", "(Ljava/lang/String;)V"),
                             (*env)->NewStringUTF(env, "secp256r1"));
    (*env)->CallVoidMethod(env, kpg, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, kpg), "initialize",
                                                        "(Ljava/security/spec/AlgorithmParameterSpec;)V"), spec);
    if (fs_failed(env)) return 1;
    kp = fs_call(env, kpg, "generateKeyPair", "()Ljava/security/KeyPair;");
    if (kp == NULL || fs_failed(env)) return 1;
    priv = fs_call(env, kp, "getPrivate", "()Ljava/security/PrivateKey;");
    pub = fs_call(env, kp, "getPublic", "()Ljava/security/PublicKey;");
    enc = (jbyteArray)fs_call(env, priv, "getEncoded", "()[B");
    w = fs_call(env, pub, "getW", "()Ljava/security/spec/ECPoint;");
    if (enc == NULL || w == NULL || fs_failed(env)) return 1;
    len = (*env)->GetArrayLength(env, enc);
    if (len > (*env)->GetDirectBufferCapacity(env, privateKey)) return 1;
    if (fs_bigint32(env, fs_call(env, w, "getAffineX", "()Ljava/math/BigInteger;"), pubOut) != 0 ||
        fs_bigint32(env, fs_call(env, w, "getAffineY", "()Ljava/math/BigInteger;"), pubOut + 32) != 0) return 1;
    (*env)->GetByteArrayRegion(env, enc, 0, len, (jbyte *)privOut);
    /* the private key buffer ends where the PKCS#8 encoding ends */
    (*env)->CallObjectMethod(env, privateKey, (*env)->GetMethodID(env, (*env)->FindClass(env, "java/nio/Buffer"),
                                                                  "limit", "(I)Ljava/nio/Buffer;"), len);
    return fs_failed(env) ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_ECUtils_JNIsignECKey(
        JNIEnv *env, jclass c, jobject privateKey, jobject targetData, jobject signature) {
    unsigned char *key = (*env)->GetDirectBufferAddress(env, privateKey);
    unsigned char *data = (*env)->GetDirectBufferAddress(env, targetData);
    unsigned char *out = (*env)->GetDirectBufferAddress(env, signature);
    unsigned char raw[64];
    (void)c;
    if (key == NULL || data == NULL || out == NULL || (*env)->GetDirectBufferCapacity(env, signature) < 64) return 1;
    if (fs_sign(env, key, (size_t)(*env)->GetDirectBufferCapacity(env, privateKey), data,
                (size_t)(*env)->GetDirectBufferCapacity(env, targetData), raw) != 0) return 1;
    memcpy(out, raw, 64);
    return 0;
}

static jint fs_sign_attestation(JNIEnv *env, const unsigned char *key, size_t keylen, jbyteArray msg, jbyteArray sig) {
    unsigned char raw[64], *data;
    jsize len;
    jint rc;
    if (msg == NULL || sig == NULL || (*env)->GetArrayLength(env, sig) < 64) return 1;
    len = (*env)->GetArrayLength(env, msg);
    data = malloc((size_t)len + 1);
    if (data == NULL) return 1;
    (*env)->GetByteArrayRegion(env, msg, 0, len, (jbyte *)data);
    rc = fs_sign(env, key, keylen, data, (size_t)len, raw) == 0 ? 0 : 1;
    free(data);
    if (rc == 0) (*env)->SetByteArrayRegion(env, sig, 0, 64, (const jbyte *)raw);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_ECUtils_JNIsignFPAttestation(
        JNIEnv *env, jclass c, jbyteArray msg, jbyteArray sig) {
    (void)c;
    return fs_sign_attestation(env, fp_attestation_key, sizeof fp_attestation_key, msg, sig);
}

JNIEXPORT jint JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_ECUtils_JNIsignFCAttestation(
        JNIEnv *env, jclass c, jbyteArray msg, jbyteArray sig) {
    (void)c;
    return fs_sign_attestation(env, fc_attestation_key, sizeof fc_attestation_key, msg, sig);
}

static jbyteArray fs_bytes(JNIEnv *env, const unsigned char *b, jsize len) {
    jbyteArray out = (*env)->NewByteArray(env, len);
    if (out != NULL) (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *)b);
    return out;
}

JNIEXPORT jbyteArray JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_FPAttestationKey_JNIgetFPCert(JNIEnv *env, jclass c) {
    (void)c;
    return fs_bytes(env, fp_attestation_cert, (jsize)sizeof fp_attestation_cert);
}

JNIEXPORT jbyteArray JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_FCAttestationKey_JNIgetFCCert(JNIEnv *env, jclass c) {
    (void)c;
    return fs_bytes(env, fc_attestation_cert, (jsize)sizeof fc_attestation_cert);
}

/* ---------- PermissionChecker: the permission-to-run gate refuses ---------- */
JNIEXPORT jboolean JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_PermissionChecker_JNIcheckAuthable(
        JNIEnv *env, jclass c, jobject context) {
    (void)env; (void)c; (void)context;
    return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_zenlabex_android_nc7000_13a_1fs_jni_PermissionChecker_JNIcheckRegistable(
        JNIEnv *env, jclass c, jobject context) {
    (void)env; (void)c; (void)context;
    return JNI_FALSE;
}
