/*
 * Keeps the app's process-wide session state in static fields so that screens can hand values to
 * each other without passing them along. initialize(Activity) builds a fixed set of core objects,
 * installs a cookie handler and clears every other slot. isNotReady() reports whether any of those
 * core objects is missing. reset() clears per-session data but keeps the core objects, so
 * isNotReady() stays false afterwards. Every other method stores or returns one field, and the
 * fields are shared by every caller in the process. Nothing here is built lazily, so a getter
 * called before initialize returns null.
 */
package jp.co.norrevia.jibunmain.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieSyncManager;

import java.net.CookieHandler;
import java.net.CookiePolicy;
import java.util.List;

import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.storage.SecureStorage;
import jp.co.norrevia.jibunmain.model.AccountProfile;
import jp.co.norrevia.jibunmain.model.AccountProvider;
import jp.co.norrevia.jibunmain.model.AddressRecord;
import jp.co.norrevia.jibunmain.model.ApiResult;
import jp.co.norrevia.jibunmain.model.CodeRecord;
import jp.co.norrevia.jibunmain.model.AppConfig;
import jp.co.norrevia.jibunmain.model.ContactRecord;
import jp.co.norrevia.jibunmain.model.CounterSet;
import jp.co.norrevia.jibunmain.model.CurrencySchedule;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.DeliveryTimeline;
import jp.co.norrevia.jibunmain.model.DetailHolder;
import jp.co.norrevia.jibunmain.model.EntryRecord;
import jp.co.norrevia.jibunmain.model.EntryStore;
import jp.co.norrevia.jibunmain.model.ErrorResult;
import jp.co.norrevia.jibunmain.model.FieldValues;
import jp.co.norrevia.jibunmain.model.ApplicantInfo;
import jp.co.norrevia.jibunmain.model.FormRecord;
import jp.co.norrevia.jibunmain.model.FormState;
import jp.co.norrevia.jibunmain.model.GroupHolder;
import jp.co.norrevia.jibunmain.model.GroupList;
import jp.co.norrevia.jibunmain.model.ItemGroupList;
import jp.co.norrevia.jibunmain.model.ItemList;
import jp.co.norrevia.jibunmain.model.NotebookList;
import jp.co.norrevia.jibunmain.model.HeaderNotice;
import jp.co.norrevia.jibunmain.model.KeyValueHolder;
import jp.co.norrevia.jibunmain.model.LabelPair;
import jp.co.norrevia.jibunmain.model.LabelTriple;
import jp.co.norrevia.jibunmain.model.NoOpCallback;
import jp.co.norrevia.jibunmain.model.ParamMap;
import jp.co.norrevia.jibunmain.model.Person;
import jp.co.norrevia.jibunmain.model.Placeholder;
import jp.co.norrevia.jibunmain.model.NoticeAgreementStore;
import jp.co.norrevia.jibunmain.model.ProcessCallback;
import jp.co.norrevia.jibunmain.model.PushCategory;
import jp.co.norrevia.jibunmain.model.PushCredentials;
import jp.co.norrevia.jibunmain.model.PushKeyParts;
import jp.co.norrevia.jibunmain.model.PushManager;
import jp.co.norrevia.jibunmain.model.RateTable;
import jp.co.norrevia.jibunmain.model.RecordHolder;
import jp.co.norrevia.jibunmain.model.RecordList;
import jp.co.norrevia.jibunmain.model.ResultCache;
import jp.co.norrevia.jibunmain.model.Selection;
import jp.co.norrevia.jibunmain.model.SelectionState;
import jp.co.norrevia.jibunmain.model.ServerUrls;
import jp.co.norrevia.jibunmain.model.SessionTimer;
import jp.co.norrevia.jibunmain.model.StageInfo;
import jp.co.norrevia.jibunmain.model.StateStore;
import jp.co.norrevia.jibunmain.model.TextValue;
import jp.co.norrevia.jibunmain.model.TimelineBundle;
import jp.co.norrevia.jibunmain.model.UserSession;
import jp.co.norrevia.jibunmain.model.Validator;
import jp.co.norrevia.jibunmain.felica.ReadFlagStore;
import jp.co.norrevia.jibunmain.net.WebViewCookieManager;

