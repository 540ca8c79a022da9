package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * FIDO定数定義ファイル
 */
@SuppressWarnings("RedundantSuppression")
public class FIDOConst {
    /**
     * UAF protocol version 1.0 used by this client.
     */
    public static final int UAF_VER_MAJOR = 1;
    public static final int UAF_VER_MINOR = 0;

    //Assertion Scheme(デバイスの情報)
    public static final String FIDO_ASSERTION_SCHEME = "UAFV1TLV";

    // FIDO UserVerify（Device Information > UserVerify）
    /** Presence(目視での存在確認) */
    public static final int USER_VERIFY_PRESENCE = 1;
    /** Fingerprint(指紋認証) */
    public static final int USER_VERIFY_FINGERPRINT = 2;
    /** Passcode(機種依存の4-6桁の暗証番号) */
    public static final int USER_VERIFY_PASSCODE = 4;
    /** Voiceprint(音声認証) */
    public static final int USER_VERIFY_VOICEPRINT = 8;
    /** Faceprint(顔認証) */
    public static final int USER_VERIFY_FACEPRINT = 16;
    /** Location(位置情報) */
    public static final int USER_VERIFY_LOCATION = 32;
    /** Eyeprint(眼球認証) */
    public static final int USER_VERIFY_EYEPRINT = 64;
    /** Pattern(決まったパターンのタッチ) */
    public static final int USER_VERIFY_PATTERN = 128;
    /** Handprint(手形認証) */
    public static final int USER_VERIFY_HANDPRINT = 256;
    /** None(認証なし) */
    public static final int USER_VERIFY_NONE = 512;
    /** All(総合的認証) */
    public static final int USER_VERIFY_ALL = 1024;

    // FIDO MatcherProtection
    /** Software(ソフトウェアベースのマッチャー) */
    public static final int MATCHER_PROTECTION_SOFTWARE = 1;
    /** TEE(TEEベースのマッチャー) */
    public static final int MATCHER_PROTECTION_TEE = 2;
    /** On chip(チップ上でのマッチング(フィンガープリントセンサなど)) */
    public static final int MATCHER_PROTECTION_ON_CHIP = 4;

    // FIDO KeyProtection
    /** Software(ソフトウェアベースの鍵生成/格納) */
    public static final int KEY_PROTECTION_SOFTWARE = 1;
    /** Hardware(HW暗号アクセラレータかHSMベースのキー保管/鍵生成) */
    public static final int KEY_PROTECTION_HARDWARE = 2;
    /** TEE(TEEベースの鍵生成/保管) */
    public static final int KEY_PROTECTION_TEE = 4;
    /** SecureElement(SEベースの鍵生成/保管) */
    public static final int KEY_PROTECTION_SECURE_ELEMENT = 8;
    /** RemoteHandle(リモートからの鍵生成/保管) */
    public static final int KEY_PROTECTION_REMOTE_HANDLE = 16;

    // FIDO TransactionConfirmationDisplay
    /** Any(同期のトランザクション認証) */
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_ANY = 1;
    /** PrivilegedSoftware(ソフトウェア提供の特権トランザクション認証) */
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_PRIVILEGED_SOFTWARE = 2;
    /** TEE(TEEベースのセキュアなトランザクション認証) */
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_TEE = 4;
    /** Hardware(HW提供のセキュアなトランザクション認証) */
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_HARDWARE = 8;
    /** RemoteHandle(リモートのトランザクション認証) */
    public static final int TRANSACTION_CONFIRMATION_DISPLAY_REMOTE = 16;

    // FIDO AttachHint
    /** Internal(デバイス内に組み込まれデバイスの機能を拡張するもの) */
    public static final int ATTACHMENT_HINT_INTERNAL = 1;
    /** External(デバイスに接続されデバイスの機能を拡張するもの) */
    public static final int ATTACHMENT_HINT_EXTERNAL = 2;
    /** Wired(有線ネットワークで接続され認証に使用可能なもの) */
    public static final int ATTACHMENT_HINT_WIRED = 4;
    /** AttachHint - Wireless(無線ネットワークで接続され認証に使用可能なもの) */
    public static final int ATTACHMENT_HINT_WIRELESS = 8;
    /** AttachHint - NFC(Near-Field Communicationでデバイスと接続可能な認証機） */
    public static final int ATTACHMENT_HINT_NFC = 16;
    /** AttachHint - Bluetooth(Bluetoothでデバイスと接続可能な認証機) */
    public static final int ATTACHMENT_HINT_BLUETOOTH = 32;
    /** AttachHint - ネットワーク(ネットワークから接続可能) */
    public static final int ATTACHMENT_HINT_NETWORK = 64;
    /** AttachHint - READY(認証可能な状態であることを示す) */
    public static final int ATTACHMENT_HINT_READY = 128;
    /** AttachHint - AttachHint WifiDirect(無線ネットワークのP2P接続をしている認証機) */
    public static final int ATTACHMENT_HINT_WIFI_DIRECT = 256;

