// Stand-in for the bank's back end (not available): an HTTP server on 127.0.0.1 that keeps a small bank in memory and answers every IF of the app in the wire format its parsers read.
package jp.co.norrevia.jibunmain.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.auth.codec.util.ByteCodec;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

import jp.co.norrevia.jibunmain.model.ServerUrls;
import jp.co.norrevia.jibunmain.response.CryptoUtil;

/**
 * Routes by the path ServerUrls gives each id (<base>/u/<id>, <base>/soap/<id>), plus the payment
 * forms under <base>/tr/ that IF 501 hands out. Replies of ServerRequestTask (F-A) and of the push
 * server (F-B) are signed with the app's own CryptoUtil, so the server runs in the app's JVM.
 */
public class StandInBankServer {

    static final Charset SJIS = Charset.forName("Shift_JIS");
    static final Charset UTF8 = Charset.forName("UTF-8");

    /** One request as the server saw it: the IF and the request's values. */
    public static class Received {
        public final int ifId;
        public final Map<String, String> values;

        Received(int ifId, Map<String, String> values) {
            this.ifId = ifId;
            this.values = values;
        }
    }

    /** The bank's state. Fields are public so that tests and the start example can set it up. */
    public static class Bank {
        // start-up (IF 2)
        public String serviceStatus = "ON";
        public String atmServiceStatus = "ON";
        public final Map<String, String[]> atmCompanies = new LinkedHashMap<>();      // QR prefix -> {company code, help page}
        public int maxSdkVersion = 35;
        public int minVersionCode = 0;
        public String environment = "1";
        public final Map<String, String[]> nonTargetDevices = new LinkedHashMap<>();   // model -> {os versions, url}
        public final Map<String, String[]> notices = new LinkedHashMap<>();            // id -> {message, url}
        public final Map<String, String[]> currencies = new LinkedHashMap<>();         // code -> {name, unit}
        public String featureFlag = "ON";
        public String minChargeAmount = "1000";
        public final Map<String, String> apps = new LinkedHashMap<>();   // package -> class of the apps handed over to (the Edy app)
        // customer
        public String crn = "1234567890";
        public String ibPassword = "pass1234";
        public String birthDate = "19800401";
        public String loginPin = "1234";
        public String accountPin = "5678";
        public String deviceKey = null;
        public int wrongPinCount = 0;
        public int wrongPinLimit = 3;                   // the bank ends the registration at this count, the app's own count
        public String customerName = "ジブン\u3000タロウ";
        public String gender = "1";
        public String bankNo = "0039";
        public String branchNo = "101";
        public String branchName = "本店営業部";
        public String accountNo = "1234567";
        public long yenBalance = 1234567;
        public final Map<String, Long> fxBalances = new LinkedHashMap<>();
        public final Map<String, String> fxAverageRates = new LinkedHashMap<>();   // currency -> the average rate its balance was bought at
        // the asset simulator's groups (IF 801-805), one file per filter term: {JPY_Deposit, JPY_FixedDeposit, Foreign_Deposit,
        // Foreign_FixedDeposit, InvestmentTrust_Stock_Bonds, Other, PercentageOfTotal}
        public final Map<String, String[]> assetGroups = new LinkedHashMap<>();
        public final List<String[]> statements = new ArrayList<>();   // {yyyyMMddHHmmss, ref, C|D, amount, description}
        public final List<String[]> atms = new ArrayList<>();         // {latitude, longitude, kind, bank, name, address, place, hours, updated}
        public final Map<String, Long> payments = new LinkedHashMap<>();   // payment form request id -> amount confirmed
        public String atmLock = "0";
        public String pcLock = "0";
        public String sessionId = null;
        public int sessionCounter = 0;
        // transaction signing (IF 1101-1601)
        public boolean tokenActivated = false;
        public String activationPassword = "2468";    // the password mailed for the soft token's activation
        public String tokenSecret = "3132333435363738393031323334353637383930";   // the token secret (hex) handed over at activation
        public long otpCounter = 0;                     // the last counter of a one-time password accepted
        public String[] pendingTransfer = {"ニホン\u3000ハナコ", "みらい銀行", "新宿支店", "普通", "7654321", "30000", "ジブン\u3000タロウ", "家賃"};
        public String transferStatus = "PENDING";   // PENDING, APPROVED, CANCELLED
        // information
        public final Map<String, String[]> rates = new LinkedHashMap<>();    // pair -> {bid, ask}
        public final List<String[]> news = new ArrayList<>();                // {yyyyMMddHHmm, text, url, category, content}
        public final List<String[]> indicators = new ArrayList<>();          // {yyyyMMddHHmm, weekday, importance, period, country (the currency's code: 02 USD, 03 EUR), text, forecast, result, unit}
        public final List<String[]> timeline = new ArrayList<>();            // {yyyyMMddHHmmss, camp_cd, text, url, ntc_id, policy_seq}
        public final List<String[]> contents = new ArrayList<>();            // {contents_id, title, explanation, url, provider, camp_cd, policy_seq, mark, banner url}
        public final List<String> notebook = new ArrayList<>();              // contents_id of the contents in the notebook (IF 1821, 1831)
        public final List<String[]> columns = new ArrayList<>();             // {label, description} (IF 1811)
        public final List<String[]> howtos = new ArrayList<>();              // {label, description} (IF 1811)
        public String headerNotice = "メンテナンスのお知らせ";
        public final List<String[]> offers = new ArrayList<>();              // {text, url, C|D|"", money, keyword, yyyyMMdd from, yyyyMMdd to}
        // push
        public String pushUid = null;
        public String pushDeviceToken = null;
        public String campaignFlag = "1";
        public String rateFlag = "1";
        public final List<String[]> pushNotices = new ArrayList<>();       // {id, msg, url, yyyyMMddHHmmss, type}
        public final List<String[]> rateAlerts = new ArrayList<>();        // {id, currency, rate, tts|ttb, over|under, yyyyMMddHHmmss, expired 0|1}
        public final Map<String, String> aiSettings = new LinkedHashMap<>(); // currency -> 0|1
        // account opening
        public String appNo = null;
        public String appStatus = "1";
        public int uploadCounter = 0;
        public String custId = null;
        public boolean idImage = false;
        public final Map<String, String> application = new LinkedHashMap<>();   // the applicant's fields as IF 1870-1872 sent them
        public String licenceName = "自分\u3000太郎";                 // the licence the OCR service reads (IF 1879), born on birthDate
        public String licenceAddress = "東京都新宿区新宿一丁目１番１号";
        public final Map<String, String[]> postcodes = new LinkedHashMap<>();   // postal code -> {prefecture, city, town}
        // e-money card (IF 1867, 6001)
        public String cardNo = "1234567812345678";
        public String idLinkStatus = "0";              // IF 1875: 0 the identity link service is open
        public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

        public Bank() {
            fxBalances.put("USD", 250000L);
            fxBalances.put("EUR", 120000L);
            fxAverageRates.put("USD", "148.50");
            fxAverageRates.put("EUR", "160.80");
            // the first sample's term as a new user has it, and two the editor makes from its defaults (age groups 40s, 60s)
            assetGroups.put("120000000", new String[]{"3120000", "1500000", "820000", "0", "1250000", "310000", "12.4"});
            assetGroups.put("132125212", new String[]{"4850000", "2000000", "1340000", "500000", "2600000", "420000", "8.7"});
            assetGroups.put("152125212", new String[]{"9200000", "5100000", "2750000", "1200000", "6800000", "950000", "3.1"});
            // the statement of the last weeks
            SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
            long today = System.currentTimeMillis();
            statements.add(new String[]{day.format(new Date(today - 13 * 86400000L)) + "093000", "0001", "C", "250000", "キュウヨ"});
            statements.add(new String[]{day.format(new Date(today - 9 * 86400000L)) + "120000", "0002", "D", "12000", "デンキダイ"});
            statements.add(new String[]{day.format(new Date(today - 4 * 86400000L)) + "180000", "0003", "D", "3400", "カード"});
            rates.put("USDJPY", new String[]{"150.12", "150.15"});
            rates.put("EURJPY", new String[]{"162.30", "162.36"});
            news.add(new String[]{"202612140930", "ドル円は小動き", "http://127.0.0.1/news/1", "為替", "市況"});
            indicators.add(new String[]{"202611132230", "金", "3", "10月", "02", "小売売上高", "0.3", "0.4", "%"});
            indicators.add(new String[]{"202612142230", "月", "3", "11月", "02", "小売売上高", "0.5", "", "%"});
            timeline.add(new String[]{"20261213100000", "CP001", "キャンペーン実施中", "http://127.0.0.1/camp/1", "1", "1"});
            contents.add(new String[]{"C0001", "外貨預金のご案内", "外貨預金の金利", "http://127.0.0.1/contents/1", "じぶん銀行", "CP011", "11", "4",
                    "http://127.0.0.1/contents/1.png"});
            notebook.add("C0001");
            columns.add(new String[]{"コラム", "外貨の基礎"});
            howtos.add(new String[]{"振込", "振込の方法"});
            notices.put("N001", new String[]{"利用規約を改定しました。", "http://127.0.0.1/terms"});
            offers.add(new String[]{"外貨預金キャンペーン", "http://127.0.0.1/web/offer", "C", "10000", "",
                    day.format(new Date(today - 13 * 86400000L)), day.format(new Date(today + 17 * 86400000L))});
            currencies.put("jpn", new String[]{"円", "円"});
            currencies.put("usd", new String[]{"米ドル", "ドル"});
            currencies.put("eur", new String[]{"ユーロ", "ユーロ"});
            atmCompanies.put("SVNB", new String[]{"0039", "/web/atm/seven"});
            atms.add(new String[]{"35.6812", "139.7671", "2", "セブン銀行", "東京駅丸の内北口", "東京都千代田区丸の内1-9-1", "改札外", "0:00～24:00", "2026/12/01"});
            atms.add(new String[]{"35.6795", "139.7695", "4", "イーネット", "八重洲地下街", "東京都中央区八重洲2-1", "地下1階", "7:00～23:00", "2026/12/01"});
            atms.add(new String[]{"35.6896", "139.7006", "1", "みらい銀行", "新宿支店", "東京都新宿区西新宿1-1-3", "店舗内", "8:00～21:00", "2026/12/01"});
            String[] fields = {"fldKanjiFirstname", "自分", "fldKanjiLastName", "花子", "fldKanaFirstname", "ジブン",
                    "fldKanaLastName", "ハナコ", "fldGender", "2", "fldYear", "1990", "fldMonth", "07", "fldDate", "15",
                    "fldPost1", "160", "fldPost2", "0022", "fldPerfecture", "東京都", "fldCity", "新宿区",
                    "fldBlock", "新宿一丁目２番３号", "fldMobilePh", "09087654321", "fldHomePh", "",
                    "fldMobileemail1", "hanako@example.jp", "fldPCEmail1", ""};
            for (int i = 0; i < fields.length; i += 2) {
                application.put(fields[i], fields[i + 1]);
            }
            pushNotices.add(new String[]{"P0001", "金利キャンペーン", "http://127.0.0.1/p/1", "20261212090000", "camp"});
            rateAlerts.add(new String[]{"R0001", "USD", "151.00", "tts", "over", "20261210120000", "0"});
            aiSettings.put("USD", "1");
            aiSettings.put("EUR", "0");
            apps.put("jp.example.edy", "jp.example.edy.ChargeActivity");
            postcodes.put("1600022", new String[]{"東京都", "新宿区", "新宿"});
            postcodes.put("1000005", new String[]{"東京都", "千代田区", "丸の内"});
            postcodes.put("5300001", new String[]{"大阪府", "大阪市北区", "梅田"});
        }
    }

