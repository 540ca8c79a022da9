/*
 * Holds start and end dates and times as strings that are fixed at construction, since no setters
 * exist. No order or format check is made.
 */
package jp.co.norrevia.jibunmain.model;

public class TimeRange{
	// 開始日
	private String startDate = null;
	// 終了日
	private String endDate = null;

	// 開始時間
	private String startTime = null;
	// 終了時間
	private String endTime = null;


	/**
	 * コンストラクタ
	 * @param sDate	  開始日
	 * @param eDate	  終了日
	 * 開始時間・終了時間は "-" となる
	 */
	public TimeRange( String sDate,  String eDate) {
		DebugLog.logEnter();

		startDate = sDate;
		endDate =  eDate;
		// The two-argument form fills both times with "-". The four-argument form stores the times
		// exactly as given, null included.
		startTime =  Character.toString('-');
		endTime =  Character.toString('-');
		DebugLog.logExit();
	}
	public TimeRange( String sDate,  String eDate,String stTime,  String enTime) {
		DebugLog.logEnter();

		startDate = sDate;
		endDate =  eDate;
		startTime =  stTime;
		endTime =  enTime;
		DebugLog.logExit();
	}

	/**
	 * 開始時間を取得する
	 */
	public String getStartTime() {
		return startTime;
	}

	public String getStartDate() {
		return startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	
	/**
	 * 終了時間を取得する
	 */
	public String getEndTime() {
		return endTime;
	}
}