    // FIDO コマンドステータスコード
    /** 成功 */
    public static final int UAF_CMD_STATUS_OK = 0x00;
    /** KHのなんらかの理由によるエラー(未定義) */
    public static final int UAF_CMD_STATUS_ERR_UNKNOWN = 0x01;
    /** ユーザー側からのキャンセル */
    public static final int UAF_CMD_STATUS_USER_CANCELLED = 0x05;
    /** ユーザー情報がローカルKHに未登録 */
    public static final int UAF_CMD_STATUS_USER_NOT_ENROLLED = 0x03;
    /** TCDに登録されている情報がデバイスで表示不可能*/
    public static final int UAF_CMD_STATUS_CANNOT_RENDER_TRANSACTION_CONTENT = 0x04;
    /** アクセス不可 */
    public static final int UAF_CMD_STATUS_ACCESS_DENIED = 0x02;
    /** KHがCommand(enum UAFCommandCode)を実行不可 */
    public static final int UAF_CMD_STATUS_CMD_NOT_SUPPORTED = 0x06;
    /** ASMに指定くしたAttestationType(AAID)がサポートされていない */
    public static final int UAF_CMD_STATUS_ATTESTATION_NOT_SUPPORTED = 0x07;

    /** KH - CMD(keyID) - Max(Bytes :2048) */
    public static final int UAF_KEYID_MAX_LENGTH = 2048;
    /** KH - CMD(keyID) - Min(Bytes :32) */
    public static final int UAF_KEYID_MIN_LENGTH =32;

    /** KH - Max Bytes of challange  */
    public static final int UAF_CHALLENGE_MAX_LENGTH = 64;

    /** KH - Min Bytes of challange  */
    public static final int UAF_CHALLENGE_MIN_LENGTH = 8;
    /** KH - Max  Request Message Size of Authentication Command */
    public static final int FIDO_MAX_MESSAGE_AUTH = 8000;  //Bytes
    /** KH - Max  Request Message Size of Registration Command */
    public static final int FIDO_MAX_MESSAGE_REG = 32000;  //Bytes
    /** KH - Max  Request Message Size of Deregistration Command */
    public static final int FIDO_MAX_MESSAGE_DEREG = 8000; //Bytes

    /** ServerDataに対してFIDO規格で規定された最小のByte数 */
    public static final int UAF_SERVERDATA_MIN_LENGTH = 1;
    /** ServerDataに対してFIDO規格で規定された最大のByte数 */
    public static final int UAF_SERVERDATA_MAX_LENGTH = 1536;

    /** 取引内容に対してFIDO規格で規定された最小のByte数 */
    public static final int UAF_CONTENT_MIN_LENGTH = 1;

    /** 取引内容に対してFIDO規格で規定された最大のByte数 */
    public static final int UAF_CONTENT_MAX_LENGTH = 200; // 200 bytes

    /** 取引内容に対してFIDO1.3で規定された最大の文字長 */
    public static final int FIDO_TRANS_MAX_TEXT_CONTENT = 200;


    /** AppIDに対してFIDO規格で規定された最小のByte数 */
    public static final int UAF_APPID_MIN_LENGTH = 1;

    /** AppIDに対してFIDO規格で規定された最大のByte数 */
    public static final int UAF_APPID_MAX_LENGTH = 512;

    /** Usernameに対してFIDO規格で規定された最小のByte数 */
    public static final int UAF_USERNAME_MIN_LENGTH = 1;

    /** Usernameに対してFIDO規格で規定された最大のByte数 */
    public static final int UAF_USERNAME_MAX_LENGTH = 128;

    /** リクエストのIntentに使用するextra Key */
    public static final String FIDO_EXTRA_REQUEST = "message";
    /** レスポンスのIntentに使用するextra Key */
    public static final String FIDO_EXTRA_RESPONSE = "message";


    /** Text Image Support */
    public static final String CONTENT_TYPE_TEXT = "text/plain";
    public static final String CONTENT_TYPE_PNG = "image/png";

}