    private final HttpServer server;
    private final Bank bank;

    private StandInBankServer(Bank bank, int port) throws IOException {
        this.bank = bank;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.server.createContext("/", this::handle);
    }

    /**
     * Starts the server on the port of ServerUrls' base-URL setting when it is set, else on a free
     * port, and writes the setting so that ServerUrls (made by AppState.initialize) names this
     * server.
     */
    public static StandInBankServer start() throws IOException {
        String configured = System.getProperty(ServerUrls.BASE_URL_PROPERTY);
        int port = 0;
        if (configured != null && !configured.isEmpty()) {
            port = java.net.URI.create(configured).getPort();
        }
        StandInBankServer s = new StandInBankServer(new Bank(), port);
        s.server.start();
        System.setProperty(ServerUrls.BASE_URL_PROPERTY, "http://127.0.0.1:" + s.server.getAddress().getPort());
        return s;
    }

    public Bank getBank() {
        return bank;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    // ---- routing

    private static final Pattern ID_PATH = Pattern.compile("/(u|soap)/(\\d+)(.*)");

    private void handle(HttpExchange ex) throws IOException {
        try {
            synchronized (bank) {
                dispatch(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e), UTF8);
        }
    }

    private void dispatch(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        Matcher m = ID_PATH.matcher(path);
        String query = ex.getRequestURI().getRawQuery();
        int id = m.matches() ? Integer.parseInt(m.group(2)) : -1;
        if (query != null && query.contains("accesskey=")) {
            handlePastRecord(ex, path);
        } else if (path.startsWith("/tr/")) {
            handlePayment(ex, 1010, body);
        } else if (id < 0) {
            reply(ex, 404, "text/plain", "not found", UTF8);
        } else if ("soap".equals(m.group(1))) {
            handleSoap(ex, id, new String(body, UTF8));
        } else if (m.group(3).endsWith(".csv")) {
            handleCsv(ex, m.group(3));
        } else if ((id == 145 || id / 10 == 145) && m.group(3).endsWith(".xml")) {
            // IF 801-805: <url of 145> + "t/e/r/m/0/1/term01.xml"; a leading digit of the term joins the id
            handleAssetSummary(ex, m.group(3));
        } else if (SIGNED_IF.containsKey(id)) {
            handleSigned(ex, SIGNED_IF.get(id), body);
        } else {
            switch (id) {
                case 30: handleStartup(ex); return;
                case 38: handleAtms(ex, parseQuery(query, UTF8)); return;
                case 17: handleOffers(ex); return;
                case 136: handleUrlList(ex); return;
                case 135: handleRateList(ex); return;
                case 137: handleHeaderNotice(ex); return;
                case 138: record(503, parseQuery(query, UTF8)); reply(ex, 200, "text/plain", "", UTF8); return;
                case 63: case 64: case 65: case 66: case 67: handlePayment(ex, id == 67 ? 1010 : id + 948, body); return;   // IF 1011-1014, 1010
                case 87: case 88: case 89: case 90: handlePush(ex, 2000 + id - 87, body); return;
                case 183: case 184: handleSearch(ex, id == 183 ? 4000 : 4001, body); return;
                case 185: handleRatePrediction(ex); return;
                case 197: handleCard(ex, body); return;
                case 208: case 209: handleCommTask(ex, id == 208 ? 1875 : 1876, body); return;
                case 225: case 226: handleKycImage(ex, id == 225 ? 1877 : 1878, body); return;
                case 246: handleKycResult(ex); return;
                case 247: case 248: handleAdditionalIdentity(ex, id == 247 ? 8001 : 8002, body); return;
                default:
                    reply(ex, 404, "text/plain", "no IF at id " + id, UTF8);
            }
        }
    }

    private static final Map<Integer, Integer> SIGNED_IF = new HashMap<>();
    static {
        int[][] pairs = {{20, 11}, {21, 12}, {22, 13}, {23, 14}, {24, 15}, {25, 16}, {26, 17}, {27, 18}, {84, 19},
                {103, 1101}, {104, 1201}, {105, 1301}, {106, 1401}, {107, 1501}, {108, 1601}, {148, 1701},
                {160, 1801}, {161, 1811}, {162, 1821}, {163, 1831}, {165, 1841}, {166, 1851}, {172, 1861},
                {173, 1862}, {174, 1863}, {175, 1864}, {176, 1865}, {177, 1866}, {194, 1867}, {195, 1868},
                {201, 1869}, {202, 1870}, {203, 1871}, {204, 1872}, {205, 1873}, {206, 1874}};
        for (int[] p : pairs) {
            SIGNED_IF.put(p[0], p[1]);
        }
    }

    // ---- F-A: signed XML

    /** The IFs that need the session IF 12 opened (its cookie). */
    static final List<Integer> SIGNED_IN = java.util.Arrays.asList(14, 15, 16, 1501, 1601, 1841, 1851);

    private void handleSigned(HttpExchange ex, int ifId, byte[] body) throws Exception {
        Map<String, String> req;
        String param1;
        String signed;
        String param3;
        if (ifId == 1873) {
            // signed over param1 and the APP_NO
            req = parseMultipart(body);
            param1 = req.get("param1");
            signed = req.get("APP_NO");
            param3 = req.get("param3");
        } else {
            Map<String, String> form = parseQuery(new String(body, SJIS), SJIS);
            req = leaves(form.getOrDefault("param2", ""));
            param1 = form.get("param1");
            signed = form.get("param2");
            param3 = form.get("param3");
        }
        record(ifId, req);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        String xml;
        if (param3 == null || !param3.equals(CryptoUtil.digest2(param1 + "!" + signed + "!" + CryptoUtil.decryptSecretC(), 1))) {
            xml = error("S0001", "不正な要求です。");
        } else if (SIGNED_IN.contains(ifId) && (bank.sessionId == null || cookie == null
                || !cookie.contains("JSESSIONID=" + bank.sessionId))) {
            xml = error("S0002", "ログインしてください。");
        } else {
            xml = signedXml(ifId, req);
        }
        String session = bank.sessionId != null ? bank.sessionId : "";
        if (ifId == 12 && !session.isEmpty()) {
            ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
        }
        signedReply(ex, xml, CryptoUtil.decryptSecretC());
    }

    /** param1 of the reply is the server's date and time, which the app keeps as the server date; param3 signs it. */
    private static void signedReply(HttpExchange ex, String xml, String secret) throws IOException {
        String now = now();
        String text = "param1=" + now + "\r\nparam2=" + xml + "\r\nparam3=" + CryptoUtil.digest2(now + "!" + xml + "!" + secret, 1) + "\r\n";
        reply(ex, 200, "text/plain; charset=Shift_JIS", text, SJIS);
    }

    static String header(String code, String ext, String msg) {
        return "<Response>" + els("ResponseCode,ExtendedResponseCode,ExtendedResponseMessage", code, ext, esc(msg));
    }

    static String ok(Object body) {
        return header("0", "", "") + body + "</Response>";
    }

    static String error(String ext, String msg) {
        return header("1", ext, msg) + "</Response>";
    }

    private String signedXml(int ifId, Map<String, String> req) {
        String now = now();
        switch (ifId) {
            case 11: {   // device registration: the PIN is the new one the user chose for the app
                String dob = req.getOrDefault("DOB", "");
                String pin = req.getOrDefault("PIN", "");
                if (!bank.crn.equals(req.get("CRN")) || !bank.ibPassword.equals(req.get("IBPassword"))
                        || !bank.birthDate.equals(dob) || !pin.matches("[0-9]{4}")
                        || !bank.accountPin.equals(req.get("AccountPIN"))) {
                    return error("S0111", "ご入力内容に誤りがあります。");
                }
                bank.loginPin = pin;
                bank.wrongPinCount = 0;
                bank.deviceKey = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8) + "KEY" + String.format("%05d", bank.sessionCounter);
                bank.deviceKey = (bank.deviceKey + "0000000000000000").substring(0, 16);
                return ok(els("Key", bank.deviceKey));
            }
            case 12: {   // login
                if (bank.deviceKey == null || !bank.deviceKey.equals(req.get("Key"))) {
                    return error("S0211", "この端末は登録されていません。");
                }
                if (!bank.loginPin.equals(req.get("PIN"))) {
                    bank.wrongPinCount++;
                    if (bank.wrongPinCount < bank.wrongPinLimit) {
                        return error("16002", "暗証番号が正しくありません。");
                    }
                    // at the bank's limit the registration of this device ends
                    bank.deviceKey = null;
                    return error("16003", "暗証番号が規定回数以上誤っているため、ご利用を停止しました。");
                }
                bank.wrongPinCount = 0;
                String session = bank.sessionId = String.format("SID%08d", ++bank.sessionCounter);
                return ok(accounts(now) + els("LastUseDate,SessionId,CRN,proc_datetime,camp_cd,contents_id,policy_seq,title,ntc_txt,"
                        + "dtl_spec_mhtd,dtl_page_url", now, session, bank.crn, now, "", "", 1, "お知らせ", "ようこそ", 0, ""));
            }
            case 13:     // logout
                bank.sessionId = null;
                return ok("");
            case 14:     // balances
                return ok(accounts(now));
            case 15: {   // statement, the rows within the term (FromDate, ToDate: yyyyMMdd) when one is given, newest first
                String from = req.getOrDefault("FromDate", "");
                String to = req.getOrDefault("ToDate", "");
                StringBuilder rows = new StringBuilder();
                int count = 0;
                List<String[]> newestFirst = new ArrayList<>(bank.statements);
                newestFirst.sort((a, b) -> b[0].compareTo(a[0]));
                for (String[] s : newestFirst) {
                    String day = s[0].substring(0, 8);
                    if (outside(day, from, to)) {
                        continue;
                    }
                    count++;
                    rows.append(els("Row", els("TxnDateTime,Reftxnno,CreditDebit,Amount,Description", s[0], s[1], s[2], s[3], esc(s[4]))));
                }
                return ok(els("SearchResultCnt,NoOfRecords,Statement", count, count, rows));
            }
            case 16: {   // lock change: Type 1 the ATM lock, 0 the PC lock; Detail 1 set, 2 remove, 3 lock, 4 unlock
                String type = req.getOrDefault("Type", "0");
                String detail = req.getOrDefault("Detail", "1");
                if ("1".equals(type) && ("2".equals(detail) || "4".equals(detail)) && !bank.ibPassword.equals(req.get("IBPassword"))) {
                    return error("S1021", "パスワードが正しくありません。");   // the code the app lets the user retry on
                }
                String before = "1".equals(type) ? bank.atmLock : bank.pcLock;
                String after;
                switch (detail) {
                    case "1": after = before.isEmpty() ? "1" : null; break;
                    case "2": after = before.isEmpty() ? null : ""; break;
                    case "3": after = before.isEmpty() ? "" : "1"; break;
                    default: after = before.isEmpty() ? "" : "0";
                }
                if (after == null) {
                    return error("S1111", "ロックの設定を変更できません。");
                }
                if ("1".equals(type)) {
                    bank.atmLock = after;
                } else {
                    bank.pcLock = after;
                }
                return ok(els("Type,Detail,BeforeTxn,AfterTxn", type, detail, els("StatusDetails", before), els("StatusDetails", after)));
            }
            case 17:
                return ok(els("ATMLock,PCLock", els("StatusDetails", bank.atmLock), els("StatusDetails", bank.pcLock)));
            case 18:
                return ok(els("ReturnUrl", ServerUrls.getBaseUrl() + "/web/return"));
            case 19: {
                StringBuilder rows = new StringBuilder();
                for (Map.Entry<String, Long> e : bank.fxBalances.entrySet()) {
                    rows.append(els("Row", els("AccCcyCode,BookBalance,AvailableBalanceLcy", e.getKey(), e.getValue(), inYen(e.getKey(), e.getValue()))));
                }
                return ok(els("AccountFCYCASA,AccountFCYTD,AccountFCYSD,YenConversionDate", els("TypeText", "CH") + rows,
                        els("TypeText", "TD"), els("TypeText", "SD"), now));
            }
            case 1101: { // token activation: the key exchange opened with the activation password
                try {
                    byte[] passwordKey = app.auth.codec.util.CryptoUtil.encodeData(bank.activationPassword, true);
                    byte[] opened = app.auth.codec.util.CryptoUtil.applyCipher(false, passwordKey,
                            UtilitiesSDK.hexaToBytes(req.getOrDefault("PublicKey", "")), UtilitiesSDK.hexaToBytes(req.getOrDefault("InitialVector1", "")));
                    ECPublicKeyParameters clientKey = ByteCodec.decodePublicKey(UtilitiesSDK.bytesToHexa(java.util.Arrays.copyOf(opened, 64)));
                    byte[] counter = java.util.Arrays.copyOfRange(opened, 64, 68);
                    AsymmetricCipherKeyPair own = app.auth.codec.util.CryptoUtil.generateKeyPair();
                    byte[] key = app.auth.codec.util.CryptoUtil.deriveKey(clientKey, (ECPrivateKeyParameters) own.getPrivate());
                    byte[] iv = app.auth.codec.util.CryptoUtil.randomBytes(16);
                    String serverKey = UtilitiesSDK.bytesToHexa(app.auth.codec.util.CryptoUtil.applyCipher(true, passwordKey,
                            UtilitiesSDK.hexaToBytes(ByteCodec.encodePublicKey((ECPublicKeyParameters) own.getPublic())), iv));
                    byte[] proof = new byte[8];
                    System.arraycopy("JIBN".getBytes(UTF8), 0, proof, 0, 4);
                    System.arraycopy(counter, 0, proof, 4, 4);
                    String nonce = UtilitiesSDK.bytesToHexa(app.auth.codec.util.CryptoUtil.applyDataCipher(true, key, proof, iv));
                    String xfad = UtilitiesSDK.bytesToHexa(app.auth.codec.util.CryptoUtil.applyDataCipher(true, key, bank.tokenSecret.getBytes(UTF8), iv));
                    return ok(els("ServerDateTime,XFAD,XERC,ServerPublickey,Nonce,InitialVector2", System.currentTimeMillis() / 1000,
                            xfad, 0, serverKey, nonce, UtilitiesSDK.bytesToHexa(iv)));
                } catch (Exception e) {
                    // a request made with another activation password does not open to a key
                    return error("S1111", "アクティベーションパスワードが正しくありません。");
                }
            }
            case 1201:   // the derivation code proves the app opened the token secret
                if (!hotp(bank.tokenSecret, 0).equals(req.get("DerivationCode"))) {
                    return error("S1211", "トークンの登録に失敗しました。");
                }
                bank.tokenActivated = true;
                bank.otpCounter = 0;
                return ok("");
            case 1301:
                return ok(els("RCN2ExistenceFlag,ActivateFlag", "PENDING".equals(bank.transferStatus) ? "Y" : "N",
                        bank.tokenActivated ? "Y" : "N"));
            case 1401: {  // the transfer waiting for approval
                if (!"PENDING".equals(bank.transferStatus)) {
                    return ok(els("TXNExistenceFlag,ActivateFlag,DealType,ServerDateTime", "N", bank.tokenActivated ? "Y" : "N", "", now));
                }
                String[] t = bank.pendingTransfer;
                return ok(els("TXNExistenceFlag,ActivateFlag,DealType", "Y", bank.tokenActivated ? "Y" : "N", 1) + "<Transfer>"
                        + els("SystemDate,ValueDate,BeneName,BeneBnkLKanji,BeneBrnLKanji,BeneAcctDesc,BeneAcct,TransferAmt,Remitter,TransferDesc",
                        now, now.substring(0, 8), esc(t[0]), esc(t[1]), esc(t[2]), esc(t[3]), t[4], t[5], esc(t[6]), esc(t[7]))
                        + "</Transfer>" + els("ServerDateTime", now));
            }
            case 1501: { // approve with the one-time password
                String otp = req.get("OTP");
                if (!"PENDING".equals(bank.transferStatus)) {
                    return error("S1511", "承認待ちのお取引はありません。");
                }
                long accepted = -1;
                for (long c = bank.otpCounter + 1; bank.tokenActivated && otp != null && c <= bank.otpCounter + 10; c++) {
                    if (hotp(bank.tokenSecret, c).equals(otp)) {
                        accepted = c;
                        break;
                    }
                }
                if (accepted < 0) {
                    return error("S1521", "ワンタイムパスワードが正しくありません。");
                }
                bank.otpCounter = accepted;
                long amount = Long.parseLong(bank.pendingTransfer[5]);
                bank.yenBalance -= amount;
                bank.statements.add(new String[]{now, String.format("%04d", bank.statements.size() + 1), "D",
                        String.valueOf(amount), "フリコミ " + bank.pendingTransfer[0]});
                bank.transferStatus = "APPROVED";
                return ok("");
            }
            case 1601:
                if (!"PENDING".equals(bank.transferStatus)) {
                    return error("S1611", "承認待ちのお取引はありません。");
                }
                bank.transferStatus = "CANCELLED";
                return ok("");
            case 1701:
                return ok(els("CurrentStage,JudgementBaseFromDate,JudgementBaseToDate,StageApplicationStartDate,StageApplicationEndDate,"
                        + "StageUpStatus,ATMTotalFreeDebitCount,ATMRemFreeDebitCount,ATMTotalFreeJPDebitCount,ATMRemFreeJPDebitCount,"
                        + "ATMTotalFreeCreditCount,ATMRemFreeCreditCount,FurikomiTotalFreeCount,FurikomiRemFreeCount,JudgementResult,IsWelcomeUser,"
                        + "WelcomePeriod,IsLoginToAppli,IsJudgementMetOnAge,IsFixedAmountAutoCredit,IsTotoConditionMet,IsSalFurikomi,"
                        + "IsSettlementNorreVia,IsDirectDebit,IsFCYDeposit,IsStructuredDeposit,IsCardLoan,IsHomeLoan,IsFX,IsBuffer1Met,IsBuffer2Met,"
                        + "IsBuffer3Met,IsBuffer4Met,IsBuffer5Met,DOB,Gender", "02", 20261101, 20261130, 20261201, 20261231, "01", 5, 3, 5, 4, 2, 2, 3,
                        "APPROVED".equals(bank.transferStatus) ? 2 : 3, 1, 0, "", 1, 1, 0, 0, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                        bank.birthDate, bank.gender));
            case 1801: {   // the entries from StartDate to EndDate (yyyyMMdd, either open); an open start is answered
                           // with the start of the range returned, its oldest entry's day (the end when none)
                String from = req.getOrDefault("StartDate", "");
                String to = req.getOrDefault("EndDate", "");
                String start = from.isEmpty() ? (to.isEmpty() ? now.substring(0, 8) : to) : from;
                StringBuilder list = new StringBuilder();
                for (String[] t : bank.timeline) {
                    String day = t[0].substring(0, 8);
                    if (outside(day, from, to)) {
                        continue;
                    }
                    if (from.isEmpty() && day.compareTo(start) < 0) {
                        start = day;
                    }
                    list.append(els("timeline_list", els("base_dt,camp_cd,ntc_id,policy_seq,ntc_txt,icon_url,dtl_type,dtl_txt,dtl_page_url",
                            t[0], t[1], t[4], t[5], esc(t[2]), "", 1, "詳細", esc(t[3]))));
                }
                return ok(els("proc_datetime,disp_base_dt,disp_start_date,disp_end_date", now, now.substring(0, 8), esc(start),
                        safe(req.get("EndDate"), now.substring(0, 8))) + list);
            }
            case 1811: {
                StringBuilder s = new StringBuilder("<ScreenId>In0100</ScreenId><Suggest><Title>おすすめ</Title>");
                for (String[] c : bank.contents) {   // keyed by policy_seq (ProductId) as the notebook is; Flag 1 in the notebook, 2 not
                    s.append(els("Row", els("ProductId,Title,StartDate,Description,Amount,Rate,Url,ImageUrl,Flag", c[6], c[5], c[0], esc(c[1]),
                            esc(c[2]), esc(c[4]), esc(c[3]), esc(c[8]), bank.notebook.contains(c[0]) ? 1 : 2)));
                }
                s.append("</Suggest><Camp>");
                for (String[] t : bank.timeline) {
                    s.append(els("Row", els("Key,Title,Url", t[1], esc(t[2]), esc(t[3]))));
                }
                s.append("</Camp><Column>");
                for (String[] c : bank.columns) {
                    s.append(els("Row", els("Label,Description", esc(c[0]), esc(c[1]))));
                }
                s.append("</Column><Howto>");
                for (String[] h : bank.howtos) {   // the category in Label and Body (the chip), the text in Description
                    s.append(els("Row", els("Label,Body,Description", esc(h[0]), esc(h[0]), esc(h[1]))));
                }
                s.append("</Howto><Labels><Label><Type>2</Type><Name>C0001</Name><Text>外貨</Text></Label></Labels>");
                return ok(s);
            }
            case 1821: {
                StringBuilder s = new StringBuilder(els("proc_datetime", now));
                for (String[] c : bank.contents) {
                    if (!bank.notebook.contains(c[0])) {
                        continue;
                    }
                    s.append(els("contents_info", els("camp_type,camp_cd,contents_id,policy_seq,product_service,contents_title,expl,prvdr,"
                            + "mark,bnnr_img_url,dtl_page_url,term_div,contents_type", 1, c[5], c[0], c[6], 1, esc(c[1]), esc(c[2]), esc(c[4]), c[7],
                            esc(c[8]), esc(c[3]), 1, 1)));
                }
                return ok(s);
            }
            case 1831: {   // RgstType 1 puts the content (ContentsId) in the notebook, 2 takes it out
                String id = req.getOrDefault("ContentsId", "");
                boolean known = false;
                for (String[] c : bank.contents) {
                    known |= c[0].equals(id);
                }
                if (!known) {
                    return error("S9999", "コンテンツが見つかりません。");
                }
                bank.notebook.remove(id);
                if (!"2".equals(req.get("RgstType"))) {
                    bank.notebook.add(id);
                }
                return ok(els("proc_datetime,camp_cd,contents_id,policy_seq", now, safe(req.get("CampCd"), ""), esc(id),
                        safe(req.get("PolicySeq"), "")));
            }
            case 1841:   // smartphone ATM: D withdraws the Amount, C deposits at the ATM
            case 1851: {
                String kind = req.getOrDefault("CreditDebit", "");
                String amount = req.getOrDefault("Amount", "");
                if (!"C".equals(kind) && !("D".equals(kind) && amount.matches("[0-9]{1,9}"))) {
                    return error("S9999", "お取引内容に誤りがあります。");
                }
                if ("D".equals(kind) && Long.parseLong(amount) > bank.yenBalance) {
                    return error("S9999", "残高が不足しています。");
                }
                if (ifId == 1841) {
                    return ok("");
                }
                String qr = req.getOrDefault("ATMQRInfo", "");
                String[] company = qr.length() == 23 ? bank.atmCompanies.get(qr.substring(0, 4)) : null;
                if (company == null) {
                    return error("S9999", "このATMはご利用いただけません。");
                }
                if (amount.matches("[0-9]{1,9}")) {
                    long value = Long.parseLong(amount);
                    bank.yenBalance += "D".equals(kind) ? -value : value;
                    bank.statements.add(new String[]{now, String.format("%04d", bank.statements.size() + 1), kind,
                            amount, "スマホATM " + qr.substring(0, 4)});
                }
                return ok(els("CompanyCode", company[0]));
            }
            case 1861:
                return ok(els("proc_datetime", now) + "<deposit_bal_info>" + els("standard_ym,yen_ordnry_depo_bal,yen_time_depo_bal,"
                        + "yen_strctrd_depo_bal,frgn_ccy_ordnry_depo_bal,frgn_ccy_time_depo_bal,frgn_ccy_strctrd_depo_bal", now.substring(0, 6),
                        bank.yenBalance, 0, 0, fxYen(), 0, 0) + "</deposit_bal_info>");
            case 1862: {
                long in = 0, out = 0;
                for (String[] s : bank.statements) {
                    if ("C".equals(s[2])) in += Long.parseLong(s[3]); else out += Long.parseLong(s[3]);
                }
                return ok(els("proc_datetime", now) + "<depo_wdrw_info>" + els("standard_ym,depo,depo_trnsfr,wdrw,wdrw_trnsfr,earn_expd",
                        now.substring(0, 6), in, 0, out, 0, in - out) + "</depo_wdrw_info>");
            }
            case 1863:
            case 1864:
            case 1865:
            case 1866:
                return fxXml(ifId, now);
            case 1867:
                return ok(els("proc_datetime,service_status,romaji_name_cust_first_last,fpan_four_degit,expiration_date", now, 10,
                        "TARO JIBUN", bank.cardNo.substring(12), 203012));
            case 1868:
                return ok(els("proc_datetime,login_key,name,phone_number,country_code,postal_code,administrative_area,locality,address1,"
                        + "address2", now, loginKey(), esc(bank.customerName), "09012345678", "JP", 1600022, "東京都", "新宿区", "新宿1-1-1", " "));
            case 1869: {
                String[] address = bank.postcodes.get(req.getOrDefault("fldZipCode", ""));
                if (address == null) {
                    return header("0", "", "郵便番号に該当する住所がありません。") + "<address_list></address_list></Response>";
                }
                return ok(els("address_list", els("fldPerfecture,fldCity,fldBlock", esc(address[0]), esc(address[1]), esc(address[2]))));
            }
            case 1870:   // the applicant's fields: the bank keeps them as the application
                bank.application.putAll(req);
                return ok("");
            case 1871:
                if (req.get("fldPin1") == null || !req.get("fldPin1").equals(req.get("fldPin2"))) {
                    return error("S2011", "暗証番号が一致しません。");
                }
                bank.application.putAll(req);
                return ok(els("fldBranchName,fldBranchCode", esc(bank.branchName), bank.branchNo));
            case 1872:
                bank.application.putAll(req);
                bank.appNo = String.format("%09d", 100000000 + bank.received.size());
                bank.custId = String.format("%010d", 2000000000L + bank.received.size());
                bank.appStatus = "1";
                bank.uploadCounter = 0;
                bank.idImage = false;
                return ok(els("APP_NO,CustId", bank.appNo, bank.custId));
            case 1873:
                if (bank.appNo == null || !bank.appNo.equals(req.get("APP_NO"))) {
                    return error("S2111", "お申込みが見つかりません。");
                }
                bank.idImage = true;
                bank.uploadCounter++;
                bank.appStatus = "2";
                return ok(els("uploadcounter", String.format("%03d", bank.uploadCounter)));
            case 1874:
                if (bank.appNo == null || !bank.appNo.equals(req.get("APP_NO"))) {
                    return error("S2411", "お申込みが見つかりません。");
                }
                return ok(els("retcd,CRN", bank.appStatus, "4".equals(bank.appStatus) ? bank.custId : ""));
            default:
                return ok("");
        }
    }

