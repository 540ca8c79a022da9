package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;

import java.util.ArrayList;

/**
 * コンテンツ変換を行うクラスの抽象クラス
 * EXT又は、ResponseMessageの値の変換に使用する
 */
public abstract class ContentsConverter {
    /**
     * コンテンツ変換の結果
     */
    public enum CONVERT_STATUS {
        /**
         * 変換成功
         */
        SUCCESS,
        /**
         * 変換対象ではないので変換しなかった（エラーにはしない）
         */
        NOT_CONVERTED
    }

    /**
     * コンテンツ変換を行う
     * @param context
     * @param obj 変換対象の情報
     * @return 変換の結果情報
     */
    public abstract CONVERT_STATUS convert(Context context, Object obj);

    /**
     * 全ての変換を実行する
     * @param context
     * @param obj 変換対象の情報
     * @param converters 実行する変換クラスの一覧
     * @return いずれかの変換に成功した場合はSUCCESS
     */
    public static CONVERT_STATUS convert(Context context, Object obj, ArrayList<ContentsConverter> converters)
    {
        // Every converter runs, even after one has succeeded. The result is SUCCESS if at least
        // one succeeded, and an empty list gives NOT_CONVERTED.
        CONVERT_STATUS status = CONVERT_STATUS.NOT_CONVERTED;
        for(ContentsConverter converter : converters) {
            CONVERT_STATUS localStatus = converter.convert(context, obj);
            if(localStatus == CONVERT_STATUS.SUCCESS) {
                status = CONVERT_STATUS.SUCCESS;
            }
        }
        return status;
    }
}