/**
 * All members are static and the shown code never creates an instance, so every field is one slot
 * shared by the whole process.
 */
public class AppState {

    /**
     * This is one of the eleven core objects that initialize creates and isNotReady checks; reset
     * never clears it.
     */
    private static ServerUrls lifecycleManager;
    /**
     * Holds the application context from initialize rather than the activity, so it stays valid
     * after that activity is destroyed.
     */
    private static Context appContext;
    private static Intent pendingIntent;
    private static CardInfo cardInfo;

    /**
     * A second CardInfo slot, separate from cardInfo; initialize clears both, but reset touches
     * neither.
     */
    private static CardInfo cardInfoDraft;
    private static SecureStorage secureStorage;
    private static StageInfo bridge;
    /**
     * reset() clears this object through its own reset() instead of replacing it, so references
     * that callers already hold stay valid; getLoginUser and getAccountStore read the user through
     * it.
     */
    private static StateStore dbHelper;
    private static NoticeAgreementStore noticeAgreementStore;
    private static WebViewCookieManager cookieManager;
    private static PushManager httpClient;
    /**
     * reset() empties this cache in place with clear() rather than setting the field to null.
     */
    private static ResultCache scheduler;
    private static EntryRecord resourceLoader;
    private static FormState fileCache;
    private static SessionTimer uiState;
    private static DetailHolder settings;
    private static RateTable profileFields;
    private static ItemList preferenceHolder;
    private static TimelineBundle config;
    private static RecordHolder network;
    private static CounterSet tracker;
    /**
     * initialize creates this object, but isNotReady does not check it, so a null here does not
     * mark the state as not ready.
     */
    private static AccountProvider sharedPrefs;
    private static PushCategory taskQueue;
    private static DeliveryTimeline appConfig;
    private static RecordList login;
    private static ParamMap session;
    private static HeaderNotice headerNotice;
    private static NotebookList notebook;
    private static GroupList orientation;
    private static Selection screenHelper;
    private static AccountProfile callbacks;
    private static EntryStore reporter;
    private static ItemGroupList notifier;
    private static AddressRecord callback;
    private static ContactRecord listener;
    private static LabelTriple sessionInfo;
    /**
     * setItems stores the list reference it is given, so later changes the caller makes to that
     * list show through getItems.
     */
    private static List<PushKeyParts> items;
    private static PushCredentials router;
    private static GroupHolder loader;
    private static LabelPair navigator;
    private static KeyValueHolder dialogs;
    private static SelectionState repository;
    private static TextValue dataSource;
    /**
     * These three slots are chosen by index through setPage and selectPage: 0 is firstPage, 1 is
     * secondPage and any other int is defaultPage.
     */
    private static CurrencySchedule firstPage;
    private static CurrencySchedule secondPage;
    private static CurrencySchedule defaultPage;
    private static ApplicantInfo applicantInfo;
    private static FormRecord request;
    private static Person viewStateA;
    private static Person viewStateB;
    private static FieldValues analytics;
    private static AppConfig helper;
    private static ProcessCallback processCallback;
    private static Validator validator;
    private static ApiResult apiResult;
    private static ErrorResult errorResult;
    private static Placeholder placeholder;
    private static NoOpCallback noOpCallback;
    /**
     * initialize sets this to a fresh TextValue, and reset leaves it alone, so it stays non-null
     * until something passes null to setAtmServiceStatus.
     */
    private static TextValue atmServiceStatus;

    /**
     * Setters of this form always return true, so a caller learns nothing from the result; the
     * field is just replaced, and null is accepted.
     */
    public static boolean setConfig(TimelineBundle timelineBundle) {
        config = timelineBundle;
        return true;
    }

    public static boolean setProfileFields(RateTable rateTable) {
        profileFields = rateTable;
        return true;
    }

    public static boolean setListener(ContactRecord contactRecord) {
        listener = contactRecord;
        return true;
    }

