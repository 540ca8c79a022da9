package jp.co.norrevia.jibunmain.response;

import android.os.Handler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Scratch: every IF once, printing the kind (removed before hand-over). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScratchAllIfsTest extends ServerTestSupport {
    @Test
    public void all() throws Exception {
        StringBuilder out = new StringBuilder();
        int[] screen = {2, 6, 500, 501, 502, 801};
        for (int id : screen) {
            HostActivity h = host(id, "KEY_PLY_TERM1", "123456");
            out.append("S ").append(id).append(" -> ").append(run(new ScreenRequestTask(new Handler(), h), h)).append('\n');
        }
        out.append("11 -> ").append(signed(11, "KEY_CRN", bank.crn, "KEY_IB_PASSWORD", bank.ibPassword, "KEY_DOB", "1980/4/1",
                "KEY_PIN", bank.loginPin, "KEY_ACCOUNTPIN", bank.accountPin)).append('\n');
        out.append("12 -> ").append(signed(12, "KEY_PIN", bank.loginPin)).append('\n');
        int[] ids = {14, 15, 16, 17, 18, 19, 1101, 1201, 1301, 1401, 1501, 1701, 1801, 1811, 1821, 1831, 1841, 1851, 1861, 1862,
                1863, 1864, 1865, 1866, 1867, 1868, 1869, 1870, 1871, 1872, 1874, 1601, 13};
        for (int id : ids) {
            int kind;
            try {
                kind = signed(id, "KEY_TYPE", "0", "KEY_FROM_DATE", "20261201", "KEY_TO_DATE", "20261214", "KEY_IB_PASSWORD", bank.ibPassword,
                        "KEY_FLD_ZIP_CODE", "1600022", "KEY_FLD_PIN1", "1111", "KEY_FLD_PIN2", "1111", "KEY_APP_NO", bank.appNo == null ? "" : bank.appNo,
                        "KEY_DISP_PRD", "6");
            } catch (Throwable t) {
                out.append(id).append(" threw ").append(t).append('\n');
                continue;
            }
            out.append(id).append(" -> ").append(kind).append("  ").append(AppState0.msg()).append('\n');
        }
        int[] push = {2000, 2001, 2002};
        for (int id : push) {
            HostActivity h = host(id);
            out.append("P ").append(id).append(" -> ").append(run(new PushRegistrationRequest(new Handler(), h), h)).append('\n');
        }
        for (int id : new int[]{4000, 4001}) {
            HostActivity h = host(id, "KEY_FROM_DATE", "20261201", "KEY_TO_DATE", "20261214");
            out.append("Q ").append(id).append(" -> ").append(run(new SearchRequestTask(new Handler(), h), h)).append('\n');
        }
        for (int id : new int[]{5001, 5002}) {
            HostActivity h = host(id);
            out.append("R ").append(id).append(" -> ").append(run(new IntentRequestRunner(new Handler(), h), h)).append('\n');
        }
        for (int id : new int[]{1875, 1876}) {
            HostActivity h = host(id, "KEY_REQUEST_ID", "0123456789abcdef0123456789abcdef", "attr_info_hash", "h");
            out.append("C ").append(id).append(" -> ").append(run(new CommTask(new Handler(), h), h)).append('\n');
        }
        System.out.println("ALLIFS\n" + out);
    }

    static class AppState0 {
        static String msg() {
            try {
                return String.valueOf(jp.co.norrevia.jibunmain.session.AppState.getResourceLoader().getMessage());
            } catch (Throwable t) {
                return "?";
            }
        }
    }
}
