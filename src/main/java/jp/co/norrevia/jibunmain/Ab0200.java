/*
 * Shows one screen that lists rows for one of four account types, chosen by the tabs "AL", "CH",
 * "TD" and "SD". The "AL" tab builds a summary from the settings entries held in AppState, one row
 * per currency record plus a leading "ALL" row. The other tabs read rate data from the database
 * history store into six parallel lists and turn them into rows. onCreate only reads the launch
 * extras and sets up the tabs; the first data request starts in onAttachedToWindow. Its result in
 * onActivityResult refreshes the list or shows an error. buttonLocked keeps tab switches and
 * reloads out while a request is in flight.
 */
package jp.co.norrevia.jibunmain;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import jp.co.norrevia.jibunmain.model.CategoryStore;
import jp.co.norrevia.jibunmain.model.Contact;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.model.TimeRange;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.NumberUtil;

/**
 * Four values of accountType select both the tab state and where rows come from: "AL" uses the
 * settings entries, and any other value uses the history store keyed by that type.
 */
public class Ab0200 extends BaseActivity {

    /**
     * Set from the "account_type" extra, or "CH" when it is absent; switchTab changes it and
     * restores it if the refresh fails.
     */
    private String accountType = null;
    /**
     * String form of the origin screen passed to launchForResult, or null when none was given; it
     * decides whether the top layout is shown.
     */
    private String tranSrc = null;
    /**
     * Set at the end of onCreate so that only the first onAttachedToWindow after creation starts
     * the data request.
     */
    private boolean pendingInitialLoad = false;
    /**
     * True for the first request started from onCreate, so a cancelled first load (result -4)
     * closes the screen; onClickReload clears it, so a cancelled reload leaves the screen open.
     */
    private boolean backOnCancel = false;

    /**
     * Maps the lowercase codes used by RateItem to drawable names; a code not listed gives an
     * empty name and so no icon.
     */
    private static final String[][] codeIcons = {
            {"aud", "currency_icon_aud"},
            {"brl", "currency_icon_brl"},
            {"cny", "currency_icon_cny"},
            {"eur", "currency_icon_eur"},
            {"krw", "currency_icon_krw"},
            {"nzd", "currency_icon_nzd"},
            {"usd", "currency_icon_usd"},
            {"zar", "currency_icon_zar"}
    };

    /**
     * Maps pair codes such as "USDJPY" to flag drawable names for CurrencyItem; "ALL" has its own
     * icon, so the summary row also gets a flag.
     */
    private static final String[][] pairIcons = {
            {"AUDJPY", "currency_icon_aud"},
            {"BRLJPY", "currency_icon_brl"},
            {"CNYJPY", "currency_icon_cny"},
            {"EURJPY", "currency_icon_eur"},
            {"KRWJPY", "currency_icon_krw"},
            {"NZDJPY", "currency_icon_nzd"},
            {"USDJPY", "currency_icon_usd"},
            {"ZARJPY", "currency_icon_zar"},
            {"ALL", "currency_icon_all"}
    };

    /**
     * Unit drawables for CurrencyItem by pair code; "ALL" has no entry, so the summary row's unit
     * icon id stays 0.
     */
    private static final String[][] pairUnitIcons = {
            {"AUDJPY", "cmn_currency_unit_aud"},
            {"BRLJPY", "cmn_currency_unit_brl"},
            {"CNYJPY", "cmn_currency_unit_cny"},
            {"EURJPY", "cmn_currency_unit_eur"},
            {"KRWJPY", "cmn_currency_unit_krw"},
            {"NZDJPY", "cmn_currency_unit_nzd"},
            {"USDJPY", "cmn_currency_unit_usd"},
            {"ZARJPY", "cmn_currency_unit_zar"}
    };

    /**
     * Read in both directions: CurrencyItem maps "USDJPY" to "usd" for record lookups, and
     * buildCurrencyItems maps "usd" back to "USDJPY" for the settings lookup.
     */
    private static final String[][] pairCodes = {
            {"AUDJPY", "aud"},
            {"BRLJPY", "brl"},
            {"CNYJPY", "cny"},
            {"EURJPY", "eur"},
            {"KRWJPY", "krw"},
            {"NZDJPY", "nzd"},
            {"USDJPY", "usd"},
            {"ZARJPY", "zar"}
    };

    /**
     * The six lists are parallel: index i of each describes the same row, so they must always grow
     * and clear together; buildRows reads all six at the same index.
     */
    private ArrayList<String> codes = new ArrayList<>();
    private ArrayList<String> bidRates = new ArrayList<>();
    private ArrayList<String> spreads = new ArrayList<>();
    private ArrayList<String> askRates = new ArrayList<>();
    private ArrayList<String> updateDates = new ArrayList<>();
    private ArrayList<String> changeValues = new ArrayList<>();

    /**
     * Set when a data request starts and cleared when the request-900 result arrives; while set,
     * tab switches and reloads are refused.
     */
    private boolean buttonLocked = false;

    /**
     * Contact fields are reused by position: name becomes the code, address the bid rate, note the
     * ask rate, email the diff and phone the date text.
     */
    private CurrencyItem toCurrencyItem(Contact contact) {
        return new CurrencyItem(
                contact.getName(),
                contact.getAddress(),
                contact.getNote(),
                contact.getEmail(),
                contact.getPhone()
        );
    }

    /**
     * Launches without an origin screen (0 means no "tran_src" extra is sent) and with enter
     * animation 2.
     */
    public static void launch(Activity activity, String accountType, int requestCode) {
        launchForResult(activity, accountType, requestCode, 0, 2);
    }

