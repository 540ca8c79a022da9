package jp.co.norrevia.jibunmain.response;

import android.app.Activity;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.AppConfig;
import jp.co.norrevia.jibunmain.model.Label;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Start-up check (IF 2): service status, supported OS and devices, the minimum version, the
 * notices to agree to, URL entries and the app's settings, read from
 * Response{ServiceStatus, AtmServiceStatus?, MaxSdkVersion, MinVersionCode, Environment, ServerDateTime?,
 * FeatureFlag?, Toggle?, EdyEnabled?, MinChargeAmount?, Address?, AtmsText?, Scheduler?,
 * TargetPackageName?, NonTargetDevice*{Model, NonTargetOSVer, NonTargetURL},
 * Notice*{ID, Message, URL}, Url*{Id, Value}, Currency*{CURRENCY_CD, CURRENCY_NM, CURRENCY_UT},
 * App*{Package, Class}, AtmLabel*{Title, Subtitle, Link}, ExternalHost*, IncludeUrl*, ExcludeUrl*}.
 */
public class CheckRequest extends ApiRequest {

    private static final ArrayList<String> requiredKeys = new ArrayList<String>() {{
        add("Response");
        add("ServiceStatus");
        add("MaxSdkVersion");
        add("MinVersionCode");
        add("Environment");
    }};

    private HashMap<String, HashMap<String, String>> nonTargetTable;
    private HashMap<String, HashMap<String, String>> notices;
    private HashMap<Integer, String> urls;
    private ArrayList<HashMap<String, String>> currencies;
    private ArrayList<HashMap<String, String>> apps;
    private ArrayList<Label> labels;
    private HashMap<String, ArrayList<String>> lists;

    public CheckRequest(Activity activity, String output) {
        super(activity, output);
        DebugLog.logEnter();
    }

    @Override
    protected boolean checkUrl(String xml) {
        DebugLog.logEnter();
        nonTargetTable = new HashMap<String, HashMap<String, String>>();
        notices = new HashMap<String, HashMap<String, String>>();
        urls = new HashMap<Integer, String>();
        currencies = new ArrayList<HashMap<String, String>>();
        apps = new ArrayList<HashMap<String, String>>();
        labels = new ArrayList<Label>();
        lists = new HashMap<String, ArrayList<String>>();
        lists.put("ExternalHost", new ArrayList<String>());
        lists.put("IncludeUrl", new ArrayList<String>());
        lists.put("ExcludeUrl", new ArrayList<String>());
        HashMap<String, String> group = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new ByteArrayInputStream(xml.getBytes()), "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    String tag = parser.getName();
                    if ("Response".equals(tag)) {
                        getParams().put(tag, null);
                    } else if ("NonTargetDevice".equals(tag) || "Notice".equals(tag) || "Url".equals(tag)
                            || "Currency".equals(tag) || "App".equals(tag) || "AtmLabel".equals(tag)) {
                        group = new HashMap<String, String>();
                    } else if (group != null) {
                        group.put(tag, parser.nextText());
                    } else if (lists.containsKey(tag)) {
                        lists.get(tag).add(parser.nextText());
                    } else {
                        getParams().put(tag, parser.nextText());
                    }
                } else if (eventType == XmlPullParser.END_TAG && group != null) {
                    String tag = parser.getName();
                    if ("NonTargetDevice".equals(tag)) {
                        nonTargetTable.put(group.get("Model"), group);
                        group = null;
                    } else if ("Notice".equals(tag)) {
                        notices.put(group.get("ID"), group);
                        group = null;
                    } else if ("Url".equals(tag)) {
                        urls.put(Integer.valueOf(group.get("Id")), group.get("Value"));
                        group = null;
                    } else if ("Currency".equals(tag)) {
                        currencies.add(group);
                        group = null;
                    } else if ("App".equals(tag)) {
                        HashMap<String, String> app = new HashMap<String, String>();
                        app.put(group.get("Package"), group.get("Class"));
                        apps.add(app);
                        group = null;
                    } else if ("AtmLabel".equals(tag)) {
                        Label label = new Label();
                        label.setTitle(group.get("Title"));
                        label.setSubtitle(group.get("Subtitle"));
                        label.setLink(group.get("Link"));
                        labels.add(label);
                        group = null;
                    }
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            DebugLog.logInfo("XML PARSE ERR : " + e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    protected boolean validate() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        if (!params.containsKey(requiredKeys.get(0))) {
            return false;
        }
        String status = params.get(requiredKeys.get(1));
        if (!"ON".equals(status) && !"OFF".equals(status)) {
            return false;
        }
        for (int i = 2; i < 4; i++) {
            String value = params.get(requiredKeys.get(i));
            if (!isValidByteLength(value, 1, 9) || !value.matches("[0-9]+")) {
                return false;
            }
        }
        String environment = params.get(requiredKeys.get(4));
        if (!"0".equals(environment) && !"1".equals(environment)) {
            return false;
        }
        for (HashMap<String, String> notice : notices.values()) {
            if (!isValidByteLength(notice.get("ID"), 1, 32) || !isValidByteLength(notice.get("Message"), 1, 4000)
                    || !isValidByteLength(notice.get("URL"), 0, 256)) {
                return false;
            }
        }
        for (HashMap<String, String> currency : currencies) {
            if (!isValidByteLength(currency.get("CURRENCY_CD"), 3, 3)) {
                return false;
            }
        }
        String serverDateTime = params.get("ServerDateTime");
        if (serverDateTime != null && !serverDateTime.matches("[0-9]{14}")) {
            return false;
        }
        for (String url : urls.values()) {
            if (!isValidByteLength(url, 1, 256)) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void process() {
        DebugLog.logEnter();
        HashMap<String, String> params = getParams();
        AppConfig config = AppState.getHelper();
        config.setStatus(params.get("ServiceStatus"));
        AppState.getAtmServiceStatus().setValue(params.get("AtmServiceStatus"));
        config.setMaxSdk(Integer.parseInt(params.get("MaxSdkVersion")));
        config.setThreshold(Integer.parseInt(params.get("MinVersionCode")));
        config.setLastValue(params.get("Environment"));
        config.setNonTargetTable(nonTargetTable);
        config.setRecords(currencies);
        config.setExtraRecords(apps);
        config.setItems(labels);
        config.setHostList(lists.get("ExternalHost"));
        config.setIncludeList(lists.get("IncludeUrl"));
        config.setExcludeList(lists.get("ExcludeUrl"));
        if (params.get("FeatureFlag") != null) {
            config.setMode(params.get("FeatureFlag"));
        }
        if (params.get("Toggle") != null) {
            config.setSecondaryMode(params.get("Toggle"));
        }
        if (params.get("EdyEnabled") != null) {
            config.setEnabledValue(params.get("EdyEnabled"));
        }
        config.setLimitText(params.get("MinChargeAmount"));
        config.setAddress(params.get("Address"));
        config.setAtmsText(params.get("AtmsText"));
        config.setScheduler(params.get("Scheduler"));
        config.setTargetPackageName(params.get("TargetPackageName"));
        if (params.get("ServerDateTime") != null) {
            try {
                config.setCalendar(new SimpleDateFormat("yyyyMMddHHmmss").parse(params.get("ServerDateTime")));
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        AppState.getNoticeAgreementStore().setEntries(notices);
        for (Integer id : urls.keySet()) {
            AppState.getLifecycleManager().send(id, 0, urls.get(id));
        }
    }
}
