/*
 * Holds the app's start-up configuration as mutable fields filled through setters, and answers
 * device and URL questions from them. The device checks compare Build.MODEL and
 * Build.VERSION.SDK_INT with the per-model table (isOsSupported, getNonTargetUrl) and with maxSdk
 * (isSdkSupported). isNewerThan compares two digits cut from the threshold with two cut from a
 * given number. shouldBlock matches a title against the two keyword lists, and opensOutside uses
 * the exclude, host and include lists to decide whether a URL leaves the web view. List fields
 * start null; opensOutside and the per-model lookups handle that, but shouldBlock needs both
 * keyword lists set first.
 */
package jp.co.norrevia.jibunmain.model;

import android.os.Build;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.co.norrevia.jibunmain.response.FormatUtil;

public class AppConfig {
    private String enabledValue;
    private ArrayList<HashMap<String, String>> extraRecords;
    private ArrayList<String> excludeKeywords;
    private String limitText;
    private String version;
    private List<String> includeList;
    private String secondaryMode;
    private String mode;
    private String token;
    private List<String> hostList;
    /**
     * Keyed by the device model as reported by Build.MODEL; each inner map is read for
     * "NonTargetOSVer" (a comma-separated list of SDK numbers) and "NonTargetURL".
     */
    private HashMap<String, HashMap<String, String>> nonTargetTable;
    /**
     * Null until the first setCalendar call, which creates it; later calls reuse the same
     * instance, so a Calendar already obtained from getCalendar follows later setCalendar calls.
     */
    private Calendar calendar;
    private String cache;
    private ArrayList<HashMap<String, String>> records;
    private String status;
    private String sessionKey;
    private int parsedValue;
    private List<String> excludeList;
    private ArrayList<String> tags;
    private String lastValue;
    /**
     * Read only through getLastDigits in isNewerThan, so only two of its digits matter.
     */
    private int threshold;
    /**
     * Stays 0 until setMaxSdk is called, and while it is 0 isSdkSupported is false on every
     * device.
     */
    private int maxSdk;
    private ArrayList<String> keywords;
    private List<Label> items;
    private String address;
    private String atmsText;
    private String schedulerPackage;
    private String targetPackageName;

    /**
     * The three modes start as "OFF", version and lastValue as "1", the numbers at 0, and every
     * list, map and other string as null.
     */
    public AppConfig() {
        DebugLog.logEnter();
        this.status = null;
        this.threshold = 0;
        this.parsedValue = 0;
        this.sessionKey = null;
        this.records = null;
        this.maxSdk = 0;
        this.nonTargetTable = null;
        this.keywords = null;
        this.excludeKeywords = null;
        this.extraRecords = null;
        this.enabledValue = "OFF";
        this.limitText = null;
        this.calendar = null;
        this.mode = "OFF";
        this.token = null;
        this.tags = null;
        this.secondaryMode = "OFF";
        this.version = "1";
        this.excludeList = null;
        this.includeList = null;
        this.hostList = null;
        this.items = null;
        this.cache = null;
        this.lastValue = "1";
    }

    /**
     * Cuts two digits from the decimal form of versionNum: indexes 2 and 3 for a 9-character
     * string, indexes 3 and 4 otherwise (the second substring argument is an end index, not a
     * length). Example: 123456789 gives "34", so 34; 1234567890 gives "45". A number of fewer than
     * 5 digits yields 0.
     */
    private static int getLastDigits(int versionNum) {
        DebugLog.logEnter();
        String versionStr = Integer.toString(versionNum);
        int offset = 0;
        int length = 0;
        if (versionStr != null) {
            if (versionStr.length() == 9) {
                offset = 2;
                length = 4;
            } else {
                offset = 3;
                length = 5;
            }
        }
        int lastDigits = 0;
        if (versionStr != null && versionStr.length() >= length) {
            try {
                lastDigits = Integer.parseInt(versionStr.substring(offset, length));
            } catch (NumberFormatException e) {
            }
        }
        return lastDigits;
    }