    /**
     * A tranSrc of 0 is treated the same as launch, because launchForResult only adds the extra
     * when the value is nonzero.
     */
    public static void launchWithTranSrc(Activity activity, String accountType, int requestCode, int tranSrc) {
        launchForResult(activity, accountType, requestCode, tranSrc, 2);
    }

    /**
     * The origin screen is sent as a string extra, so onCreate reads it back with getStringExtra.
     */
    public static void launchForResult(Activity activity, String accountType, int requestCode, int originScreen, int enterAnim) {
        Intent intent = new Intent(activity.getApplicationContext(), Ab0200.class);
        intent.putExtra("account_type", accountType);
        if (originScreen != 0) {
            intent.putExtra("tran_src", String.valueOf(originScreen));
        }
        // Base activities start the screen with their page-transition helper so enterAnim applies.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).startActivityForResultWithPageTran(intent, requestCode, enterAnim);
        } else if (activity instanceof BaseCommActivity) {
            ((BaseCommActivity) activity).startActivityForResultWithPageTran(intent, requestCode, enterAnim);
        } else {
            // Plain activities fall back to startActivityForResult, and enterAnim is then unused.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // Entry for a code without stored data: every value is marked unavailable with '*'
    private void setDefaults(Contact contact, String defaultValue) {
        String asterisk = Character.toString('*');
        // The name keeps the looked-up code so CurrencyItem can still map it to icons and records.
        contact.setName(defaultValue);
        contact.setAddress(asterisk);
        contact.setNote(asterisk);
        contact.setEmail(asterisk);
        contact.setPhone(asterisk);
    }

    /**
     * Fills the parallel lists in keyList order from map, one row per key. It returns false only
     * when either argument is null; in that case the lists are not cleared and the caller keeps
     * the old display.
     */
    private boolean loadRates(HashMap<String, TimeRange> map, ArrayList<String> keyList) {
        DebugLog.logEnter();

        boolean result = false;

        if ((map == null) || (keyList == null)) {
            DebugLog.logError("ERROR : Parameter error occured.");
        } else {
            // Clears first so rows from the previous tab never mix with the new ones.
            clearRows();
            for (String key : keyList) {
                // A key with no map entry is logged and skipped, so the lists stay aligned and
                // that row is simply absent.
                if (map.get(key) == null) {
                    DebugLog.logError("ERROR : Unexpected error occured.");
                    continue;
                }

                // For the "TD" type the "krw" key is left out; the compare is an exact match on
                // the key as stored.
                if ("TD".equals(accountType) && "krw".equals(key)) {
                    continue;
                }

                // Codes are lowercased here because RateItem looks icons up with lowercase names,
                // for example "USD" becomes "usd".
                codes.add(key.toLowerCase());
                bidRates.add(map.get(key).getStartDate());
                askRates.add(map.get(key).getStartTime());
                changeValues.add(map.get(key).getEndTime());

                // The spread stays '-' when the start-time value is zero or either value fails to
                // parse; otherwise NumberUtil.formatRatio gets the end-time value over the
                // start-time value.
                String spread = Character.toString('-');
                try {
                    double askValue = Double.parseDouble(map.get(key).getStartTime());
                    double bidValue = Double.parseDouble(map.get(key).getEndTime());
                    if (askValue != 0.0) {
                        spread = NumberUtil.formatRatio(bidValue, askValue);
                    }
                } catch (NumberFormatException nfe) {
                }
                // Added even when the spread is '-', because every list needs an entry at every
                // index.
                spreads.add(spread);

                updateDates.add(map.get(key).getEndDate());
            }

            result = true;
        }

        DebugLog.logExit();

        return result;
    }

    // '*' marks missing data and is shown as '-'
    private String formatAmount(String rawValue) {
        // Turns a whole number into a grouped string, for example "1234567" becomes "1,234,567".
        // Zero is returned as it came in ("0" stays "0"), a '-' is passed through, and a
        // non-integer such as "12.5" becomes '-'.
        DebugLog.logEnter();

        String result = rawValue;

        if (Character.toString('*').equals(result)) {
            result = Character.toString('-');
        } else if (Character.toString('-').equals(result)) {
        } else {
            try {
                long value = Long.valueOf(result);
                if (0 != value) {
                    DecimalFormat df = new DecimalFormat("###,###");
                    result = df.format(value);
                }
            } catch (NumberFormatException nfe) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                result = Character.toString('-');
            }
        }

        return result;
    }

    /**
     * Formats any parseable number with grouping and two decimals, for example "1234.5" becomes
     * "1,234.50" and "3" becomes "3.00". '*' and text that fails to parse become '-', and '-' is
     * passed through.
     */
    private String formatRate(String rawValue) {
        DebugLog.logEnter();

        String result = rawValue;

        if (Character.toString('*').equals(result)) {
            result = Character.toString('-');
        } else if (Character.toString('-').equals(result)) {
        } else {
            try {
                double value = Double.valueOf(result);
                DecimalFormat df = new DecimalFormat("#,##0.00");
                result = df.format(value);
            } catch (NumberFormatException nfe) {
                DebugLog.logError("ERROR : NumberFormatException occured.");
                result = Character.toString('-');
            }
        }

        return result;
    }