    private String fxXml(int ifId, String now) {
        StringBuilder s = new StringBuilder();
        String ym = now.substring(0, 6);
        String outer = ifId == 1863 ? "frgnCcy_prftLs_info" : ifId == 1864 ? "frgnCcy_trans_info" : ifId == 1865 ? "frgnCcy_bal_info" : "frgnccy_depo_bal";
        long profits = 0;
        for (Map.Entry<String, Long> e : bank.fxBalances.entrySet()) {
            // the app names each currency by its pair with the yen; the balance's profit is taken against
            // the average rate it was bought at
            String pair = e.getKey() + "JPY";
            String average = bank.fxAverageRates.getOrDefault(e.getKey(), "0");
            long yen = inYen(e.getKey(), e.getValue());
            long profit = yen - Math.round(e.getValue() * Double.parseDouble(average));
            profits += profit;
            s.append(els("currency_info", els("currency_code", pair) + (
                    ifId == 1863 ? els("prftLs_info", els("standard_ym,frgnCcy_smry_prftLs,frgnCcy_ave_depo_rate", ym, profit, average))
                    : ifId == 1864 ? els("trans_info", els("standard_ym,depo_amt_yen,rfd_amt_yen", ym, e.getValue(), 0))
                    : ifId == 1865 ? els("bal_info", els("standard_ym,frgnCcy_bal", ym, e.getValue()))
                    : els("depo_bal,yen_exch_bal,estm_smry_prftls,ave_depo_rate", e.getValue(), yen, profit, average))));
        }
        if (ifId == 1866) {   // the All summary: every FX deposit in yen and their summed profit
            s.insert(0, els("currency_info", els("currency_code,depo_bal,yen_exch_bal,estm_smry_prftls,ave_depo_rate", "ALL", "", fxYen(), profits, "")));
        }
        return ok(els("proc_datetime", now) + els(outer, s));
    }

