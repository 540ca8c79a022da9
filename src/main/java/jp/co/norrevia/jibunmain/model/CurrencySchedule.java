/*
 * Holds a list of schedule items tagged with currency codes and answers queries over it: filtering
 * by importance and currency, picking the next four items for one currency, and mapping codes to
 * display names. Currency names and codes sit in two parallel lists built by loadCurrencies from
 * the helper's records. Index 0 of those lists is a default entry whose code is empty, and
 * filterItems and currencyNameOf both index into them. Static helpers turn a year, month and week
 * counter into a yyyyMMdd start/end pair. In that numbering week 1 ends on the month's first
 * Sunday and later weeks run Monday to Sunday, and currentPeriod yields today's counter in the
 * same numbering.
 */
package jp.co.norrevia.jibunmain.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

public class CurrencySchedule implements Cloneable {
    /**
     * Parallel to currencyCodes: index 0 is the default label, followed by one name per helper
     * record whose code is not "jpn".
     */
    private ArrayList<String> currencyNames;
    private ArrayList<String> currencyCodes;
    /**
     * Stays null until setItems is called; until then filterItems and upcomingItems return empty
     * lists.
     */
    private ArrayList<ScheduleItem> items = null;
    private CounterSet period = new CounterSet();
    /**
     * Loaded once in the constructor; filterItems indexes it with the counter's eta value.
     */
    private String[] importanceItems;

    public CurrencySchedule() {
        this.loadCurrencies();
        this.importanceItems = AppState.getAppContext().getResources().getStringArray(R.array.TF0900_IMPORTANCE_ITEMS);
    }

    /**
     * Returns null when the year or month is 0. A gamma of 0 gives the whole month; any other
     * gamma gives a seven-day week counted from the month's first Sunday.
     */
    public static String[] computeDateRange(int alpha, int beta, int gamma) {
        String[] range = null;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd", Locale.JAPANESE);
        if (alpha != 0 && beta != 0) {
            Calendar cal = Calendar.getInstance();
            // Calendar fields 1, 2, 7 and 8 are YEAR, MONTH (zero-based, hence beta - 1),
            // DAY_OF_WEEK (1 is Sunday) and DAY_OF_WEEK_IN_MONTH, so the calendar lands on the
            // month's first Sunday; field 5 is the day of month.
            cal.set(1, alpha);
            cal.set(2, beta - 1);
            cal.set(7, 1);
            cal.set(8, 1);
            // Reading a field forces the calendar to resolve the settings above into a concrete
            // date before add() moves from it.
            cal.get(5);
            int dOM = cal.getActualMaximum(5);
            range = new String[2];
            if (gamma != 0) {
                // Example: if the first Sunday is day 3, week 1 runs from six days earlier (in the
                // previous month) to day 3, week 2 covers days 4 to 10 and week 3 covers days 11
                // to 17; a late week can end in the next month.
                if (gamma == 1) {
                    range[1] = fmt.format(cal.getTime());
                    cal.add(5, -6);
                    range[0] = fmt.format(cal.getTime());
                } else {
                    cal.add(5, 1);
                    cal.add(5, (gamma - 2) * 7);
                    range[0] = fmt.format(cal.getTime());
                    cal.add(5, 6);
                    range[1] = fmt.format(cal.getTime());
                }
            } else {
                cal.set(5, 1);
                range[0] = fmt.format(cal.getTime());
                cal.set(5, dOM);
                range[1] = fmt.format(cal.getTime());
            }
        }
        return range;
    }

    /**
     * Only these eight lower-case names map to a code; any other input, including upper case,
     * "jpn" or null, yields null.
     */
    private String currencyCodeOf(String nm) {
        if (nm == null) return null;
        switch (nm) {
            case "eur": return "03";
            case "usd": return "02";
            case "zar": return "13";
            case "nzd": return "10";
            case "krw": return "15";
            case "cny": return "12";
            case "brl": return "18";
            case "aud": return "05";
            default: return null;
        }
    }

    /**
     * Fills the given counter with the current year/month/week and
     * returns the corresponding date range as {start, end}.
     */
    public static String[] fillCurrentPeriod(CounterSet cs) {
        // The range is built from the freshly computed period, so a null cs still gets a result.
        CounterSet currentPeriod = CurrencySchedule.currentPeriod();
        if (cs != null) {
            cs.setAlpha(currentPeriod.getAlpha());
            cs.setBeta(currentPeriod.getBeta());
            cs.setGamma(currentPeriod.getGamma());
        }
        return CurrencySchedule.dateRangeOf(currentPeriod);
    }

    public static String[] dateRangeOf(CounterSet cs) {
        // cs must be non-null.
        return CurrencySchedule.computeDateRange(cs.getAlpha(), cs.getBeta(), cs.getGamma());
    }