    /**
     * Returns the first settings entry whose name equals code. When settings is null or nothing
     * matches, it returns a new entry filled by setDefaults. That entry goes only to the caller
     * and is not added to settings, so the next lookup for the same code creates a new one.
     */
    private Contact findOrCreateEntry(String code) {
        DetailHolder settings = AppState.getSettings();

        Contact entry = null;

        for (int i = 0; (settings != null) && (i < settings.getDetails().size()); i++) {
            Contact current = (Contact) settings.getDetails().get(i);
            if (code.equals(current.getName())) {
                entry = current;
                break;
            }
        }

        if (entry == null) {
            entry = new Contact();
            setDefaults(entry, code);
        }

        return entry;
    }

    /**
     * Refused while a request is in flight, so the list is not rebuilt under it.
     */
    private void switchTab(String type) {
        DebugLog.logEnter();

        if (!buttonLocked) {
            String oldType = accountType;
            accountType = type;
            // On failure the old type is restored, because refreshList has not updated the tabs in
            // that case, and accountType must keep matching the tab that is shown.
            if (!refreshList()) {
                accountType = oldType;
                DebugLog.logError("ERROR : Cannot refresh display data.");
            }
        } else {
            DebugLog.logError("Button is locked now.");
        }

        DebugLog.logExit();
    }

    /**
     * Must clear all six lists together to keep their indexes aligned.
     */
    private void clearRows() {
        DebugLog.logEnter();

        codes.clear();
        bidRates.clear();
        spreads.clear();
        askRates.clear();
        updateDates.clear();
        changeValues.clear();

        DebugLog.logExit();
    }

    /**
     * Pairs the parallel lists by index into rows; this relies on all six having the same length,
     * which loadRates keeps.
     */
    private ArrayList<RateItem> buildRows() {
        ArrayList<RateItem> result = new ArrayList<>();

        for (int i = 0; i < codes.size(); i++) {
            result.add(new RateItem(
                    codes.get(i),
                    bidRates.get(i),
                    spreads.get(i),
                    askRates.get(i),
                    updateDates.get(i),
                    changeValues.get(i)
            ));
        }

        return result;
    }

    /**
     * Rebuilds the list for the current accountType and installs a new adapter each time. The "AL"
     * branch always returns true. The other branch returns loadRates' result and changes the
     * title, tabs and list only on success.
     */
    private boolean refreshList() {
        DebugLog.logEnter();

        boolean result;

        // The compare here is exact, while updateTabs ignores case, so only "AL" exactly takes the
        // summary path.
        if ("AL".equals(accountType)) {
            ArrayList<CurrencyItem> current = buildCurrencyItems();
            if (current == null) {
                current = new ArrayList<>();
            }

            updateTabs();

            // buildCurrencyItems has already set the title text as a side effect, so this branch
            // does not set it again.
            ListView listView = findViewById(R.id.AB0200_COUNTRY_LIST);
            CurrencyListAdapter adapter = new CurrencyListAdapter(getApplicationContext(), current);
            listView.setAdapter(adapter);

            return true;
        } else {
            // Entries and keys come from the same store for the same type; the key list fixes the
            // row order.
            CategoryStore store = AppState.getDbHandler().getHistory();
            result = loadRates(store.getEntries(accountType), store.getKeys(accountType));

            if (result) {
                TextView textView = findViewById(R.id.AB0200_TITLE_DATE);
                String updateDate = store.formatTimestamp();
                // A null timestamp from the store shows the default time text instead of a
                // formatted date.
                if (null == updateDate) {
                    textView.setText(R.string.AB0200_TIME_DEFAULT);
                } else {
                    textView.setText(getString(R.string.AB0200_MONEY_DATE_TXT, updateDate));
                }

                updateTabs();

                ListView listView = findViewById(R.id.AB0200_COUNTRY_LIST);
                ArrayList<RateItem> current = buildRows();
                RateListAdapter adapter = new RateListAdapter(getApplicationContext(), current);
                listView.setAdapter(adapter);
            }
        }

        DebugLog.logExit();

        return result;
    }

    /**
     * Row model for the "AL" tab, built from one settings entry through toCurrencyItem.
     */
    private class CurrencyItem {
        private String code;
        private String currencyKey;
        private int flagIconId;
        private String bidRate;
        private String askRate;
        private String diff;
        private boolean isAll = false;
        private int unitIconId;
        private String dateText;

        /**
         * Resolves all icon ids once at construction. Icons missing from the tables leave an id of
         * 0, which getView uses to hide the flag.
         */
        CurrencyItem(String code, String bidRate, String askRate, String diff, String dateText) {
            if ("ALL".equals(code)) {
                this.isAll = true;
            }

            // Pair codes map to their lowercase code, for example "EURJPY" to "eur". Other codes,
            // "ALL" among them, keep currencyKey null.
            this.currencyKey = null;
            for (String[] pair : pairCodes) {
                if (pair[0].equals(code)) {
                    this.currencyKey = pair[1];
                    break;
                }
            }

            // code is stored only when no mapping was found, so later lookups use currencyKey when
            // it is set and code otherwise.
            if (this.currencyKey == null) {
                this.code = code;
            }

            String flagIconName = "";
            for (int i = 0; i < pairIcons.length; i++) {
                if (pairIcons[i][0].equals(code)) {
                    flagIconName = pairIcons[i][1];
                    break;
                }
            }

            // Resources.getIdentifier also returns 0 when the named drawable does not exist.
            this.flagIconId = 0;
            if (flagIconName.length() != 0) {
                this.flagIconId = getResources().getIdentifier(flagIconName, "drawable", getPackageName());
            }

            this.bidRate = bidRate;
            this.askRate = askRate;
            this.diff = diff;
            this.dateText = dateText;

            String unitIconName = "";
            for (int i = 0; i < pairUnitIcons.length; i++) {
                if (pairUnitIcons[i][0].equals(code)) {
                    unitIconName = pairUnitIcons[i][1];
                    break;
                }
            }
            // "ALL" and unmapped codes have no unit entry, so their unit icon id stays 0.
            this.unitIconId = 0;
            if (unitIconName.length() != 0) {
                this.unitIconId = getResources().getIdentifier(unitIconName, "drawable", getPackageName());
            }
        }