    /** An FX balance valued in yen at the bank's buying rate (bid), or at its average rate where the bank quotes none. */
    private long inYen(String currency, long amount) {
        String[] rate = bank.rates.get(currency + "JPY");
        return Math.round(amount * Double.parseDouble(rate != null ? rate[0] : bank.fxAverageRates.getOrDefault(currency, "0")));
    }

    /** All FX balances valued in yen. */
    private long fxYen() {
        long s = 0;
        for (Map.Entry<String, Long> e : bank.fxBalances.entrySet()) {
            s += inYen(e.getKey(), e.getValue());
        }
        return s;
    }

    /**
     * The account, its yen and FX balances (IF 12, 14): a row per product, the FX one (CH, the only FX product the bank
     * holds) carrying every FX deposit valued in yen.
     */
    private String accounts(String now) {
        String names = "ProductCode,AccCcyCode,AvailableBalanceLcy,DispText,Icon";
        long fx = fxYen();
        StringBuilder rows = new StringBuilder(els("Row", els(names, "CH", "JPY", bank.yenBalance, "円普通預金", "")));
        if (!bank.fxBalances.isEmpty()) {
            rows.append(els("Row", els(names, "CH", "FCY", fx, "外貨普通預金", "")));
        }
        return els("BankNo,BranchNo,BranchName,AccountType,AccountNo,AccountName,AccountInfo,TotalAvailableBalanceLcy,YenConversionDate",
                bank.bankNo, bank.branchNo, esc(bank.branchName), 1, bank.accountNo, esc(bank.customerName), rows, bank.yenBalance + fx, now);
    }

