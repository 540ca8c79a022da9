/*
 * Validates the rows of a fetched table and turns them into dated records. check treats row 0 as a
 * header whose third cell is the title, and every later row as date, label and text. It blanks a
 * bad title, label or text cell instead of rejecting the row, and fails only on short rows or bad
 * dates. onSuccess reads the cleaned rows into DateRecords and stores them through AppState.
 */
package jp.co.norrevia.jibunmain.response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.analytics.AndroidUtil;
import jp.co.norrevia.jibunmain.model.DateRecords;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.RecordHolder;
import jp.co.norrevia.jibunmain.session.AppState;

public class RecordSheet extends RequestTask {
	
	private List<List> rows2;
	
	public RecordSheet(List<List> rows, String server) {
		super(rows, server);
		DebugLog.logEnter();
		rows2 = new ArrayList<List>();
	}
	
	private boolean isValidText(String str) {
		boolean valid = AndroidUtil.isByteLengthInRange(str, 0, 20);
		return valid;
	}
	
	private boolean isValidDate(String str, int index) {
		boolean valid = AndroidUtil.isValidDate(
				new SimpleDateFormat("yyyy/MM/dd", Locale.JAPANESE), str, 10);
		return valid;
	}
	
	private boolean isValidName(String str, int index) {
		boolean valid = AndroidUtil.isByteLengthInRange(str, 0, 20);
		if (valid && !str.isEmpty())
			valid = AndroidUtil.isValidNumber(str, 2);
		
		return valid;
	}
	
	private boolean isValidOptional(String str, int index) {
		boolean valid = AndroidUtil.isByteLengthInRange(str, 0, 20);
		if (valid && !str.isEmpty())
			valid = AndroidUtil.isValidNumber(str, 2);
		
		return valid;
	}
	
	@Override
	public boolean check() {
		boolean finish = super.check();
		if (!finish)
			return false;
		
		DebugLog.logEnter();
		rows2 = getRows();
		boolean valid = false;
		// A sheet with only the header row, or with no rows, returns false.
		if (rows2.size() > 1) {
			for(int i = 0; i < rows2.size(); ++i) {
				if (rows2.get(i).size() < 3) {
					valid = false;
					break;
				}
				
				List<String> items = rows2.get(i);
				if (i == 0) {
					valid = isValidText(items.get(2));
					if (!valid) {
						// A title that fails the 20-byte check becomes empty, and the header row
						// still passes.
						rows2.get(i).set(2, "");
						valid = true;
					}
					continue;
				}
				// The date column is the only cell whose failure rejects the whole sheet.
				valid = isValidDate(items.get(0), i);
				if (!valid)
					break;
				
				//不正な項目は空文字列にする
				valid = isValidOptional((String) rows2.get(i).get(1), i);
				// A bad label clears the text too, so the pair is kept or dropped together.
				if (!valid) {
					rows2.get(i).set(1, "");
					rows2.get(i).set(2, "");
				}
				
				valid = isValidName((String) rows2.get(i).get(2), i);
				if (!valid) {
					rows2.get(i).set(1, "");
					rows2.get(i).set(2, "");
					// The name check can never end the loop, so each row with a good date ends
					// valid.
					valid = true;
				}
				
			}
		}
			
		return valid;
	}
	
	@Override
	public void onSuccess() {
		// rows2 holds rows only after check has run; before that it is the empty list from the
		// constructor.
		super.onSuccess();
		DebugLog.logEnter();
		List<String> items;
		DateRecords dr = new DateRecords();
		for(int i = 0; i < rows2.size(); ++i) {
			items = rows2.get(i);
			if (i == 0) {
				dr.setTitle(items.get(2));
			} else {
				dr.addDate(items.get(0));
				dr.addLabel((String) rows2.get(i).get(1));
				dr.addText((String) rows2.get(i).get(2));
			}
		}
		
		RecordHolder holder = new RecordHolder();
		holder.setRecords(dr);		
		AppState.setNetwork(holder);
	}
}