        private int getFlagIconId() {
            return flagIconId;
        }

        private boolean isAll() {
            return isAll;
        }

        /**
         * Scans the helper records for the first row whose CURRENCY_CD matches; returns an empty
         * string when none does. This is recomputed on every call, and getView calls it on every
         * bind.
         */
        private String getCurrencyName() {
            String result = "";
            String targetCurrencyKey = (currencyKey == null ? code : currencyKey);
            for (HashMap<String, String> row : AppState.getHelper().getRecords()) {
                if (row.get("CURRENCY_CD").equals(targetCurrencyKey)) {
                    result = row.get("CURRENCY_NM");
                    break;
                }
            }

            return result;
        }

        private String getDiff() {
            return diff;
        }

        private int getUnitIconId() {
            return unitIconId;
        }

        /**
         * Same scan as getCurrencyName but returns the CURRENCY_UT column; the result fills the
         * unit slot of the TTB text.
         */
        private String getCurrencyUnit() {
            String result = "";
            String lookupKey = (currencyKey == null ? code : currencyKey);
            for (HashMap<String, String> row : AppState.getHelper().getRecords()) {
                if (row.get("CURRENCY_CD").equals(lookupKey)) {
                    result = row.get("CURRENCY_UT");
                    break;
                }
            }
            return result;
        }

        private String getBidRate() {
            return bidRate;
        }

        private String getAskRate() {
            return askRate;
        }

        private String getDateText() {
            return dateText;
        }
    }

    /**
     * Row model for the rate tabs; the argument names do not match what is shown, so trace the
     * arguments from buildRows back to the TimeRange getters in loadRates.
     */
    private class RateItem {
        private int iconId;
        private String name;
        private String rateText;
        private String rateValue;
        private int unitIconId;
        private String yenAmount;

        /**
         * The name shown is the getStartDate value, rateText combines the getEndDate value with
         * the spread, rateValue is the getStartTime value and yenAmount is the getEndTime value.
         */
        RateItem(String code, String bidRate, String percentage, String askRate, String timestamp, String changeCode) {
            Resources resource = getResources();
            // An unknown code gives an empty drawable name, which resolves to 0.
            iconId = resource.getIdentifier(findIconName(code), "drawable", getPackageName());
            name = bidRate;
            rateText = getString(R.string.AB0200_RATE, timestamp, percentage);
            rateValue = askRate;
            // The unit drawable name is built from the code directly, for example "usd" gives
            // "cmn_currency_unit_usd", rather than from a table.
            unitIconId = resource.getIdentifier("cmn_currency_unit_" + code, "drawable", getPackageName());
            yenAmount = changeCode;
        }

        private int getIconId() {
            return iconId;
        }

        /**
         * Linear search of codeIcons; returns an empty string for codes not listed.
         */
        private String findIconName(String key) {
            DebugLog.logEnter();
            String result = "";
            for (int i = 0; i < codeIcons.length; i++) {
                if (key.equals(codeIcons[i][0])) {
                    result = codeIcons[i][1];
                    break;
                }
            }
            return result;
        }

        private String getRateValue() {
            return rateValue;
        }

        private int getUnitIconId() {
            return unitIconId;
        }

        private String getName() {
            return name;
        }

        private String getRateText() {
            return rateText;
        }

        private String getYenAmount() {
            return yenAmount;
        }
    }

    /**
     * Binds RateItem rows to the list item layout; the raw values are formatted on every bind, not
     * when the row is built.
     */
    private class RateListAdapter extends ArrayAdapter<RateItem> {

        private LayoutInflater inflater;
        private ArrayList<RateItem> rows;

        public RateListAdapter(Context ctxt, ArrayList<RateItem> items) {
            super(ctxt, R.layout.ab0200_listitem, items);
            inflater = LayoutInflater.from(ctxt);
            rows = items;
        }

        private class RateItemHolder {
            private ImageView countryIcon;
            private TextView moneyName;
            private TextView moneyRate;
            private TextView creditForeign;
            private ImageView creditForeignUnit;
            private TextView creditYen;

            private ImageView getCountryIcon() {
                return countryIcon;
            }

            private void setCountryIcon(ImageView countryIcon) {
                this.countryIcon = countryIcon;
            }

            private void setCreditForeign(TextView creditForeign) {
                this.creditForeign = creditForeign;
            }

            private TextView getCreditForeign() {
                return creditForeign;
            }

            private void setCreditForeignUnit(ImageView creditForeignTanni) {
                this.creditForeignUnit = creditForeignTanni;
            }

            private void setMoneyName(TextView moneyName) {
                this.moneyName = moneyName;
            }

            private ImageView getCreditForeignUnit() {
                return creditForeignUnit;
            }

            private void setMoneyRate(TextView moneyRate) {
                this.moneyRate = moneyRate;
            }

            private TextView getMoneyName() {
                return moneyName;
            }

