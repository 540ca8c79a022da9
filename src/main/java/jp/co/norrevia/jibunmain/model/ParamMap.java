/*
 * Holds one String-to-String map, which is null until setValues is called. getValues returns that
 * same map object, so changes to it are shared with every holder.
 */
package jp.co.norrevia.jibunmain.model;

import java.util.HashMap;

/** キーと値の組を保持する */
public class ParamMap {
	/** 値 */
	private HashMap<String,String> values;
	
	/** コンストラクタ */
	public ParamMap() {
		DebugLog.logEnter();
		
		values = null;
	}

	public HashMap<String,String> getValues() {
		DebugLog.logEnter();

		return values;
	}

	public void setValues(HashMap<String,String> values) {
		DebugLog.logEnter();

		this.values = values;
	}

}
