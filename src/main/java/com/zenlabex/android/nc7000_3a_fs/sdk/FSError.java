/*
 * Integer error codes, such as those FSClientImpl passes as errorCode to callbacks and
 * completions. Every value in the class is distinct, so a code maps back to one constant, and each
 * hex literal matches its trailing decimal comment. The source groups codes by subsystem, but the
 * thousands ranges do not always follow the headings, so a single range can be split across
 * several groups.
 */
package com.zenlabex.android.nc7000_3a_fs.sdk;

public class FSError {
    /**
     * General errors
     */
    public static final int FS_ERR_NO_ERROR                        = 0x0000;  // Success
    public static final int FS_ERR_INVALID_PARAMETER               = 0x0001;  // Invalid parameter passed
    public static final int FS_ERR_INSUFFICIENT_BUFFER             = 0x0002;  // The buffer length provided is not enough
    /**
     * FSClientImpl sends this when an operation is requested while another one holds the client
     * busy.
     */
    public static final int FS_ERR_INVALID_STATE                   = 0x0003;  // Invalid state
    public static final int FS_ERR_INVALID_CONFIG                  = 0x0004;  // Invalid configuration

    /**
     * ASM FS common errors
     */
    public static final int FS_ERR_INVALID_MESSAGE                 = 0x03E8;  // 1000
    /**
     * Values 1000 to 1006 run consecutively from FS_ERR_INVALID_MESSAGE, which FSClientImpl
     * reports when a message's header operation is not Reg, Auth or Dereg.
     */
    public static final int FS_ERR_FACETID_NOT_AUTHORIZED          = 0x03E9;  // 1001
    public static final int FS_ERR_ASM_ERROR                       = 0x03EA;  // 1002
    public static final int FS_ERR_AUTHENTICATOR_NOTFOUND          = 0x03EB;  // 1003
    public static final int FS_ERR_FIDO_REGISTERATION_NOTFOUND     = 0x03EC;  // 1004
    public static final int FS_ERR_FIDO_PREFERRED_AUTHENTICATOR_NOTFOUND = 0x03ED;  // 1005
    public static final int FS_ERR_FIDO_PREFERRED_REGISTERATION_NOTFOUND = 0x03EE;  // 1006

    /**
     * 1900 stands alone; it is the only code in the 1900s.
     */
    public static final int FS_ERR_ASM_NOTFOUND                    = 0x076C;  // 1900


    /**
     * Error codes returned by the client
     */
    public static final int FS_ERR_UAUTH_KEY_CREAT_FAILED          = 0x0BB8;  // 3000
    public static final int FS_ERR_ATTESTATION_NOT_SUPPORTED       = 0x0BB9;  // 3001
    public static final int FS_ERR_ACCESS_DENIED                   = 0x0BBA;  // 3002
    public static final int FS_ERR_IS_CRYPT_FAILED                 = 0x0BBB;  // 3003
    public static final int FS_ERR_IS_SAVE_FAILED                  = 0x0BBC;  // 3004
    /**
     * The list is not in numeric order here: 3010 and 3013 come before 3011, while 3005 to 3009
     * and 3012 are declared in later groups.
     */
    public static final int FS_ERR_FP_NOT_ENROLLED                 = 0x0BC2;  // 3010
    public static final int FS_ERR_FP_INIT_FAILED                  = 0x0BC5;  // 3013
    public static final int FS_ERR_CMD_NOT_SUPPORTED               = 0x0BC3;  // 3011

    /**
     * DB operation and signing errors
     */
    public static final int FS_ERR_ASMDB_CRYPT_FAILED              = 0x07D0;  // 2000
    /**
     * Only 2000 and 2001 are here; 2002 to 2006 are split between the key-handle group and the ASM
     * client API group.
     */
    public static final int FS_ERR_ASMDB_SAVE_FAILED               = 0x07D1;  // 2001
    /**
     * 3008 and 3009 fill the gap left in the client-error run above.
     */
    public static final int FS_ERR_KRD_SIGN_FAILED                 = 0x0BC0;  // 3008
    public static final int FS_ERR_SIGNED_DATA_SIGN_FAILED         = 0x0BC1;  // 3009


    /**
     * Protocol response communication errors
     */
    public static final int FS_ERR_COMMUNICATION_ERROR             = 0x0FA0;  // 4000
    /**
     * 4000 to 4002 are the only codes in the 4000 range.
     */
    public static final int FS_ERR_HTTPSTATUS_ERROR                = 0x0FA1;  // 4001
    public static final int FS_ERR_INVALID_RESPONSE                = 0x0FA2;  // 4002