            private void setCreditYen(TextView creditYen) {
                this.creditYen = creditYen;
            }

            private TextView getMoneyRate() {
                return moneyRate;
            }

            private TextView getCreditYen() {
                return creditYen;
            }
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            RateItemHolder holder;

            // View-holder pattern: child views are looked up once when a row is inflated and
            // cached in the tag, and recycled rows reuse that holder.
            if (view == null) {
                view = inflater.inflate(R.layout.ab0200_listitem, null);

                holder = new RateItemHolder();

                holder.setCountryIcon((ImageView) view.findViewById(R.id.AB0200_COUNTRY_ICON));
                holder.setMoneyName((TextView) view.findViewById(R.id.AB0200_MONEY_NAME));
                holder.setMoneyRate((TextView) view.findViewById(R.id.AB0200_MONEY_RATE));
                holder.setCreditForeign((TextView) view.findViewById(R.id.AB0200_CREDIT_FOREIGN));
                holder.setCreditForeignUnit((ImageView) view.findViewById(R.id.AB0200_CREDIT_FOREIGN_UNIT));
                holder.setCreditYen((TextView) view.findViewById(R.id.AB0200_CREDIT_YEN));

                view.setTag(holder);
            } else {
                holder = (RateItemHolder) view.getTag();
            }

            // Every field is written on every bind, so a recycled row never shows values from its
            // previous position.
            int iconId = rows.get(position).getIconId();
            holder.getCountryIcon().setImageResource(iconId);

            String name = rows.get(position).getName();
            holder.getMoneyName().setText(name);

            String rateText = rows.get(position).getRateText();
            holder.getMoneyRate().setText(rateText);

            String rateValue = rows.get(position).getRateValue();
            String formattedRate = formatRate(rateValue);
            holder.getCreditForeign().setText(formattedRate);

            int unitIconId = rows.get(position).getUnitIconId();
            holder.getCreditForeignUnit().setImageResource(unitIconId);

            String yenValue = rows.get(position).getYenAmount();
            String formattedYen = formatAmount(yenValue);
            holder.getCreditYen().setText(formattedYen);

            return view;
        }
    }
    /**
     * Binds CurrencyItem rows to one layout that holds two groups: the "ALL" summary group and the
     * per-code group. Only one group is visible per row.
     */
    private class CurrencyListAdapter extends ArrayAdapter<CurrencyItem> {

        private LayoutInflater inflater;
        private ArrayList<CurrencyItem> items;

        /**
         * Adds the plus prefix unless the text is empty or starts with '-' or '0'. For example
         * "1,200" gets the prefix, while "-500", "0" and the '-' marker for missing data stay as
         * they are.
         */
        String addPlusSign(String value) {
            if ((value.length() != 0) && (value.charAt(0) != '-') && (value.charAt(0) != '0')) {
                return getString(R.string.AB0200_MONEY_FORMAT_PLUS) + value;
            }
            return value;
        }

        private class AllItemHolder {
            private ImageView countryIcon;
            private LinearLayout allItems;
            private TextView yenExchBalMoney;
            private TextView estmSmryPrftlsMoney;
            private LinearLayout otherItems;
            private TextView currencyName;
            private TextView depoVal;
            private ImageView currencyUnit;
            private TextView yenExchBal;
            private TextView estmSmry;
            private TextView aveDepoRate;
            private TextView ttbMoney;

            private TextView getEstmSmryPrftlsMoney() {
                return estmSmryPrftlsMoney;
            }

            private void setCountryIcon(ImageView countryIcon) {
                this.countryIcon = countryIcon;
            }

            private void setAllItems(LinearLayout allItems) {
                this.allItems = allItems;
            }

            private void setEstmSmryPrftlsMoney(TextView estmSmryPrftlsMoney) {
                this.estmSmryPrftlsMoney = estmSmryPrftlsMoney;
            }

            private LinearLayout getAllItems() {
                return allItems;
            }

            private void setCurrencyUnit(ImageView currencyUnit) {
                this.currencyUnit = currencyUnit;
            }

            private void setOtherItems(LinearLayout otherItems) {
                this.otherItems = otherItems;
            }

            private void setYenExchBalMoney(TextView yenExchBalMoney) {
                this.yenExchBalMoney = yenExchBalMoney;
            }

            private TextView getYenExchBalMoney() {
                return yenExchBalMoney;
            }

            private void setAveDepoRate(TextView aveDepoRate) {
                this.aveDepoRate = aveDepoRate;
            }

            private TextView getAveDepoRate() {
                return aveDepoRate;
            }

            private void setCurrencyName(TextView currencyName) {
                this.currencyName = currencyName;
            }

            private ImageView getCountryIcon() {
                return countryIcon;
            }

            private void setDepoVal(TextView depoVal) {
                this.depoVal = depoVal;
            }

            private TextView getCurrencyName() {
                return currencyName;
            }

            private void setEstmSmry(TextView estmSmry) {
                this.estmSmry = estmSmry;
            }

            private ImageView getCurrencyUnit() {
                return currencyUnit;
            }

            private void setTtbMoney(TextView ttbMoney) {
                this.ttbMoney = ttbMoney;
            }

            private TextView getDepoVal() {
                return depoVal;
            }

            private void setYenExchBal(TextView yenExchBal) {
                this.yenExchBal = yenExchBal;
            }

            private TextView getEstmSmry() {
                return estmSmry;
            }

            private LinearLayout getOtherItems() {
                return otherItems;
            }