    /**
     * Returns null when the table, the model's entry or its "NonTargetOSVer" value is missing,
     * because the exception this raises is caught. Otherwise it returns the comma-split values
     * without trimming them.
     */
    private String[] getNonTargetOsVersions(String deviceName) {
        DebugLog.logEnter();
        String[] result = null;
        try {
            result = ((String) getNonTargetTable().get(deviceName).get("NonTargetOSVer")).split(",");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Checks whether each exclude keyword occurs in itemTitle and stops at the first hit. An empty
     * keyword matches every non-null title, because indexOf returns 0. A null title or null
     * keyword throws inside indexOf and is caught, so that keyword counts as no match. The list
     * itself must be set, because size() on a null list is outside the try.
     */
    private boolean matchesExcludeKeyword(String itemTitle) {
        DebugLog.logEnter();
        int kwCount = this.excludeKeywords.size();
        boolean matched = false;
        for (int i = 0; i < kwCount; i++) {
            String keyword = (String) this.excludeKeywords.get(i);
            try {
                if (itemTitle.indexOf(keyword) >= 0) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
        }
        return matched;
    }

    private int getMaxSdk() {
        DebugLog.logEnter();
        return this.maxSdk;
    }

    /**
     * Matches the keyword list in the same way as matchesExcludeKeyword, with the same null
     * handling and the same need for the list to be set.
     */
    private boolean matchesKeyword(String itemTitle) {
        DebugLog.logEnter();
        boolean matched = false;
        for (int i = 0; i < this.keywords.size(); i++) {
            String keyword = (String) this.keywords.get(i);
            try {
                if (itemTitle.indexOf(keyword) >= 0) {
                    return true;
                }
            } catch (NullPointerException e) {
            }
        }
        return matched;
    }

    private HashMap<String, HashMap<String, String>> getNonTargetTable() {
        DebugLog.logEnter();
        return this.nonTargetTable;
    }

    public void setSecondaryMode(String value) {
        this.secondaryMode = value;
    }

    public void setRecords(ArrayList<HashMap<String, String>> records) {
        DebugLog.logEnter();
        this.records = records;
    }

    public void setCalendar(Date date) {
        if (this.calendar == null) {
            this.calendar = Calendar.getInstance();
        }
        this.calendar.setTime(date);
    }

    public void setItems(List<Label> items) {
        this.items = items;
    }

    /**
     * True when the running SDK level is at most maxSdk: maxSdk 28 accepts SDK 28 and rejects SDK
     * 29.
     */
    public boolean isSdkSupported() {
        DebugLog.logEnter();
        int currentVersion = Build.VERSION.SDK_INT;
        int supportedMax = getMaxSdk();
        boolean result = false;
        if (currentVersion <= supportedMax) {
            result = true;
        }
        return result;
    }

    /**
     * Only the two digits that getLastDigits cuts from each number are compared. With threshold
     * 123456789 (giving 34) and versionNum 1230000000 (giving "00", so 0), 34 > 0 and the result
     * is true. Equal digits give false.
     */
    public boolean isNewerThan(int versionNum) {
        DebugLog.logEnter();
        int refValue = getLastDigits(versionNum);
        return getLastDigits(getThreshold()) > refValue;
    }

    public boolean setNonTargetTable(HashMap<String, HashMap<String, String>> value) {
        DebugLog.logEnter();
        this.nonTargetTable = value;
        return true;
    }

    public void setMode(String value) {
        this.mode = value;
    }

    public void setExtraRecords(ArrayList<HashMap<String, String>> extraRecords) {
        DebugLog.logEnter();
        this.extraRecords = extraRecords;
    }

    public void applyMap(HashMap<String, String> map) {
        DebugLog.logEnter();
    }

    public void setExcludeList(List<String> value) {
        this.excludeList = value;
    }

    /**
     * Supported unless the current SDK level, as a decimal string, exactly equals one of the
     * model's entries; a model with no entry is supported. Example: entries "28,29" give false on
     * SDK 29 and true on SDK 30. An entry " 29" with a space never matches, because the values are
     * not trimmed.
     */
    public boolean isOsSupported() {
        DebugLog.logEnter();
        String deviceName = Build.MODEL;
        String currentOsVer = Integer.toString(Build.VERSION.SDK_INT);
        boolean result = true;
        String[] blockedVersions = getNonTargetOsVersions(deviceName);
        if (blockedVersions != null) {
            // An empty list of blocked versions counts as not supported
            result = false;
            for (int i = 0; i < blockedVersions.length; i++) {
                if (currentOsVer.equals(blockedVersions[i])) {
                    return false;
                }
                // Reset to true after each entry that does not match, so any non-empty list
                // without a match ends as supported.
                result = true;
            }
        }
        return result;
    }

    public boolean setThreshold(int value) {
        DebugLog.logEnter();
        this.threshold = value;
        return true;
    }

    public String getSecondaryMode() {
        return this.secondaryMode;
    }

    public void setExcludeKeywords(ArrayList<String> excludeKeywords) {
        DebugLog.logEnter();
        this.excludeKeywords = excludeKeywords;
    }

    public void setIncludeList(List<String> value) {
        this.includeList = value;
    }

    public boolean setMaxSdk(int value) {
        DebugLog.logEnter();
        this.maxSdk = value;
        return true;
    }

    /**
     * A null or non-numeric value stores 0, because parseInt throws NumberFormatException for
     * both; the return is always true.
     */
    public boolean setParsedValue(String value) {
        DebugLog.logEnter();
        int parsed = 0;
        try {
            parsed = Integer.parseInt(value);
        } catch (NumberFormatException e) {
        }
        this.parsedValue = parsed;
        return true;
    }

    public String getMode() {
        return this.mode;
    }

    public void setHostList(List<String> value) {
        this.hostList = value;
    }

    public boolean setStatus(String value) {
        DebugLog.logEnter();
        this.status = value;
        return true;
    }

    public boolean setKeywords(ArrayList<String> keywords) {
        DebugLog.logEnter();
        this.keywords = keywords;
        return true;
    }

    public int getParsedValue() {
        DebugLog.logEnter();
        return this.parsedValue;
    }

    public void applyNote(String note) {
        DebugLog.logEnter();
    }

    public void setTags(ArrayList<String> tags) {
        DebugLog.logEnter();
        this.tags = tags;
    }

    public void applyFooter(String footer) {
        DebugLog.logEnter();
    }

    /**
     * Requires an exact, case-sensitive "ON"; a null status gives false without throwing.
     */
    public boolean isStatusOn() {
        DebugLog.logEnter();
        return "ON".equals(this.status);
    }

    // The minimum version.
    public int getThreshold() {
        DebugLog.logEnter();
        return this.threshold;
    }

    public void applyLabel(String label) {
        DebugLog.logEnter();
    }

    // The currency rows of the start-up configuration.
    public ArrayList<HashMap<String, String>> getRecords() {
        DebugLog.logEnter();
        return this.records;
    }

    public void setCache(String value) {
        this.cache = value;
    }

    // The KYC/CIDER environment, "0" or "1".
    public String getLastValue() {
        DebugLog.logEnter();
        return this.lastValue;
    }

    public void setLastValue(String lastValue) {
        DebugLog.logEnter();
        this.lastValue = lastValue;
    }

    // The table of other apps (package, URL) the app hands over to.
    public ArrayList<HashMap<String, String>> getExtraRecords() {
        DebugLog.logEnter();
        return this.extraRecords;
    }

    public void applyTitle(String title) {
        DebugLog.logEnter();
    }

    public void setLimitText(String limitText) {
        DebugLog.logEnter();
        this.limitText = limitText;
    }

    // Whether Edy is enabled.
    public boolean isEnabled() {
        DebugLog.logEnter();
        boolean enabled = false;
        // Only the exact string "ON" enables, so "on" does not; a null enabledValue throws here
        // and is caught, leaving the result false.
        try {
            if (this.enabledValue.equals("ON")) {
                enabled = true;
            }
        } catch (NullPointerException e) {
        }
        return enabled;
    }

    /**
     * Passes the stored limitText through FormatUtil.formatNumber on each call and leaves the
     * stored string unchanged.
     */
    public String getLimitText() {
        DebugLog.logEnter();
        return FormatUtil.formatNumber(this.limitText);
    }

    public void setEnabledValue(String enabledValue) {
        DebugLog.logEnter();
        this.enabledValue = enabledValue;
    }

    // The packages of the apps a menu can hand over to, in order of preference.
    public ArrayList<String> getTags() {
        DebugLog.logEnter();
        return this.tags;
    }

    public void applyHint(String hint) {
        DebugLog.logEnter();
    }

    public String getVersion() {
        DebugLog.logEnter();
        return this.version;
    }

    public void applyPrefix(String prefix) {
        DebugLog.logEnter();
    }

    /**
     * Falls back to 25001 when limitText is null or not a valid long, because Long.valueOf throws
     * NumberFormatException in both cases.
     * The minimum charge amount.
     */
    public long getLimitAsLong() {
        DebugLog.logEnter();
        // Long.valueOf also rejects a value that contains separators such as commas, so limitText
        // must hold only digits for its own value to be used.
        long limit = 25001;
        try {
            limit = Long.valueOf(this.limitText).longValue();
        } catch (NumberFormatException e) {
        }
        return limit;
    }

    public void applyTag(String tag) {
        DebugLog.logEnter();
    }

    /**
     * Reads "NonTargetURL" from the entry for Build.MODEL. Returns null when the table, the entry
     * or the value is missing, because the exception is caught.
     */
    public String getNonTargetUrl() {
        DebugLog.logEnter();
        String url = null;
        try {
            url = (String) getNonTargetTable().get(Build.MODEL).get("NonTargetURL");
        } catch (Exception e) {
        }
        return url;
    }

    public void setVersion(String version) {
        DebugLog.logEnter();
        this.version = version;
    }

    public Calendar getCalendar() {
        return this.calendar;
    }

    public boolean setToken(String value) {
        DebugLog.logEnter();
        this.token = value;
        return true;
    }

    public String getToken() {
        DebugLog.logEnter();
        return this.token;
    }

    public boolean setSessionKey(String sessionKey) {
        DebugLog.logEnter();
        this.sessionKey = sessionKey;
        return true;
    }

    public String getSessionKey() {
        DebugLog.logEnter();
        return this.sessionKey;
    }

    public void applyBody(String body) {
        DebugLog.logEnter();
    }

    /**
     * Casts the stored List back to ArrayList, so setItems must be given an ArrayList (or null) or
     * this throws ClassCastException. The exclude, include and host list getters below have the
     * same requirement.
     */
    public ArrayList<Label> getItems() {
        return (ArrayList) this.items;
    }

    public void applyHeader(String header) {
        DebugLog.logEnter();
    }

    public ArrayList<String> getExcludeList() {
        return (ArrayList) this.excludeList;
    }

    public boolean isAllowed(String url) {
        DebugLog.logEnter();
        return true;
    }

    public ArrayList<String> getIncludeList() {
        return (ArrayList) this.includeList;
    }

    /**
     * The expression reduces to !includeMatch && excludeMatch: true only when the title contains
     * an exclude keyword and no keyword from the other list. Example: with keywords [A] and
     * exclude keywords [B], "xB" gives true, while "AB" and "xy" give false.
     */
    public boolean shouldBlock(String itemTitle) {
        DebugLog.logEnter();
        boolean includeMatch;
        boolean excludeMatch;
        includeMatch = matchesKeyword(itemTitle);
        excludeMatch = matchesExcludeKeyword(itemTitle);
        return (!includeMatch || !excludeMatch) && (!includeMatch || excludeMatch) && !includeMatch && excludeMatch;
    }

    public ArrayList<String> getHostList() {
        return (ArrayList) this.hostList;
    }

    public String getCache() {
        return this.cache;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAtmsText() {
        return atmsText;
    }

    public void setAtmsText(String atmsText) {
        this.atmsText = atmsText;
    }

    public String getScheduler() {
        return schedulerPackage;
    }

    public void setScheduler(String packageName) {
        this.schedulerPackage = packageName;
    }

    public String getTargetPackageName() {
        return targetPackageName;
    }

    public void setTargetPackageName(String packageName) {
        this.targetPackageName = packageName;
    }

    /**
     * Whether a URL leaves the app (another app or the browser) instead of opening in the app's
     * web view: a scheme other than http(s), a host of the host list or a prefix of the include
     * list leave it; a prefix of the exclude list keeps it in the app.
     */
    public boolean opensOutside(String url) {
        // A null URL counts as staying in the app, so isWebViewTransition returns true for it.
        if (url == null) {
            return false;
        }
        // The exclude prefixes are checked first, so they override the scheme, host and include
        // tests below.
        if (this.excludeList != null) {
            for (String prefix : this.excludeList) {
                if (url.startsWith(prefix)) {
                    return false;
                }
            }
        }
        android.net.Uri uri = android.net.Uri.parse(url);
        String scheme = uri.getScheme();
        // A URL with no scheme, such as a relative one, stays in the app. Any scheme other than
        // lower-case "http" or "https" leaves, including "HTTP" in capitals, because the
        // comparison is case-sensitive.
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https"))) {
            return scheme != null;
        }
        // The host must equal a list entry exactly, so a subdomain of a listed host does not
        // match.
        if (this.hostList != null && this.hostList.contains(uri.getHost())) {
            return true;
        }
        if (this.includeList != null) {
            for (String prefix : this.includeList) {
                if (url.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isWebViewTransition(String url) {
        return !opensOutside(url);
    }
}