    /**
     * Matching component errors
     */
    public static final int FS_ERR_FP_NOT_IMPLEMENTED              = 0x0BBD;   // 3005
    /**
     * This group mixes three ranges: 3005 and 3012 from the client run, 5004 and 5005 from the
     * biometric run, and 6002 and 6003 from the voice run.
     */
    public static final int FS_ERR_KH_CRYPT_FAILED                 = 0x0BC4;   // 3012
    public static final int FS_ERR_VP_INIT_FAILED                  = 0x1772;   // 6002
    public static final int FS_ERR_FC_INIT_FAILED                  = 0x138C;   // 5004
    public static final int FS_ERR_VP_VERIFY_FAILED                = 0x1773;   // 6003
    public static final int FS_ERR_FC_VERIFY_FAILED                = 0x138D;   // 5005

    /**
     * Key handle errors
     */
    public static final int FS_ERR_KEYHANDLE_NOT_FOUND             = 0x07D2;   // 2002
    /**
     * 2003 is skipped here because FS_ERR_INVALID_AUTHNTR_RESPONSE below takes it.
     */
    public static final int FS_ERR_NO_VALID_TRANSACTION            = 0x07D4;   // 2004
    public static final int FS_ERR_KEYHANDLE_ENCRYPT_FAILED        = 0x07D5;   // 2005
    public static final int FS_ERR_KEYHANDLE_DECRYPT_FAILED        = 0x07D6;   // 2006

    /**
     * Application security error
     */
    public static final int FS_ERR_APP_PERMISSION                  = 0x138A;   // 5002

    /**
     * ASM Client API Parameter Errors
     */
    public static final int FS_ERR_INVALID_AUTHNTR_RESPONSE        = 0x07D3;   // 2003
    /**
     * 96 and 97, like 98 and 99 in the unknown-error group, sit below 1000 alongside the general
     * codes 0 to 4.
     */
    public static final int FS_ERR_CANCEL                          = 0x0061;   // 97
    public static final int FS_ERR_TIMEOUT                         = 0x0060;   // 96

    /**
     * FIDO Biometric Authenticator errors
     */
    public static final int FS_ERR_FEATURE_SAVE_FAILED             = 0x1388;   // 5000
    /**
     * 5000 to 5009 are spread across this group, the matching group (5004, 5005), the security
     * group (5002) and the voice group (5009).
     */
    public static final int FS_ERR_CANNOT_USE_FACEPRINT            = 0x1389;   // 5001
    public static final int FS_ERR_FC_NOT_ENROLLED                 = 0x138B;   // 5003
    public static final int FS_ERR_FEATURE_CRYPT_FAILED            = 0x138E;   // 5006
    public static final int FS_ERR_FEATURE_DECRYPT_FAILED          = 0x138F;   // 5007
    public static final int FS_ERR_FEATURE_LIMIT                   = 0x1390;   // 5008

    /**
     * 6000 to 6003 are split the same way: 6000 under voice, 6001 here, and 6002 and 6003 under
     * matching.
     */
    public static final int FS_ERR_VP_NOT_ENROLLED                 = 0x1771;   // 6001

    /**
     * 80001 and 80003 here interleave with 80000 and 80002 under the face heading.
     */
    public static final int FS_ERR_CANNOT_FIND_FACE                = 0x13881;  // 80001
    public static final int FS_ERR_ALREADY_REGISTERED_FACE         = 0x13883;  // 80003

    /**
     * Face errors
     */
    public static final int FS_ERR_INVALID_IMAGE                   = 0x13880;  // 80000
    public static final int FS_ERR_FEATURE_CREATION_FAILED         = 0x13882;  // 80002

    /**
     * Voice errors
     */
    public static final int FS_ERR_VOICELIB                        = 0x2710;   // 10000
    /**
     * 5009 belongs to the 5000 biometric run, and 6000 to the 6000 run, even though both sit under
     * the voice heading.
     */
    public static final int FS_ERR_VOICEPRINT_FEATURE_LIMIT        = 0x1391;   // 5009
    public static final int FS_ERR_CANNOT_USE_VOICEPRINT           = 0x1770;   // 6000

    /**
     * Unknown error
     */
    public static final int FS_ERR_OUT_OF_MEMORY                   = 0x0062;   // 98
    /**
     * 98 and 99 complete the 96 to 99 block that begins with timeout and cancel.
     */
    public static final int FS_ERR_UNKNOWN_ERROR                   = 0x0063;   // 99

    /**
     * SubCmd Not supported
     */
    public static final int FS_ERR_CONTENT_NOT_SUPPORTED           = 0x0BBE;   // 3006
    /**
     * 3006 and 3007 fill the remaining gap in the 3000 run.
     */
    public static final int FS_ERR_FALL_BACK                       = 0x0BBF;   // 3007

    //Extra Param Save Errors
    public static final int FS_ERR_EXTRAPARAMDB_SAVE_FAILED        = 0x1B59;   // 7001
    /**
     * Declared after 7001, although its value, 7000, is lower.
     */
    public static final int FS_ERR_EXTRAPARAMDB_CRYPT_FAILED       = 0x1B58;   // 7000

}