            private TextView getTtbMoney() {
                return ttbMoney;
            }

            private TextView getYenExchBal() {
                return yenExchBal;
            }
        }

        public CurrencyListAdapter(Context ctxt, ArrayList<CurrencyItem> items) {
            super(ctxt, R.layout.ab0200_allitem, items);
            inflater = LayoutInflater.from(ctxt);
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            AllItemHolder holder;

            if (view == null) {
                view = inflater.inflate(R.layout.ab0200_allitem, null);

                holder = new AllItemHolder();

                holder.setCountryIcon((ImageView) view.findViewById(R.id.AB0200_COUNTRY_ICON));

                holder.setAllItems((LinearLayout) view.findViewById(R.id.AB0200_ALL_ITEMS));
                holder.setYenExchBalMoney((TextView) view.findViewById(R.id.AB0200_ALL_YEN_EXCH_BAL_MONEY));
                holder.setEstmSmryPrftlsMoney((TextView) view.findViewById(R.id.AB0200_ALL_ESTM_SMRY_PRFTLS_MONEY));

                holder.setOtherItems((LinearLayout) view.findViewById(R.id.AB0200_OTHER_ITEMS));
                holder.setCurrencyName((TextView) view.findViewById(R.id.AB0200_CURRENCY_NAME));
                holder.setDepoVal((TextView) view.findViewById(R.id.AB0200_DEPO_VAL));
                holder.setCurrencyUnit((ImageView) view.findViewById(R.id.AB0200_CURRENCY_UNIT));
                holder.setYenExchBal((TextView) view.findViewById(R.id.AB0200_YEN_EXCH_BAL_MONEY));
                holder.setEstmSmry((TextView) view.findViewById(R.id.AB0200_ESTM_SMRY_PRFTLS_MONEY));
                holder.setAveDepoRate((TextView) view.findViewById(R.id.AB0200_AVE_DEPO_RATE_MONEY));
                holder.setTtbMoney((TextView) view.findViewById(R.id.AB0200_TTB_MONEY));

                view.setTag(holder);
            } else {
                holder = (AllItemHolder) view.getTag();
            }

            // Reset to invisible on every bind, because a recycled view may still show the flag
            // from another row; it is shown again only when an icon id exists.
            holder.getCountryIcon().setVisibility(View.INVISIBLE);
            int flagIconId = items.get(position).getFlagIconId();
            if (flagIconId != 0) {
                holder.getCountryIcon().setVisibility(View.VISIBLE);
                holder.getCountryIcon().setImageResource(flagIconId);
            }

            int unitIconId = items.get(position).getUnitIconId();

            // The "ALL" row shows only the summary group and uses only the ask rate and diff
            // values.
            if (items.get(position).isAll()) {
                holder.getAllItems().setVisibility(View.VISIBLE);
                holder.getOtherItems().setVisibility(View.GONE);

                // The ask rate slot (the note field of the entry) holds a whole amount, so it goes
                // through formatAmount, not formatRate.
                String yenExchBalText = getString(R.string.AB0200_MONEY, formatAmount(items.get(position).getAskRate()));
                holder.getYenExchBalMoney().setText(yenExchBalText);

                String estmSmryText = getString(R.string.AB0200_MONEY, formatAmount(items.get(position).getDiff()));
                holder.getEstmSmryPrftlsMoney().setText(addPlusSign(estmSmryText));
            } else {
                holder.getAllItems().setVisibility(View.GONE);
                holder.getOtherItems().setVisibility(View.VISIBLE);

                String currencyName = items.get(position).getCurrencyName();
                holder.getCurrencyName().setText(currencyName);

                String depoVal = formatRate(items.get(position).getBidRate());
                holder.getDepoVal().setText(depoVal);

                holder.getCurrencyUnit().setImageResource(unitIconId);

                String yenExchBalText = getString(R.string.AB0200_MONEY, formatAmount(items.get(position).getAskRate()));
                holder.getYenExchBal().setText(yenExchBalText);

                // In the per-code row the plus sign is added to the bare formatted amount before
                // it is placed in the AB0200_MONEY text.
                String estmSmryText = getString(R.string.AB0200_MONEY, addPlusSign(formatAmount(items.get(position).getDiff())));
                holder.getEstmSmry().setText(estmSmryText);

                String averageDepositRate = getString(R.string.AB0200_MONEY, formatRate(items.get(position).getDateText()));
                holder.getAveDepoRate().setText(averageDepositRate);

                // Fills the currency unit from the records and the spread worked out from the
                // item's ask and bid rates.
                String ttbText = getString(R.string.AB0200_TTB_MONEY, items.get(position).getCurrencyUnit(),
                        formatSpread(items.get(position)));
                holder.getTtbMoney().setText(ttbText);
            }

            return view;
        }

        /**
         * Returns '-' when either rate is the '*' marker, when the bid is zero, or when parsing
         * throws. Otherwise it returns NumberUtil.formatRatio of ask over bid.
         */
        private String formatSpread(CurrencyItem item) {
            String result;

            if (Character.toString('*').equals(item.getAskRate())) {
                result = Character.toString('-');
            } else if (Character.toString('*').equals(item.getBidRate())) {
                result = Character.toString('-');
            } else {
                try {
                    Double askValue = Double.valueOf(item.getAskRate());
                    Double bidValue = Double.valueOf(item.getBidRate());
                    if (bidValue != 0.0) {
                        result = NumberUtil.formatRatio(askValue, bidValue);
                    } else {
                        result = Character.toString('-');
                    }
                } catch (Exception e) {
                    result = Character.toString('-');
                }
            }

            return result;
        }
    }

