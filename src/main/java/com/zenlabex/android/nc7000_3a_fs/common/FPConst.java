package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * 指紋認証用定数定義ファイル
 */
public class FPConst {
	//FP Const
	/** FP圏のトランザクション用テストタイプ */
	public static final String FP_TRANS_CONTENT_TYPE = "text/plain";
	/** FPのAAID */
	public static final String FP_AAID = "0047#0002";
	/** AttachmentHint FP圏全体でのヒント値 */
	public static final int FP_ATTACHMENTHINT_INTERNAL = FIDOConst.ATTACHMENT_HINT_INTERNAL;
}
