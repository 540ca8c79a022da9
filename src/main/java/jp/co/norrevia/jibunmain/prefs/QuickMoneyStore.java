/*
 * Keeps six long amounts and one int index in the private "sp_atm" preferences. Each amount sits
 * under the key at the same position in quickMoneyKeys. reset puts the index back to 0 and the
 * amounts back to the quickMoneyLimits values. clearAmounts instead removes every key, so later
 * reads fall back to 0. Any exception, including an out-of-range index, is caught and logged.
 */
package jp.co.norrevia.jibunmain.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class QuickMoneyStore {
  private static final String[] quickMoneyKeys = {
      "spatm_quickmoney00", "spatm_quickmoney01", "spatm_quickmoney02",
      "spatm_quickmoney03", "spatm_quickmoney04", "spatm_quickmoney05"};

  /**
   * Paired by position with quickMoneyKeys, so both arrays must keep the same length. reset writes
   * 10000 under spatm_quickmoney00 and so on up to 50000 under spatm_quickmoney05.
   */
  private static final long[] quickMoneyLimits = {10000, 15000, 20000,
                                                  30000, 40000, 50000};

  public static long getAmount(Context context, int index) {
    long amount = 0;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("sp_atm", Context.MODE_PRIVATE);
      // An index outside 0 to 5 throws ArrayIndexOutOfBoundsException, which the catch logs, and 0
      // is returned.
      amount = prefs.getLong(quickMoneyKeys[index], 0);
    } catch (Exception ex) {
      DebugLog.logError(ex.getMessage());
    }

    return amount;
  }

  public static void clearAmounts(Context context) {
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("sp_atm", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.clear();
      editor.apply();
    } catch (Exception ex) {
      DebugLog.logError(ex.getMessage());
    }
  }

  public static void setAmount(Context context, int index, long value) {
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("sp_atm", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putLong(quickMoneyKeys[index], value);
      // commit() writes synchronously, unlike the apply() in clearAmounts. reset therefore
      // performs seven blocking writes: one for the index and six for the amounts.
      editor.commit();
    } catch (Exception ex) {
      DebugLog.logError(ex.getMessage());
    }
  }

  public static int getIndex(Context context) {
    int index = 0;
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("sp_atm", Context.MODE_PRIVATE);
      index = prefs.getInt("spatm_index", 0);
    } catch (Exception ex) {
      DebugLog.logError(ex.getMessage());
    }

    return index;
  }

  public static void setIndex(Context context, int index) {
    try {
      SharedPreferences prefs =
          context.getSharedPreferences("sp_atm", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putInt("spatm_index", index);
      editor.commit();
    } catch (Exception ex) {
      DebugLog.logError(ex.getMessage());
    }
  }

  public static void reset(Context context) {
    setIndex(context, 0);
    for (int i = 0; i < quickMoneyLimits.length; ++i) {
      setAmount(context, i, quickMoneyLimits[i]);
    }
  }
}