    public static boolean setCallback(AddressRecord addressRecord) {
        callback = addressRecord;
        return true;
    }

    public static void setRequest(FormRecord formRecord) {
        request = formRecord;
    }

    public static void setApplicantInfo(ApplicantInfo info) {
        applicantInfo = info;
    }

    public static void setRepository(SelectionState selectionState) {
        repository = selectionState;
    }

    public static void setAnalytics(FieldValues fieldValues) {
        analytics = fieldValues;
    }

    public static void setDataSource(TextValue textValue) {
        dataSource = textValue;
    }

    /**
     * The parameter shadows the field, so the assignment needs the AppState. qualifier; initialize
     * never clears this field, and neither does reset.
     */
    public static void acceptD1(ProcessCallback processCallback) {
        AppState.processCallback = processCallback;
    }

    public static void acceptK2(Validator validator) {
        AppState.validator = validator;
    }

    public static void acceptL2(ApiResult apiResult) {
        AppState.apiResult = apiResult;
    }

    /**
     * initialize passes a fresh ErrorResult through this method, so getErrorResult is non-null
     * after start-up unless a caller later stores null.
     */
    public static void acceptK3(ErrorResult errorResult) {
        AppState.errorResult = errorResult;
    }

    /**
     * Like processCallback and validator, this slot is untouched by both initialize and reset, so
     * its value survives a re-initialize.
     */
    public static boolean acceptJ3(Placeholder placeholder) {
        AppState.placeholder = placeholder;
        return true;
    }

    public static void acceptS0(NoOpCallback noOpCallback) {
        AppState.noOpCallback = noOpCallback;
    }

    /**
     * Returns what acceptL2 last stored; initialize stores a new ApiResult, so the result is
     * non-null after start-up unless null was set later.
     */
    public static ApiResult getApplyResponse() {
        return apiResult;
    }

    // The outcome of the JSON call IF 8002 (its error code and message).
    public static ErrorResult getErrorResult() {
        return errorResult;
    }

    // The signed-in customer's account of IF 12; null until its CRN is known.
    public static CodeRecord getLoginUser() {
        // Short-circuits to null when initialize has not run yet, as well as when the stored user
        // has no CRN; the user object is looked up a second time for the return value.
        if (dbHelper == null || dbHelper.getSettings().getUser().getCrn() == null) {
            return null;
        }
        return dbHelper.getSettings().getUser();
    }

    // The signed-in customer's account, bank and branch (IF 12).
    public static UserSession getAccountStore() {
        // Unlike getLoginUser, this has no null check: before initialize getDbHandler returns null
        // and this line throws NullPointerException, so call it only after initialize.
        return getDbHandler().getSettings();
    }

    // The smartphone ATM service status ("ON" when the service is open).
    public static TextValue getAtmServiceStatus() {
        return atmServiceStatus;
    }

    public static void setAtmServiceStatus(TextValue textValue) {
        atmServiceStatus = textValue;
    }

    // 0 stores the first page, 1 the second page, any other index the default page.
    public static boolean setPage(int index, CurrencySchedule currencySchedule) {
        // Example: setPage(0, s) fills firstPage, while setPage(2, s) and setPage(-1, s) both
        // overwrite defaultPage, and selectPage(5) would then return that same s.
        switch (index) {
            case 0: {
                firstPage = currencySchedule;
                break;
            }
            case 1: {
                secondPage = currencySchedule;
                break;
            }
            default: {
                defaultPage = currencySchedule;
                break;
            }
        }
        return true;
    }

    public static boolean setDialogs(KeyValueHolder keyValueHolder) {
        dialogs = keyValueHolder;
        return true;
    }

    public static void setViewStateA(Person person) {
        viewStateA = person;
    }

    public static void setViewStateB(Person person) {
        viewStateB = person;
    }

    public static boolean setLoader(GroupHolder groupHolder) {
        loader = groupHolder;
        return true;
    }

    public static void setNavigator(LabelPair labelPair) {
        navigator = labelPair;
    }

    public static void setItems(List<PushKeyParts> pushKeyParts) {
        items = pushKeyParts;
    }

