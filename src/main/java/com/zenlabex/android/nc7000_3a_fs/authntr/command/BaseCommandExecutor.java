/*
 * Base for the command executors. Subclasses run a command through execute and supply metadata, a
 * storage content name and a codec. Two lookups turn internal result codes into status values by
 * scanning one shared table, and they differ only in the value returned for a code the table
 * lacks.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.sdk.FSException;

/**
 * コマンドごとの処理の共通メソッド定義
 * 大抵の処理は共通のため、共通部分はここに集約する。
 */
public abstract class BaseCommandExecutor {

    /**
     * Column indexes into each StatusTbl row: the internal code comes first and the mapped status
     * second.
     */
    private static final int ERROR_CODE = 0;
    private static final int ASM_STATUS = 1;


    // 下位、エラーコードマッピング配列
    private static final int StatusTbl[][] = {
            // ERROR_CD
            		{0, 	0},
            		{3002, 	2},
            		{3003, 	2},
            		{3010, 	2},
            		{3007, 	2},
            		{97, 	5},
            		{3001, 	7},
            		{3011, 	6},
            		{99, 	1}
    };

    public abstract void execute(Context ctx, byte[] request, ResponseCallback callback) throws FSException;
    public abstract StringBytesCodec getWrapSym();
    public abstract AuthenticatorMetadata getMetadata(Context context);
    public abstract String getStorageContentName();

	/*
	 * UAF_ASM_STATUS当面 エラーコードマッピング定義
	 *
	 */
	public int mapErrorCode(int result){
		// A code missing from the table falls back to 99; for example, 3002 maps to 2 and 3011
		// maps to 6.
		int asmstatus = 99;
		for(int inx[]:StatusTbl){
			if(result == inx[ERROR_CODE]){
				asmstatus = inx[ASM_STATUS];
				return asmstatus;
			}
		}
		return asmstatus;
	}

	/**
	 * The executors use this package-private lookup to fill response status codes; for example, 0
	 * maps to 0 and 97 maps to 5.
	 */
	int mapStatusCode(int result){
         int asmstatus = 1;
         for(int inx[]:StatusTbl){
            if(result == inx[ERROR_CODE]){
                asmstatus = inx[ASM_STATUS];
                return asmstatus;
            }
         }
         // 見つからない場合は、エラー(1)を返す
         return asmstatus;
	}

}