    public static CounterSet currentPeriod() {
        CounterSet cs = new CounterSet();
        Calendar cal = Calendar.getInstance();
        int alpha = cal.get(1);
        cs.setAlpha(alpha);
        int beta = cal.get(2) + 1;
        cs.setBeta(beta);
        Calendar cal2 = Calendar.getInstance();
        cal2.set(1, alpha);
        cal2.set(2, beta - 1);
        cal2.set(7, 1);
        cal2.set(8, 1);
        int curDay = cal2.get(5);
        int dOM = cal2.getActualMaximum(5);
        int idx = 1;
        // Counts the Sundays before today, stopping at the month's last day. With the first Sunday
        // on day 3, today being day 3 gives week 1, days 4 to 10 give week 2, and day 11 gives
        // week 3, which matches computeDateRange.
        for (int day = curDay; day < dOM && day < cal.get(5); day += 7) {
            idx++;
        }
        cs.setGamma(idx);
        return cs;
    }

    public ArrayList<ScheduleItem> upcomingItems(String ctx) {
        ArrayList<ScheduleItem> items = new ArrayList<>();
        // A null period disables both filters, so this is every stored item in list order.
        ArrayList<ScheduleItem> filtered = this.filterItems(null);
        String code = this.currencyCodeOf(ctx);
        // An unknown or null currency name gives a null code and therefore an empty result.
        if (filtered != null && code != null) {
            Calendar cal = Calendar.getInstance();
            for (int idx = 0; idx < filtered.size(); idx++) {
                ScheduleItem item = filtered.get(idx);
                // Keeps items of this currency dated now or later, taken in list order rather than
                // date order, and stops after four.
                if (code.equals(item.getCurrencyCode()) && cal.compareTo(item.getDate()) <= 0) {
                    items.add(item);
                    if (items.size() >= 4) {
                        return items;
                    }
                }
            }
        }
        return items;
    }

    public ArrayList<ScheduleItem> filterItems(CounterSet period) {
        ArrayList<ScheduleItem> filtered = new ArrayList<>();
        if (this.items != null) {
            for (int idx = 0; idx < this.items.size(); idx++) {
                ScheduleItem item = this.items.get(idx);
                // A zero eta or theta disables that filter. Otherwise eta indexes importanceItems
                // and theta indexes currencyCodes; for example, theta 2 selects the code of the
                // second non-"jpn" record.
                if (period != null) {
                    if (period.getEta() != 0 && !item.getImportanceText().equals(this.importanceItems[period.getEta()]))
                        continue;
                    if (period.getTheta() != 0 && !item.getCurrencyCode().equals(this.currencyCodes.get(period.getTheta())))
                        continue;
                }
                filtered.add(item);
            }
        }
        return filtered;
    }

    public void setItems(ArrayList<ScheduleItem> value) {
        this.items = value;
        // value must be non-null. The list itself is kept, and each item's position is renumbered
        // to its index, 0 to n-1.
        for (int idx = 0; idx < this.items.size(); idx++) {
            this.items.get(idx).setPosition(idx);
        }
    }

    public String currencyNameOf(String code) {
        String name = "";
        // Linear search that returns "" for an unknown code. An empty code matches index 0 first,
        // so it gets the default label.
        for (int idx = 0; idx < this.currencyCodes.size(); idx++) {
            if (code.equals(this.currencyCodes.get(idx))) {
                name = this.currencyNames.get(idx);
                break;
            }
        }
        return name;
    }

    public void setPeriod(CounterSet value) {
        this.period = value;
    }

    public String[] getCurrencyNames() {
        String[] names = new String[this.currencyNames.size()];
        for (int idx = 0; idx < this.currencyNames.size(); idx++) {
            names[idx] = this.currencyNames.get(idx);
        }
        return names;
    }

    public CounterSet getPeriod() {
        return this.period;
    }

    @Override
    public CurrencySchedule clone() {
        CurrencySchedule clone = null;
        try {
            // Object.clone copies fields shallowly, so the name and code lists and the items list
            // stay shared; only the period gets its own copy. On failure the error is logged and
            // null is returned.
            clone = (CurrencySchedule) super.clone();
            CounterSet period = clone.getPeriod();
            if (period != null) {
                clone.setPeriod(period.clone());
            }
        } catch (Exception ex) {
            DebugLog.logError(ex.getMessage());
        }
        return clone;
    }

    public void loadCurrencies() {
        this.currencyNames = new ArrayList<>();
        this.currencyNames.add(AppState.getAppContext().getString(R.string.TF0900_CURRENCY_ITEM_DEFAULT));
        this.currencyCodes = new ArrayList<>();
        // The default entry has an empty code, which keeps both lists the same length.
        this.currencyCodes.add("");
        for (HashMap<String, String> row : AppState.getHelper().getRecords()) {
            String code = row.get("CURRENCY_CD");
            String name = row.get("CURRENCY_NM");
            // The "jpn" check ignores case. Names are added in record order, and codes that
            // currencyCodeOf does not map (it is case-sensitive) are stored as "".
            if (!"jpn".equalsIgnoreCase(code)) {
                this.currencyNames.add(name);
                String codeVal = this.currencyCodeOf(code);
                if (codeVal == null) codeVal = "";
                this.currencyCodes.add(codeVal);
            }
        }
    }
}