    private String loginKey() {
        return ("LK" + bank.crn + bank.accountNo + "0000000000000000000000000").substring(0, 36);
    }

    // ---- F-D: raw XML, no envelope

    private void handleStartup(HttpExchange ex) throws IOException {
        record(2, Map.of());
        StringBuilder s = new StringBuilder("<Response>");
        s.append(els("ServiceStatus,AtmServiceStatus,MaxSdkVersion,MinVersionCode,Environment,ServerDateTime,FeatureFlag,EdyEnabled,"
                + "MinChargeAmount,Address,AtmsText", bank.serviceStatus, bank.atmServiceStatus, bank.maxSdkVersion, bank.minVersionCode,
                bank.environment, now(), bank.featureFlag, "ON", bank.minChargeAmount, esc(bank.branchName), "セブン銀行ATM"));
        for (Map.Entry<String, String> a : bank.apps.entrySet()) {
            s.append(els("App", els("Package,Class", a.getKey(), a.getValue())));
        }
        for (Map.Entry<String, String[]> c : bank.currencies.entrySet()) {
            s.append(els("Currency", els("CURRENCY_CD,CURRENCY_NM,CURRENCY_UT", c.getKey(), esc(c.getValue()[0]), esc(c.getValue()[1]))));
        }
        for (Map.Entry<String, String[]> a : bank.atmCompanies.entrySet()) {
            s.append(els("AtmLabel", els("Title,Subtitle,Link", esc(a.getKey()), a.getValue()[0], ServerUrls.getBaseUrl() + a.getValue()[1])));
        }
        s.append("<IncludeUrl>").append(ServerUrls.getBaseUrl()).append("/external/</IncludeUrl>");
        for (Map.Entry<String, String[]> d : bank.nonTargetDevices.entrySet()) {
            s.append(els("NonTargetDevice", els("Model,NonTargetOSVer,NonTargetURL", esc(d.getKey()), d.getValue()[0], esc(d.getValue()[1]))));
        }
        for (Map.Entry<String, String[]> n : bank.notices.entrySet()) {
            s.append(els("Notice", els("ID,Message,URL", esc(n.getKey()), esc(n.getValue()[0]), esc(n.getValue()[1]))));
        }
        xml(ex, SJIS, s.append("</Response>"));
    }

