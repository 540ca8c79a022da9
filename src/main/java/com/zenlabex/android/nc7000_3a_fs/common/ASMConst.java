/*
 * Collects constants shared with the ASM side: its version and token length, extension IDs that
 * publish supported algorithms and configuration, the authenticator index values 0 to 3, the
 * intent action, type and extra keys used to start the ASM activity, and the ASM status codes 0 to
 * 3.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * ASM共通定義
 */
public class ASMConst{

    //ASM固有情報
    /** ASMバージョン(Major) */
    public static final int ASM_VER_MAJOR =1;
    /** ASMバージョン(Minor) */
    public static final int ASM_VER_MINOR =0;
    /** ASMトークン長 */
    public static final int ASMTOKEN_LENGTH = 32;
    /** FSサポートアルゴリズムを公開するためのExtensionID */
    public static final String EXTS_FS_ASM_AUTHNTRINDEX ="com.zenlabex.fs.asm_authntrindex";
    /** FSのconfigurationを公開するためのExtensionID */
    public static final String EXTS_FS_CONFIG ="com.zenlabex.fs.config";

    /** FP用のASM Index **/
    public static final int ASM_AINDEX_FP = 0;
    /** FC用のASM Index **/
    public static final int ASM_AINDEX_FC = 1;
    /** VP用のASM Index **/
    public static final int ASM_AINDEX_VP = 2;
    /** FP2用のASM Index **/
    public static final int ASM_AINDEX_FP2 = 3;

    //ASM Activity Intent
    /** ASMContollerのActivity起動用Intent(暗黙的Activity起動用) */
    public static final String ASM_ACTION_NAME = "org.fidoalliance.intent.FIDO_OPERATION";
    /**
     * MIME type set on the intent together with ASM_ACTION_NAME, so an implicit start resolves
     * only to activities whose filters declare both the action and this type.
     */
    public static final String ASM_ACTIVITY_TYPE = "application/fido.uaf_asm+json";
    /** ASMActivity起動用Extra内パラメータ */
    public static final String ASM_EXTRA_REQUEST_PARAMETER = "extraParam";
    /** アプリからASMへのパッケージ名 */
    public static final String ASM_EXTRA_REQUEST_DESTINATION = "ASMDestination";
    /** アプリからASMへのIntent：ASMを直接起動用(Activity-Result方式)の場合は、Activity名を指定 */
    public static final String ASM_EXTRA_REQUEST_IS_PRIVATE = "ASMIsPrivate";
    /**アプリからASMへのIntent：ASMスイッチボックス起動用(Service方式)の場合は、All-ASMであることを示す */
    public static final String ASM_EXTRA_REQUEST_IS_ALLASM = "ASMIsAllASM";
    /** ASMActivity名 */
    public static final String ASM_ACTIVITY_PACKAGE_NAME = "com.zenlabex.android.nc7000_3a_fs.asm.ASMActivity";
    /**
     * Unlike ASM_ACTIVITY_PACKAGE_NAME, which holds a fully qualified class name, this holds a
     * short key-style string rather than a class name.
     */
    public static final String ASM_ACTIVITY_CLASS_NAME = "activityClass";

    //ASMのリターンコード
    /** 成功 */
    public static final int UAF_ASM_STATUS_OK									= 0;
    /** エラー */
    public static final int UAF_ASM_STATUS_ERROR								= 1;
    /** アクセス不可 */
    public static final int UAF_ASM_STATUS_ACCESS_DENIED						= 2;
    /** ユーザー側からのキャンセル */
    public static final int UAF_ASM_STATUS_USER_CANCELLED						= 3;



}
