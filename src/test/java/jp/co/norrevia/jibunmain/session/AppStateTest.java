package jp.co.norrevia.jibunmain.session;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.ApiResult;
import jp.co.norrevia.jibunmain.model.RecordHolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateTest {

    @Before
    public void setUp() {
        AppState.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void stateStoredByParsersIsReadUnderTheScreensNames() {
        // The parsers' names
        ApiResult applied = new ApiResult();
        applied.setAppNo("123456789");
        AppState.setApiResult(applied);
        RecordHolder records = new RecordHolder();
        AppState.setRecordHolder(records);
        AppState.getDbHelper().setAtmLockStatus((byte) 1);
        AppState.getDbHelper().setSessionId("S-1");
        AppState.getDbHelper().getAccounts().getAccount().setCrn("1234567890");
        AppState.getResourceLoader().setExtendedResponseCode("S0002");
        AppState.getResourceLoader().setErrorMessage("message");

        // The screens' names
        assertEquals("123456789", AppState.getApplyResponse().getAppNo());
        assertSame(records, AppState.getNetwork());
        assertEquals(1, AppState.getDbHandler().getMode());
        assertEquals("S-1", AppState.getDbHandler().getNote());
        assertEquals("67890", AppState.getDbHandler().getSettings().getUser().getCodeTail());
        assertEquals("S0002", AppState.getLastError().getErrorCode());
        assertEquals("message", AppState.getErrorInfo().getMessage());
    }

    @Test
    public void initializeStoresTheResultHolderAndResetEmptiesTheAccounts() {
        assertNotNull(AppState.getApplyResponse());
        assertFalse(AppState.shouldReturnHome());

        AppState.getDbHelper().getAccountStore().add(new AccountEntry("1", "JPY", "100", "", ""));
        AppState.reset();
        assertTrue(AppState.getDbHandler().getAccount().getPositions().isEmpty());
        assertSame(AppState.getLifecycleManager(), AppState.getUrlProvider());
    }
}