    /** The ATMs within distance (m) of latitude/longitude: {count, items[{latitude, longitude, kind, bank_name, ...}]}. */
    private void handleAtms(HttpExchange ex, Map<String, String> query) throws Exception {
        record(38, query);
        double lat = Double.parseDouble(query.get("latitude"));
        double lng = Double.parseDouble(query.get("longitude"));
        double distance = Double.parseDouble(query.get("distance"));
        String[] keys = {"latitude", "longitude", "kind", "bank_name", "name", "address_line", "atm_setting_place_information",
                "atm_business_hours", "update_at"};
        org.json.JSONArray items = new org.json.JSONArray();
        for (String[] atm : bank.atms) {
            double dLat = Math.toRadians(Double.parseDouble(atm[0]) - lat);
            double dLng = Math.toRadians(Double.parseDouble(atm[1]) - lng) * Math.cos(Math.toRadians(lat));
            if (6371000 * Math.sqrt(dLat * dLat + dLng * dLng) > distance) {
                continue;
            }
            org.json.JSONObject item = new org.json.JSONObject();
            for (int i = 0; i < keys.length; i++) {
                item.put(keys[i], atm[i]);
            }
            items.put(item);
        }
        // the app decodes with the platform charset: non-ASCII characters go escaped
        StringBuilder json = new StringBuilder();
        for (char c : new org.json.JSONObject().put("count", items.length()).put("items", items).toString().toCharArray()) {
            json.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        reply(ex, 200, "application/json", json, UTF8);
    }

    private void handleOffers(HttpExchange ex) throws IOException {
        record(6, Map.of());
        StringBuilder s = new StringBuilder("<Response>");
        for (String[] o : bank.offers) {   // an offer of no type goes without Type and Money: it stands beside any entry
            s.append(els("Offer", els("Text,URL", esc(o[0]), esc(o[1])) + (o[2].isEmpty() ? "" : els("Type,Money", o[2], o[3]))
                    + els("DisplayStart,DisplayEnd,DisplayControlWord", o[5], o[6], esc(o[4]))));
        }
        xml(ex, UTF8, s.append("</Response>"));
    }

    static final String[] TR_NAMES = {"TR0100", "TR0300", "TR0400", "TR0500", "TR0700", "TR0800", "TR0900", "TR1000", "TR1100",
            "TR1200", "TR1300", "TR1400", "TR1500", "TR1600", "TR1700", "TR1800", "TR1900_01", "TR1900_02", "TR2000", "MP0400",
            "AO1110_01", "AO1110_02"};

    private void handleUrlList(HttpExchange ex) throws IOException {
        record(501, Map.of());
        StringBuilder s = new StringBuilder();
        for (String name : TR_NAMES) {
            s.append(els(name + "_URL", ServerUrls.getBaseUrl() + "/tr/" + name));
        }
        xml(ex, SJIS, els("Response", s));
    }

    private void handleRateList(HttpExchange ex) throws IOException {
        record(500, Map.of());
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        StringBuilder s = new StringBuilder("<rate_result><status>0</status><code>0</code>");
        for (Map.Entry<String, String[]> r : bank.rates.entrySet()) {
            s.append(els("rate", els("currency_pair,bid,ask,creation_time", r.getKey(), r.getValue()[0], r.getValue()[1], time)));
        }
        xml(ex, SJIS, s.append("</rate_result>"));
    }

    private void handleHeaderNotice(HttpExchange ex) throws IOException {
        record(502, Map.of());
        xml(ex, SJIS, els("Response", els("HeaderNotice", els("Text,URL", esc(bank.headerNotice), ServerUrls.getBaseUrl() + "/web/notice"))));
    }

    /** The figures of the group of the file's term (<term>.xml); a term the bank holds nothing for is a missing file. */
    private void handleAssetSummary(HttpExchange ex, String path) throws IOException {
        String term = path.substring(path.lastIndexOf('/') + 1, path.length() - ".xml".length());
        record(801, Map.of("term", term));
        String[] group = bank.assetGroups.get(term);
        if (group == null) {
            reply(ex, 404, "text/plain", "not found", UTF8);
            return;
        }
        xml(ex, SJIS, els("Response", els("JPY_Deposit,JPY_FixedDeposit,Foreign_Deposit,"
                + "Foreign_FixedDeposit,InvestmentTrust_Stock_Bonds,Other,PercentageOfTotal", (Object[]) group)));
    }

    // ---- F-B: push server

    private void handlePush(HttpExchange ex, int ifId, byte[] body) throws Exception {
        Map<String, String> req = leaves(parseQuery(new String(body, SJIS), SJIS).getOrDefault("param2", ""));
        record(ifId, req);
        String specific;
        String result = "<cd>ok</cd><err_cd></err_cd><err_msg></err_msg>";
        switch (ifId) {
            case 2000: {
                String token = first(req, "PUSH_DEVICE_ID", "DEVICE_ID");
                if (token != null) {
                    bank.pushDeviceToken = token;
                }
                String flag = first(req, "PUSH_CAMPAIGN_FLAG", "CAMPAIGN_FLAG");
                if (flag != null) {
                    bank.campaignFlag = flag;
                    bank.rateFlag = flag;
                }
                if (bank.pushUid == null) {
                    bank.pushUid = "U" + bank.crn + String.format("%04d", bank.received.size());
                }
                specific = els("uid,test_device_flg,newinfo_flg,cic_atr", bank.pushUid, 0, bank.pushNotices.isEmpty() ? 0 : 1, "01");
                break;
            }
            case 2001: {
                StringBuilder s = new StringBuilder("<notify_info_list>");
                for (String[] n : bank.pushNotices) {
                    s.append(els("notify_info", els("notify_id,notify_msg,notify_url,notify_datetime,notify_type,show_flg",
                            n[0], esc(n[1]), esc(n[2]), n[3], n[4], 1)));
                }
                specific = s.append("</notify_info_list>").toString();
                break;
            }
            default: {
                // 2002 reads the settings, 2003 changes one: CATEGORY 1 campaign, 2 rate (SETTING 0|1),
                // 3 a rate alert (SETTING op,id,PAIR_I,rate,tts|ttb,over|under; op 1 add, 2 change, 3 delete),
                // 4 the AI currency setting (SETTING CUR,0|1, CUR may be ALL: every currency of the bank)
                String category = first(req, "PUSH_CATEGORY", "CATEGORY");
                String setting = first(req, "PUSH_SETTING", "SETTING");
                if (ifId == 2003 && category != null && setting != null) {
                    String[] f = setting.split(",", -1);
                    if ("2".equals(category)) {
                        bank.rateFlag = setting;
                    } else if ("1".equals(category)) {
                        bank.campaignFlag = setting;
                    } else if ("3".equals(category) && f.length == 6 && !changeRateAlert(f)) {
                        result = "<cd>err</cd><err_cd>WAFCR0001</err_cd><err_msg>" + esc("通知レートの設定に誤りがあります。") + "</err_msg>";
                    } else if ("4".equals(category) && f.length == 2) {
                        for (String cur : "ALL".equals(f[0]) ? bank.currencies.keySet() : List.of(f[0])) {
                            if (!"jpn".equalsIgnoreCase(cur)) {
                                bank.aiSettings.put(cur.toUpperCase(), f[1]);
                            }
                        }
                    }
                }
                StringBuilder sb = new StringBuilder(els("receive_flgs", els("campaign_flg,rate_flg", bank.campaignFlag, bank.rateFlag)))
                        .append("<rate_setting_list>");
                for (String[] a : bank.rateAlerts) {
                    sb.append(els("rate_setting", els("notify_rate_id,currency_id,rate,tts_ttb_flg,over_under_flg,creation_datetime,expire_flg",
                            (Object[]) a)));
                }
                sb.append("</rate_setting_list><ai_setting_list>");
                for (Map.Entry<String, String> a : bank.aiSettings.entrySet()) {
                    sb.append(els("ai_setting", els("currency_id,setting", a.getKey(), a.getValue())));
                }
                if (!bank.aiSettings.containsValue("0")) {
                    // ALL is no currency: its row tells that every currency is on
                    sb.append(els("ai_setting", els("currency_id,setting", "ALL", 1)));
                }
                specific = sb.append("</ai_setting_list>").toString();
            }
        }
        signedReply(ex, els("response", els("result_div,specific_div", result, specific)), CryptoUtil.decryptSecretB());
    }

    /** Adds, changes or deletes a rate alert; false when it skips one: no currency, no rate, no alert to change. */
    private boolean changeRateAlert(String[] f) {
        String[] alert = null;
        for (String[] a : bank.rateAlerts) {
            if (a[0].equals(f[1])) {
                alert = a;
            }
        }
        if ("3".equals(f[0])) {
            bank.rateAlerts.remove(alert);
        } else if (f[2].length() >= 3 && f[3].matches("[0-9]+(\\.[0-9]+)?") && ("1".equals(f[0]) || alert != null)) {
            if (alert == null) {
                alert = new String[]{String.format("R%04d", bank.received.size()), "", "", "", "", "", "0"};
                bank.rateAlerts.add(alert);
            }
            alert[1] = f[2];
            alert[2] = f[3];
            alert[3] = f[4];
            alert[4] = f[5];
            alert[5] = now();
        } else {
            return false;
        }
        return true;
    }

    // ---- F-E / F-F: market information

    private void handleSearch(HttpExchange ex, int ifId, byte[] body) throws IOException {
        Map<String, String> req = leaves(parseQuery(new String(body, SJIS), SJIS).getOrDefault("param2", ""));
        record(ifId, req);
        StringBuilder s = new StringBuilder("<Response>");
        if (ifId == 4000) {
            String from = req.getOrDefault("FromDate", "");
            String to = req.getOrDefault("ToDate", "");
            StringBuilder rows = new StringBuilder();
            int count = 0;
            for (int n = 0; n < bank.indicators.size(); n++) {
                String[] i = bank.indicators.get(n);
                String day = i[0].substring(0, 8);
                if (outside(day, from, to)) {
                    continue;
                }
                count++;
                // the past record of an indicator: <base>/indicator/<its index>, fetched with an access key
                rows.append(els("EconomicIndicators", els("Time,Day,Importance,Period,Country,Text,Result,Forecast,PreviousResult,Revision,"
                        + "Note,ReferenceCSV", i[0], i[1], i[2], esc(i[3]), i[4], esc(i[5]), i[7], i[6], "", "", "",
                        ServerUrls.getBaseUrl() + "/indicator/" + n)));
            }
            s.append(els("ResultCount", count)).append(rows);
        } else {
            s.append(els("ResultCount", bank.news.size()));
            for (String[] n : bank.news) {
                s.append(els("MarketNews", els("Time,Text,DetailURL,Category,ContentName", n[0], esc(n[1]), esc(n[2]), esc(n[3]), esc(n[4]))));
            }
        }
        String text = "param1=" + now() + "\r\nparam2=" + s + "</Response>\r\n";
        reply(ex, 200, "text/plain; charset=Shift_JIS", text, SJIS);
    }

    private void handleRatePrediction(HttpExchange ex) throws IOException {
        record(5001, Map.of());
        String time = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
        StringBuilder s = new StringBuilder("<rate_result><status><code>0</code></status>");
        int n = 0;
        for (Map.Entry<String, String[]> r : bank.rates.entrySet()) {
            double mid = (Double.parseDouble(r.getValue()[0]) + Double.parseDouble(r.getValue()[1])) / 2;
            int rise = 50 + (++n * 5) % 30;
            String forecast = els("rise_probability,fall_probability", rise, 100 - rise);
            s.append(els("rate", els("currency_pair,reference_rate,creation_time,onehour_after,oneday_after,fivedays_after,high,low",
                    r.getKey() + "_I", String.format("%.3f", mid), time, forecast, forecast, forecast, String.format("%.3f", mid + 0.8),
                    String.format("%.3f", mid - 0.8))));
        }
        xml(ex, UTF8, s.append("</rate_result>"));
    }

    private void handleCsv(HttpExchange ex, String rest) throws IOException {
        // <url of id>/<currency>/<page>.csv: a title row, then 15 columns of time, rates and averages,
        // newest first: now, then back by the page's period (5, 30, 60 minutes, a day, a week, a month)
        String[] parts = rest.split("/");
        String currency = parts.length > 1 ? parts[1].toUpperCase() : "USD";
        int page = parts.length > 2 ? Integer.parseInt(parts[2].replace(".csv", "")) : 2;
        int[][] periods = {{Calendar.MINUTE, 5}, {Calendar.MINUTE, 30}, {Calendar.MINUTE, 60}, {Calendar.DATE, 1}, {Calendar.DATE, 7}, {Calendar.MONTH, 1}};
        record(3000, Map.of());
        String[] rate = bank.rates.getOrDefault(currency + "JPY", new String[]{"100.00", "100.10"});
        StringBuilder s = new StringBuilder("time,open,high,low,close,sma5,sma25,sma75,bb+1,bb-1,bb+2,bb-2,rsi,macd,signal\n");
        Calendar time = Calendar.getInstance();
        for (int row = 0; row < 5; row++) {
            s.append(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(time.getTime())).append(",").append(rate[0]).append(",").append(rate[1]).append(",")
                    .append(rate[0]).append(",").append(rate[1]).append(",").append(rate[0]).append(",,,,,,,50,,\n");
            time.add(periods[page][0], -periods[page][1]);
        }
        reply(ex, 200, "text/csv; charset=utf-8", s, UTF8);
    }

    private void handlePastRecord(HttpExchange ex, String path) throws IOException {
        // a title row (its third column: the unit the app adds to each value), then date, forecast, result
        // of each release of the indicator (same country and text) up to the one asked for, oldest first
        record(3001, Map.of());
        Matcher m = Pattern.compile("/indicator/(\\d+)").matcher(path);
        StringBuilder s = new StringBuilder();
        if (!m.matches() || Integer.parseInt(m.group(1)) >= bank.indicators.size()) {
            reply(ex, 404, "text/plain", "not found", UTF8);
            return;
        }
        String[] asked = bank.indicators.get(Integer.parseInt(m.group(1)));
        s.append(",,").append(asked[8]).append("\n");
        List<String[]> releases = new ArrayList<>();
        for (String[] i : bank.indicators) {
            if (i[4].equals(asked[4]) && i[5].equals(asked[5]) && i[0].compareTo(asked[0]) <= 0) {
                releases.add(i);
            }
        }
        Collections.sort(releases, (a, b) -> a[0].compareTo(b[0]));
        for (String[] i : releases) {
            s.append(i[0], 0, 4).append("/").append(i[0], 4, 6).append("/").append(i[0], 6, 8).append(",").append(i[6])
                    .append(",").append(i[7]).append("\n");
        }
        reply(ex, 200, "text/csv; charset=utf-8", s, UTF8);
    }

    // ---- F-C: payment forms

    private void handlePayment(HttpExchange ex, int ifId, byte[] body) throws IOException {
        // One reply carries the fields of every payment form (each reads its own). IF 1012 signs in
        // with the password, 1013 confirms the amount entered, 1014 completes it and debits it.
        Map<String, String> req = parseQuery(new String(body, SJIS), SJIS);
        record(ifId, req);
        String amount = req.getOrDefault("HDN_TRANSYENAMT", "");
        String requestId = req.getOrDefault("fldRequestId", "");
        String text;
        Long confirmed = bank.payments.get(requestId);
        if (ifId == 1014 && confirmed != null) {
            amount = String.valueOf(confirmed);
        }
        if (ifId == 1012 && !bank.ibPassword.equals(req.get("fldPassword"))) {
            text = "RESULT_CODE=2\r\nERROR_CODE=E0700003\r\nERROR_MESSAGE=パスワードが正しくありません。\r\n";
        } else if ((ifId == 1013 && !amount.matches("[1-9][0-9]{0,4}")) || (ifId == 1014 && confirmed == null)) {
            text = "RESULT_CODE=2\r\nERROR_CODE=E0200011\r\nERROR_MESSAGE=金額をご確認ください。\r\n";
        } else if ((ifId == 1013 || ifId == 1014) && Long.parseLong(amount) > bank.yenBalance) {
            text = "RESULT_CODE=2\r\nERROR_CODE=E0200014\r\nERROR_MESSAGE=残高が不足しています。\r\n";
        } else {
            if (ifId == 1013) {
                bank.payments.put(requestId, Long.parseLong(amount));
            } else if (ifId == 1014) {
                bank.payments.remove(requestId);
                bank.yenBalance -= confirmed;
                bank.statements.add(new String[]{now(),
                        String.format("%04d", bank.statements.size() + 1), "D", amount, "ギフト購入"});
            }
            String[][] fields = {{"RESULT_CODE", "0"}, {"ERROR_CODE", "E0000000"}, {"ERROR_MESSAGE", ""},
                    {"HDN_SHOPPINGCOMPANYCODE", "123456"}, {"HDN_EDIINFO", "EDI00000000000000001"},
                    {"HDN_INCOMPLETEDURL", ServerUrls.getBaseUrl() + "/web/incomplete"},
                    {"SHOP_NOTICE_URL", ServerUrls.getBaseUrl() + "/web/notice"},
                    {"HDN_COMPLETEDURL", "?GIFT_NO=12345678&GIFT_SUBNO=87654321"}, {"CHANGE_AMOUNT_FLAG", "0"},
                    {"fldDesc", "ギフト"}, {"HASH_VALUE", hex(("hash" + bank.crn + "0000000000000000000000000000").getBytes(UTF8)).substring(0, 64)},
                    {"HDN_TRANSYENAMT", amount}, {"AMOUNT_ORG", amount}, {"DESCRIPTION_ORG", "ギフト購入"},
                    {"balance", String.valueOf(bank.yenBalance)}, {"fldSrcAcctBal", String.valueOf(bank.yenBalance)},
                    {"fldSrcAcctDesc", "普通 " + bank.accountNo}, {"fldSrcAcctNo", bank.bankNo + bank.branchNo + bank.accountNo + "0"},
                    {"fldTransferDate", new SimpleDateFormat("yyyy/MM/dd").format(new Date())},
                    {"fldCustName", bank.customerName}, {"fldCustPID", bank.crn},
                    {"fldRequestId", requestId.isEmpty() ? "REQ" + String.format("%06d", bank.received.size()) : requestId},
                    {"fldSessionId", bank.sessionId != null ? bank.sessionId : "SID00000000"}};
            StringBuilder sb = new StringBuilder();
            for (String[] f : fields) {
                sb.append(f[0]).append("=").append(f[1]).append("\r\n");
            }
            text = sb.toString();
        }
        reply(ex, 200, "text/plain; charset=Shift_JIS", text, SJIS);
    }

    // ---- F-I, F-H: JSON and forms

    private void handleCommTask(HttpExchange ex, int ifId, byte[] body) throws IOException {
        Map<String, String> req = parseQuery(new String(body, UTF8), UTF8);
        record(ifId, req);
        StringBuilder s = new StringBuilder();
        if (ifId == 1875) {
            s.append("returncode=0&errorcode=00000&statuscode=").append(bank.idLinkStatus);
        } else {
            // the applicant's identity as the bank holds it (the application's fields)
            Map<String, String> a;
            a = new HashMap<String, String>(bank.application);
            String requestId = req.getOrDefault("RequestID", "");
            String[][] pairs = {{"returncode", "0"}, {"errorcode", "00000"}, {"RequestID", requestId},
                    {"res_param1", new SimpleDateFormat("yyyyMMddHHmmss.SSS").format(new Date())}, {"name_kanji_sei", a.get("fldKanjiFirstname")},
                    {"name_kanji_mei", a.get("fldKanjiLastName")}, {"name_kana_sei", a.get("fldKanaFirstname")},
                    {"name_kana_mei", a.get("fldKanaLastName")}, {"seibetsu_cd", a.get("fldGender")},
                    {"seinengappi_year", a.get("fldYear")}, {"seinengappi_month", a.get("fldMonth")}, {"seinengappi_day", a.get("fldDate")},
                    {"zip_code", a.get("fldPost1") + a.get("fldPost2")}, {"Address_kanji_tou", a.get("fldPerfecture")},
                    {"Address_kanji_si", a.get("fldCity")}, {"Address_kanji_ban", a.get("fldBlock")}, {"telephone_mobile", a.get("fldMobilePh")},
                    {"telephone_home", a.get("fldHomePh")}, {"mail_mobile", a.get("fldMobileemail1")}, {"mail_pc", a.get("fldPCEmail1")},
                    {"fldBaitaiShikibetsu", "1"}, {"system_auID", "AU" + bank.crn},
                    {"res_param3", hex((requestId + bank.crn + "00000000000000000000000000000000").getBytes(UTF8)).substring(0, 64)},
                    {"res_param4", "1"}};
            for (String[] p : pairs) {
                if (s.length() > 0) s.append("&");
                s.append(p[0]).append("=").append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        }
        reply(ex, 200, "text/plain; charset=utf-8", s, UTF8);
    }

    private void handleCard(HttpExchange ex, byte[] body) throws IOException {
        String json = new String(body, UTF8);
        record(6001, Collections.singletonMap("json", json));
        String reply;
        if (!json.contains(loginKey())) {
            reply = "{\"resultCd\":\"E000000001\",\"cardNo\":\"\",\"securityCode\":\"\",\"cardDescriptor\":\"\"}";
        } else {
            reply = "{\"resultCd\":\"W000000000\",\"cardNo\":\"" + bank.cardNo + "\",\"securityCode\":\"123\",\"cardDescriptor\":\"jibun-card\"}";
        }
        reply(ex, 200, "application/json; charset=utf-8", reply, UTF8);
    }

    private void handleKycImage(HttpExchange ex, int ifId, byte[] body) throws IOException {
        Map<String, String> parts = parseMultipart(body);
        record(ifId, parts);
        String json = parts.getOrDefault("json", "");
        String reply;
        if (bank.appNo == null || !json.contains(bank.appNo)) {
            reply(ex, 400, "application/json", "{\"code\":\"E4001\",\"message\":\"お申込みが見つかりません。\"}", UTF8);
            return;
        }
        // 1877 brings the identity document's image; the face (1878) matches once the application has one
        bank.idImage |= ifId == 1877;
        reply = ifId == 1877 ? "{}" : "{\"match\":" + (bank.idImage && parts.containsKey("CONF_IMAGE")) + "}";
        reply(ex, 200, "application/json", reply, UTF8);
    }

    private void handleKycResult(HttpExchange ex) throws IOException {
        record(1880, Map.of());
        reply(ex, 200, "application/json", "{\"APP_NO\":\"" + safe(bank.appNo, "") + "\",\"status\":\"" + bank.appStatus + "\"}", UTF8);
    }

    private void handleAdditionalIdentity(HttpExchange ex, int ifId, byte[] body) throws Exception {
        Map<String, String> req = ifId == 8002 ? parseMultipart(body) : Collections.singletonMap("json", new String(body, UTF8));
        record(ifId, req);
        // the identity sent must be the application's: its number and the applicant's name
        org.json.JSONObject sent = new org.json.JSONObject(req.getOrDefault("json", "{}")).optJSONObject("param2");
        String appNo = sent == null ? null : sent.optString("APP_NO", null);
        String name = sent == null ? null : sent.optString("FAMILY_NAME", null);
        if (sent == null || (appNo != null && !appNo.equals(bank.appNo))
                || (name != null && !name.equals(bank.application.get("fldKanjiFirstname")))) {
            reply(ex, 400, "application/json", "{\"code\":\"E4002\",\"message\":\"お申込みの内容と一致しません。\"}", UTF8);
            return;
        }
        reply(ex, 200, "application/json", "{\"APP_NO\":\"" + safe(bank.appNo, "") + "\"}", UTF8);
    }

    // ---- F-S: SOAP OCR service

    private void handleSoap(HttpExchange ex, int id, String body) throws IOException {
        Map<String, String> req = leaves(body);
        record(1879, req);
        String inner;
        switch (id) {
            case 229: {  // recognition of one field: rcgData is Base64 "<field>:..."
                String data = req.getOrDefault("rcgData", "");
                String field = "";
                try {
                    field = new String(java.util.Base64.getDecoder().decode(data), UTF8).split(":")[0];
                } catch (Exception e) {
                    field = "";
                }
                inner = els("resultCode,fieldName,result", 0, field, esc(ocrValue(field)));
                break;
            }
            case 249:
                // the form definition the card reader takes, Base64
                inner = "<resultCode>0</resultCode><definition>" + java.util.Base64.getEncoder().encodeToString(
                        ("form:" + req.getOrDefault("formid", "")).getBytes(UTF8)) + "</definition>";
                break;
            case 230: {  // the postal code of the address read
                String code = postcodeOf(req.getOrDefault("address", ""));
                inner = code == null ? "<resultCode>1</resultCode>" : "<resultCode>0</resultCode><postCode>" + code + "</postCode>";
                break;
            }
            default: {   // the address read, divided into prefecture, city and the rest
                String address = req.getOrDefault("address", "");
                String code = postcodeOf(address);
                String[] a = code == null ? null : bank.postcodes.get(code);
                inner = a == null ? "<resultCode>1</resultCode>" : els("resultCode,address1,address2,address3", 0, esc(a[0]), esc(a[1]),
                        esc(address.substring(a[0].length() + a[1].length())));
            }
        }
        xml(ex, UTF8, "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<SOAP-ENV:Body><ns:response xmlns:ns=\"" + ServerUrls.getBaseUrl() + "/soap\">" + inner
                + "</ns:response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    /** The bank's postal code whose prefecture, city and town the address begins with; null when none. */
    private String postcodeOf(String address) {
        for (Map.Entry<String, String[]> e : bank.postcodes.entrySet()) {
            if (address.startsWith(e.getValue()[0] + e.getValue()[1] + e.getValue()[2])) {
                return e.getKey();
            }
        }
        return null;
    }

    private String ocrValue(String field) {
        switch (field) {
            case "Name": return bank.licenceName;
            case "BirthDate":   // printed in the era form, e.g. 昭和55年4月1日
                try {
                    return new SimpleDateFormat("GGGGy年M月d日", new java.util.Locale("ja", "JP", "JP"))
                            .format(new SimpleDateFormat("yyyyMMdd").parse(bank.birthDate));
                } catch (java.text.ParseException e) {
                    return "";
                }
            case "Address": return bank.licenceAddress;
            case "Gender": case "Sex": return bank.gender;
            default: return "";
        }
    }

    // ---- helpers

    private void record(int ifId, Map<String, String> values) {
        bank.received.add(new Received(ifId, values));
    }

    /** Replies with an XML document in the charset. */
    private static void xml(HttpExchange ex, Charset cs, Object body) throws IOException {
        reply(ex, 200, "text/xml; charset=" + cs.name(), "<?xml version=\"1.0\" encoding=\"" + cs.name() + "\"?>" + body, cs);
    }

    private static void reply(HttpExchange ex, int status, String type, Object text, Charset cs) throws IOException {
        byte[] body = text.toString().getBytes(cs);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    static Map<String, String> parseQuery(String text, Charset charset) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            try {
                if (eq < 0) {
                    map.put(URLDecoder.decode(pair, charset.name()), "");
                } else {
                    map.put(URLDecoder.decode(pair.substring(0, eq), charset.name()), URLDecoder.decode(pair.substring(eq + 1), charset.name()));
                }
            } catch (Exception e) {
                map.put(pair, "");
            }
        }
        return map;
    }

    private static final Pattern LEAF = Pattern.compile("<([A-Za-z_][\\w.:-]*)(?:\\s[^>]*)?>([^<]*)</\\1>");

    /** Every leaf element of an XML text, by its name (a namespace prefix dropped). */
    static Map<String, String> leaves(String xml) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = LEAF.matcher(xml);
        while (m.find()) {
            String name = m.group(1);
            if (name.contains(":")) {
                name = name.substring(name.indexOf(':') + 1);
            }
            map.put(name, unesc(m.group(2)));
        }
        return map;
    }

    /** The text parts of a multipart body by name; file parts give their size. */
    static Map<String, String> parseMultipart(byte[] body) {
        Map<String, String> map = new LinkedHashMap<>();
        String text = new String(body, Charset.forName("ISO-8859-1"));
        Matcher m = Pattern.compile("Content-Disposition: form-data; name=\"([^\"]+)\"(; filename=\"[^\"]*\")?\r\n(?:[^\r\n]+\r\n)*\r\n").matcher(text);
        while (m.find()) {
            int start = m.end();
            int end = text.indexOf("\r\n--", start);
            if (end < 0) {
                end = text.length();
            }
            String value = m.group(2) != null ? String.valueOf(end - start)
                    : new String(text.substring(start, end).getBytes(Charset.forName("ISO-8859-1")), UTF8);
            map.put(m.group(1), value);
        }
        return map;
    }

    private static String first(Map<String, String> map, String a, String b) {
        return map.containsKey(a) ? map.get(a) : map.get(b);
    }

    private static String safe(String value, String fallback) {
        return value == null ? fallback : esc(value);
    }

    /** The elements <name>value</name> of the names (comma separated) and the values in turn. */
    static String els(String names, Object... values) {
        StringBuilder s = new StringBuilder();
        String[] n = names.split(",");
        for (int i = 0; i < n.length; i++) {
            s.append('<').append(n[i]).append('>').append(values[i]).append("</").append(n[i]).append('>');
        }
        return s.toString();
    }

    /** True when the day (yyyyMMdd) lies outside the term from..to, either end open when empty. */
    static boolean outside(String day, String from, String to) {
        return (!from.isEmpty() && day.compareTo(from) < 0) || (!to.isEmpty() && day.compareTo(to) > 0);
    }

    static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    static String esc(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** HOTP (RFC 4226, HMAC-SHA1, 6 digits) of a hex secret, as the token computes it. */
    static String hotp(String secretHex, long counter) {
        try {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA1");
            mac.init(new javax.crypto.spec.SecretKeySpec(UtilitiesSDK.hexaToBytes(secretHex), "HmacSHA1"));
            byte[] hash = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(counter).array());
            int offset = hash[hash.length - 1] & 0x0f;
            int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                    | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
            return String.format("%06d", binary % 1000000);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