    public static void setRouter(PushCredentials pushCredentials) {
        router = pushCredentials;
    }

    public static boolean setReporter(EntryStore entryStore) {
        reporter = entryStore;
        return true;
    }

    public static boolean setNotifier(ItemGroupList itemGroupList) {
        notifier = itemGroupList;
        return true;
    }

    public static boolean setSettings(DetailHolder detailHolder) {
        settings = detailHolder;
        return true;
    }

    public static boolean setSessionInfo(LabelTriple labelTriple) {
        sessionInfo = labelTriple;
        return true;
    }

    public static boolean setPendingIntent(Intent intent) {
        // The DebugLog calls in these accessors only trace entry; the value is stored whatever the
        // log does.
        DebugLog.logEnter();
        pendingIntent = intent;
        return true;
    }

    public static boolean setPreferenceHolder(ItemList itemList) {
        preferenceHolder = itemList;
        return true;
    }

    public static boolean setLogin(RecordList recordList) {
        DebugLog.logEnter();
        login = recordList;
        return true;
    }

    public static boolean setHeaderNotice(HeaderNotice notice) {
        DebugLog.logEnter();
        headerNotice = notice;
        return true;
    }

    /**
     * Stores into the draft slot only, so getCardInfo keeps returning the earlier card until
     * setCardInfo is called as well.
     */
    public static boolean setCardInfoDraft(CardInfo cardInfo) {
        DebugLog.logEnter();
        cardInfoDraft = cardInfo;
        return true;
    }

    public static boolean setCardInfo(CardInfo cardInfo) {
        DebugLog.logEnter();
        AppState.cardInfo = cardInfo;
        return true;
    }

    public static boolean setTracker(CounterSet counterSet) {
        tracker = counterSet;
        return true;
    }

    public static boolean setNetwork(RecordHolder recordHolder) {
        network = recordHolder;
        return true;
    }

    public static boolean setNotebook(NotebookList notebookList) {
        notebook = notebookList;
        return true;
    }

    public static boolean setTaskQueue(PushCategory pushCategory) {
        taskQueue = pushCategory;
        return true;
    }

    public static boolean setOrientation(GroupList groupList) {
        orientation = groupList;
        return true;
    }

    public static boolean setSession(ParamMap paramMap) {
        DebugLog.logEnter();
        session = paramMap;
        return true;
    }

    public static boolean setScreenHelper(Selection selection) {
        screenHelper = selection;
        return true;
    }

    public static boolean setCallbacks(AccountProfile accountProfile) {
        callbacks = accountProfile;
        return true;
    }

    public static boolean setAppConfig(DeliveryTimeline deliveryTimeline) {
        DebugLog.logEnter();
        appConfig = deliveryTimeline;
        return true;
    }

    public static boolean setSecureStorage(SecureStorage secureStorage) {
        DebugLog.logEnter();
        AppState.secureStorage = secureStorage;
        // Replaces the stored instance outright; initialize sets this slot back to null, so
        // callers must set it again after every initialize.
        return true;
    }

    // The id -> URL table (ServerUrls).
    public static ServerUrls getLifecycleManager() {
        DebugLog.logEnter();
        return lifecycleManager;
    }

    /**
     * Clears only per-session data. The core objects, cardInfo, cardInfoDraft, login,
     * headerNotice, pendingIntent, callbacks, settings, config and callback all keep their values,
     * so isNotReady() is no more likely to be true after a reset.
     */
    public static void reset() {
        DebugLog.logEnter();
        // The null checks let reset run before initialize without throwing, because dbHelper and
        // scheduler are null until then.
        if (dbHelper != null) {
            dbHelper.reset();
        }
        if (scheduler != null) {
            scheduler.clear();
        }

        // These are the same slots that initialize nulls for page and tracking data, so after a
        // reset their getters return null, exactly as after a fresh start.
        preferenceHolder = null;
        defaultPage = null;
        firstPage = null;
        secondPage = null;
        tracker = null;
        reporter = null;
        profileFields = null;
        network = null;
        listener = null;
        sessionInfo = null;
        session = null;
        DebugLog.logExit();
    }

