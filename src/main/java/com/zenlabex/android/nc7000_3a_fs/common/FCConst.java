package com.zenlabex.android.nc7000_3a_fs.common;

/**
 * 顔認証用定数定義ファイル
 */
public class FCConst {
	//FC Const
	/** FC圏のトランザクション用テストタイプ */
	public static final String FC_TRANS_CONTENT_TYPE = "text/plain";
	/** FCのAAID */
	public static final String FC_AAID = "0047#0004";
	/** FC圏のSubAuthenicatorAPIのバージョン */
	public static final int FC_API_VERSION = 1;
	/** AttachmentHint FC圏全体でのヒント値 */
	public static final int FC_ATTACHMENTHINT_INTERNAL = FIDOConst.ATTACHMENT_HINT_INTERNAL; //内部

	/**
	 * SIDレスポンスにて、スコア情報を返却するための拡張トランザクションID
	 */
	public static final String EXTS_FS_SCORE_INFO ="com.zenlabex.fs.score_info";
}