    /**
     * Always starts with the "ALL" row, then adds one row per helper record in record order. It
     * also sets the title date from the settings calendar, so callers must not expect it to be
     * free of side effects.
     */
    private ArrayList<CurrencyItem> buildCurrencyItems() {
        ArrayList<CurrencyItem> result = new ArrayList<>();

        Contact entry = findOrCreateEntry("ALL");
        result.add(toCurrencyItem(entry));

        for (HashMap<String, String> row : AppState.getHelper().getRecords()) {
            String key = row.get("CURRENCY_CD");

            // The "jpn" record gets no row.
            if ("jpn".equals(key)) {
                continue;
            }

            // Record codes are stored in lowercase, while settings entries use pair codes, so
            // "usd" is turned into "USDJPY" before the lookup; codes not in pairCodes are looked
            // up unchanged.
            for (int i = 0; i < pairCodes.length; i++) {
                if (pairCodes[i][1].equals(key)) {
                    key = pairCodes[i][0];
                    break;
                }
            }

            entry = findOrCreateEntry(key);
            if (entry != null) {
                result.add(toCurrencyItem(entry));
            }
        }

        DetailHolder settings = AppState.getSettings();
        TextView textView = findViewById(R.id.AB0200_TITLE_DATE);
        String updateDate = null;
        // A null settings object or calendar leaves updateDate null, which selects the default
        // time text.
        if ((settings != null) && (settings.getCalendar() != null)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 H:mm", Locale.JAPANESE);
            updateDate = format.format(settings.getCalendar().getTime());
        }

        if (null == updateDate) {
            textView.setText(R.string.AB0200_TIME_DEFAULT);
        } else {
            textView.setText(getString(R.string.AB0200_MONEY_DATE_TXT, updateDate));
        }

        return result;
    }

    /**
     * Disables the tab for the current type so only the other three respond, and sets the top
     * button label for "TD", "SD" and "CH". Any other type, "AL" among them, hides the top layout.
     */
    private void updateTabs() {
        View alTab = findViewById(R.id.AB0200_TAB_AL);
        View chTab = findViewById(R.id.AB0200_TAB_CH);
        View tdTab = findViewById(R.id.AB0200_TAB_TD);
        View sdTab = findViewById(R.id.AB0200_TAB_SD);

        Button topButton = findViewById(R.id.AB0200_BUTTON_TOP);

        // The top layout is first made visible when there is no origin screen; the final else
        // branch below can hide it again.
        if (tranSrc == null) {
            View layoutTop = findViewById(R.id.AB0200_LAYOUT_TOP);
            layoutTop.setVisibility(View.VISIBLE);
        }

        if ("TD".equalsIgnoreCase(accountType)) {
            alTab.setEnabled(true);
            chTab.setEnabled(true);
            tdTab.setEnabled(false);
            sdTab.setEnabled(true);
            topButton.setText(getString(R.string.AB0200_BUTTON_TOP_TD));
        } else if ("SD".equalsIgnoreCase(accountType)) {
            alTab.setEnabled(true);
            chTab.setEnabled(true);
            tdTab.setEnabled(true);
            sdTab.setEnabled(false);
            topButton.setText(getString(R.string.AB0200_BUTTON_TOP_SD));
        } else if ("CH".equalsIgnoreCase(accountType)) {
            alTab.setEnabled(true);
            chTab.setEnabled(false);
            tdTab.setEnabled(true);
            sdTab.setEnabled(true);
            topButton.setText(getString(R.string.AB0200_BUTTON_TOP_CH));
        } else {
            // This branch also covers any unexpected type and leaves the top button text
            // unchanged.
            alTab.setEnabled(false);
            chTab.setEnabled(true);
            tdTab.setEnabled(true);
            sdTab.setEnabled(true);

            View layoutTop = findViewById(R.id.AB0200_LAYOUT_TOP);
            layoutTop.setVisibility(View.GONE);
        }
    }