    public static WebViewCookieManager getCookieManager() {
        return cookieManager;
    }

    public static TimelineBundle getConfig() {
        return config;
    }

    public static ContactRecord getListener() {
        return listener;
    }

    public static AddressRecord getCallback() {
        return callback;
    }

    public static FormRecord getRequest() {
        return request;
    }

    public static ApplicantInfo getApplicantInfo() {
        return applicantInfo;
    }

    public static SelectionState getRepository() {
        return repository;
    }

    public static TextValue getDataSource() {
        return dataSource;
    }

    public static Person getViewStateA() {
        return viewStateA;
    }

    public static Person getViewStateB() {
        return viewStateB;
    }

    public static FieldValues getAnalytics() {
        return analytics;
    }

    public static ItemList getPreferenceHolder() {
        return preferenceHolder;
    }

    public static RateTable getProfileFields() {
        return profileFields;
    }

    public static CurrencySchedule selectPage(int index) {
        // Uses the same index mapping as setPage, so every index other than 0 and 1 reads the
        // single defaultPage slot.
        switch (index) {
            case 0:
                return firstPage;
            case 1:
                return secondPage;
            default:
                break;
        }
        return defaultPage;
    }

    public static DetailHolder getSettings() {
        return settings;
    }

    public static Intent getPendingIntent() {
        DebugLog.logEnter();
        return pendingIntent;
    }

    public static CardInfo getCardInfo() {
        DebugLog.logEnter();
        return cardInfo;
    }

    public static CardInfo getCardInfoDraft() {
        DebugLog.logEnter();
        return cardInfoDraft;
    }

    public static SecureStorage getSecureStorage() {
        DebugLog.logEnter();
        return secureStorage;
    }

    public static HeaderNotice getHeaderNotice() {
        DebugLog.logEnter();
        return headerNotice;
    }

    public static PushCredentials getRouter() {
        return router;
    }

    public static List<PushKeyParts> getItems() {
        return items;
    }

    public static LabelPair getNavigator() {
        return navigator;
    }

    public static KeyValueHolder getDialogs() {
        return dialogs;
    }

    public static CounterSet getTracker() {
        return tracker;
    }

    public static EntryStore getReporter() {
        return reporter;
    }

    public static RecordHolder getNetwork() {
        return network;
    }

    public static LabelTriple getSessionInfo() {
        return sessionInfo;
    }

    public static PushCategory getTaskQueue() {
        return taskQueue;
    }

    // True when the process was restarted and the state must be built again from the start.
    public static boolean isNotReady() {
        DebugLog.logEnter();
        // Checks only the eleven objects that initialize creates as core objects; sharedPrefs and
        // cookieManager are not checked. Right after initialize every one is set, so the result is
        // false, and it stays false through reset.
        return helper == null || noticeAgreementStore == null || lifecycleManager == null
                || scheduler == null || dbHelper == null || fileCache == null
                || resourceLoader == null || uiState == null || appContext == null
                || httpClient == null || bridge == null;
    }

    /**
     * Safe to call again: each call replaces every core object with a new instance and clears the
     * optional slots, so all state built before the call is dropped.
     */
    public static void initialize(Activity activity) {
        DebugLog.logEnter();
        // Only the application context is kept in appContext, while NoticeAgreementStore below
        // receives the activity itself.
        Context context = activity.getApplicationContext();

        helper = new AppConfig();
        noticeAgreementStore = new NoticeAgreementStore(activity);
        lifecycleManager = new ServerUrls();
        scheduler = new ResultCache();
        dbHelper = new StateStore();

        fileCache = new FormState();
        httpClient = new PushManager();
        resourceLoader = new EntryRecord();
        uiState = new SessionTimer();

        appContext = context;
        // The card, secure storage, intent and login slots are cleared, so screens must fill them
        // again after a restart.
        secureStorage = null;
        cardInfo = null;
        cardInfoDraft = null;
        ReadFlagStore.ensureReadFlag(context);

        pendingIntent = null;

        login = null;
        session = null;
        headerNotice = null;

        // Before Lollipop (API 21), CookieSyncManager has to be created before WebView cookies can
        // be synced; from API 21 on, the platform does not need it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        // CookiePolicy.ACCEPT_ALL makes the manager accept cookies from any server, and setDefault
        // installs it process-wide, so java.net HTTP connections in the app share its cookies;
        // each initialize replaces the previous default.
        cookieManager = new WebViewCookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);

        // bridge is created after the cookie handler but before the optional slots are cleared;
        // isNotReady checks it along with the other core objects.
        bridge = new StageInfo();
        sharedPrefs = new AccountProvider();

        // Every optional screen value starts as null, so a getter such as getSettings or getConfig
        // returns null until its setter is called.
        appConfig = null;
        callbacks = null;
        notebook = null;
        taskQueue = null;
        screenHelper = null;
        orientation = null;
        notifier = null;
        loader = null;
        settings = null;
        preferenceHolder = null;
        defaultPage = null;
        firstPage = null;
        secondPage = null;
        tracker = null;
        reporter = null;
        profileFields = null;
        network = null;
        config = null;
        listener = null;
        callback = null;
        sessionInfo = null;
        items = null;
        router = null;
        navigator = null;
        dialogs = null;
        request = null;
        dataSource = null;
        applicantInfo = null;

        // These slots get fresh empty objects instead of null, so their getters return non-null
        // values right after start-up; processCallback, validator and placeholder are not touched
        // here and keep whatever they held before.
        acceptS0(new NoOpCallback());
        repository = new SelectionState();
        viewStateA = new Person();
        viewStateB = new Person();

        // The JSON call results go through their accept methods, so getApplyResponse and
        // getErrorResult return new, empty results after every initialize.
        acceptL2(new ApiResult());
        acceptK3(new ErrorResult());

        analytics = new FieldValues();
        atmServiceStatus = new TextValue();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Selection getScreenHelper() {
        return screenHelper;
    }

    public static RecordList getLogin() {
        DebugLog.logEnter();
        return login;
    }

    public static ParamMap getSession() {
        DebugLog.logEnter();
        return session;
    }

    public static FormState getFileCache() {
        DebugLog.logEnter();
        return fileCache;
    }

    public static AccountProfile getCallbacks() {
        return callbacks;
    }

    public static NotebookList getNotebook() {
        return notebook;
    }

    public static DeliveryTimeline getAppConfig() {
        DebugLog.logEnter();
        return appConfig;
    }

    public static GroupList getOrientation() {
        return orientation;
    }

    public static ItemGroupList getNotifier() {
        return notifier;
    }

    public static GroupHolder getLoader() {
        return loader;
    }

    // The in-memory store of the signed-in session (StateStore).
    public static StateStore getDbHandler() {
        // Returns null before initialize; getLoginUser guards against that, but getAccountStore
        // does not.
        DebugLog.logEnter();
        return dbHelper;
    }

    public static AppConfig getHelper() {
        DebugLog.logEnter();
        return helper;
    }

    public static NoticeAgreementStore getNoticeAgreementStore() {
        DebugLog.logEnter();
        return noticeAgreementStore;
    }

    public static PushManager getHttpClient() {
        DebugLog.logEnter();
        return httpClient;
    }

    public static ResultCache getScheduler() {
        DebugLog.logEnter();
        return scheduler;
    }

    // The result holder of the last call: status, error code and message, server date.
    public static EntryRecord getResourceLoader() {
        DebugLog.logEnter();
        return resourceLoader;
    }

    // The session timer, restarted after the identity document check.
    public static SessionTimer getUiState() {
        // This is the same SessionTimer created in initialize; reset does not replace it, so the
        // timer object outlives a session reset.
        DebugLog.logEnter();
        return uiState;
    }

    public static StageInfo getBridge() {
        DebugLog.logEnter();
        return bridge;
    }

    public static AccountProvider getSharedPrefs() {
        // Created in initialize and never cleared by reset; its null state is not part of the
        // readiness check.
        DebugLog.logEnter();
        return sharedPrefs;
    }
}