    /**
     * Each choice dismisses the dialog: positive finishes with result 80, neutral and negative
     * finish with 9003, and any other value only dismisses.
     */
    @Override
    protected void onErrorDialogClick(DialogInterface dialog, int which) {
        DebugLog.logEnter();

        dialog.dismiss();
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                setResult(80);
                finish();
                break;

            case DialogInterface.BUTTON_NEUTRAL:
            case DialogInterface.BUTTON_NEGATIVE:
                setResult(9003);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Request 10001 is the code passed by onClickFCDepositsTop. Request 900 results refresh or
     * report an error and then unlock the buttons. Other request codes go to the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.logEnter();
        DebugLog.logInfo(String.format("requestCode:%d, resultCode:%d", requestCode, resultCode));

        switch (requestCode) {
            case 900: {
                switch (resultCode) {
                    // With backOnCancel set, a cancel of the request started from onCreate closes
                    // the screen with 9003; after a reload it only unlocks.
                    case -4:
                        if (backOnCancel) {
                            setResult(9003);
                            finish();
                        }
                        break;
                    case 0: {
                        refreshList();
                        break;
                    }

                    default: {
                        // The status is read from an int extra keyed "19"; a missing extra gives
                        // -1, which goes to the error dialog.
                        int status = data.getIntExtra(String.valueOf(19), -1);
                        if (status == 0) {
                            refreshList();
                        } else {
                            showErrorDialog(status);
                        }
                        break;
                    }
                }

                // Runs for every result of request 900, including the -4 path that finishes, so
                // the tabs and reload work again.
                buttonLocked = false;
                break;
            }
            case 10001:
                switch (resultCode) {
                    case 5: {
                        setResult(resultCode);
                        finish();
                        return;
                    }

                    case 9301: {
                        setResult(80);
                        finish();
                        return;
                    }

                    // Other 10001 results have no break and fall through to the default case, so
                    // the base class handles them.
                    default: {
                    }
                }
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttachedToWindow() {
        DebugLog.logEnter();
        super.onAttachedToWindow();

        // Runs only on the first attach after onCreate. When AppState was not ready, onCreate
        // returned before setting the flag, so no request starts.
        if (pendingInitialLoad) {
            if (!buttonLocked) {
                buttonLocked = true;

                List<Integer> targets = new ArrayList<>();
                targets.add(19);
                targets.add(1866);

                startBatchComm(targets, null, false);
            }
        }
        // Cleared even when the lock blocked the request, so a later attach never retries it.
        pendingInitialLoad = false;

        DebugLog.logExit();
    }

    /**
     * Finishes with 9003, the same code used for the negative or neutral dialog choice.
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();

        setResult(9003);
        finish();

        DebugLog.logExit();
    }

    /**
     * Opens the screen that matches the current type with request code 10001, whose results
     * onActivityResult handles; any type other than "TD" and "SD" opens Tr0300.
     */
    public void onClickFCDepositsTop(View view) {
        DebugLog.logEnter();

        if ("TD".equalsIgnoreCase(accountType)) {
            Tr0400.launch(this, 10001);
        } else if ("SD".equalsIgnoreCase(accountType)) {
            Tr0500.launch(this, 10001);
        } else {
            Tr0300.launch(this, 10001);
        }

        DebugLog.logExit();
    }

    /**
     * Starts the same two-target batch as the first load, but with backOnCancel cleared, so
     * cancelling keeps the screen open.
     */
    public void onClickReload(View view) {
        DebugLog.logEnter();

        if (!buttonLocked) {
            buttonLocked = true;
            backOnCancel = false;

            List<Integer> targets = new ArrayList<>();
            targets.add(19);
            targets.add(1866);
            startBatchComm(targets, null, false);
        } else {
            DebugLog.logError("Button is locked now.");
        }

        DebugLog.logExit();
    }

    /**
     * The four tab handlers differ only in the type and analytics label.
     */
    public void onClickTabAL(View view) {
        DebugLog.logEnter();

        switchTab("AL");

        // The event is sent even when switchTab refused the change because the buttons were
        // locked.
        AnalyticsTracker.trackEvent(
                this,
                getString(R.string.GA_CATEGORY_INTERNALMENU),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_AB0200_01)
        );

        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_AB0200_01)
        );

        DebugLog.logExit();
    }

    public void onClickTabCH(View view) {
        DebugLog.logEnter();

        switchTab("CH");

        AnalyticsTracker.trackEvent(
                this,
                getString(R.string.GA_CATEGORY_INTERNALMENU),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_AB0200_02)
        );

        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_AB0200_02)
        );

        DebugLog.logExit();
    }

    public void onClickTabSD(View view) {
        DebugLog.logEnter();

        switchTab("SD");

        AnalyticsTracker.trackEvent(
                this,
                getString(R.string.GA_CATEGORY_INTERNALMENU),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_AB0200_04)
        );

        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_AB0200_04)
        );

        DebugLog.logExit();
    }

    public void onClickTabTD(View view) {
        DebugLog.logEnter();

        switchTab("TD");

        AnalyticsTracker.trackEvent(
                this,
                getString(R.string.GA_CATEGORY_INTERNALMENU),
                getString(R.string.GA_ACTION_TAP),
                getString(R.string.GA_LABEL_AB0200_03)
        );

        AnalyticsTracker.logSelectContent(
                getString(R.string.CUSTOM_PARAM_INTERNAL_LINK),
                getString(R.string.GA_LABEL_AB0200_03)
        );

        DebugLog.logExit();
    }

    /**
     * Reads the launch extras and prepares the tabs, but does not load any rows; the list stays
     * empty until the first request result or a tab switch calls refreshList.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When app state is not ready it goes to the home screen and skips all setup, which leaves
        // pendingInitialLoad false.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        // An absent extra defaults to the "CH" tab.
        accountType = getIntent().getStringExtra("account_type");
        if (accountType == null) {
            accountType = "CH";
        }

        buttonLocked = false;
        setScreenId("AB0200");
        setContentView(R.layout.ab0200);

        // tranSrc is still null at this point, so updateTabs shows the top layout for non-"AL"
        // types; the visibility set below replaces whatever it chose.
        updateTabs();

        pendingInitialLoad = true;
        backOnCancel = true;
        tranSrc = getIntent().getStringExtra("tran_src");

        // Without an origin screen the top layout is shown, even on the "AL" tab where updateTabs
        // hides it; with an origin screen it is always hidden here.
        if (tranSrc == null) {
            View layoutTop = findViewById(R.id.AB0200_LAYOUT_TOP);
            layoutTop.setVisibility(View.VISIBLE);
        } else {
            View layoutTop = findViewById(R.id.AB0200_LAYOUT_TOP);
            layoutTop.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        DebugLog.logEnter();
        super.onResume();

        // Skips the screen-view event when the activity is already finishing.
        if (isFinishing()) {
            return;
        }

        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_AB0200));
    }
}
