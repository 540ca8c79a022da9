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
import jp.co.norrevia.jibunmain.model.TimestampRecord;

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
        AppState.getDbHelper().setPcLockStatus((byte) 1);
        AppState.getDbHelper().getAccounts().getAccount().setAccountNo("7654321");
        AppState.getDbHelper().getAccounts().getBranch().getBranchRow().setBranchNo("101");
        AppState.getDbHelper().getAccounts().getBranch().getBranchRow().setBranchName("Main");

        // The screens' names
        assertEquals("123456789", AppState.getApplyResponse().getAppNo());
        assertSame(records, AppState.getNetwork());
        assertEquals(1, AppState.getDbHandler().getMode());
        assertEquals("S-1", AppState.getDbHandler().getNote());
        assertEquals("67890", AppState.getDbHandler().getSettings().getUser().getCodeTail());
        assertEquals("S0002", AppState.getLastError().getErrorCode());
        assertEquals("message", AppState.getErrorInfo().getMessage());
        assertEquals(1, AppState.getDbHandler().getWalletStatus());
        assertEquals("1017654321", AppState.getDbHelper().getUserInfo().getCic());
        assertEquals("Main", AppState.getInstance().getUserInfo().getBranchInfo().getBranch().getName());
        assertEquals("101", AppState.getInstance().getUserInfo().getAccount().getBranchNo());
        assertEquals("12345", AppState.getAccountStore().getAccount().getAuthInfo().getFirstId());
    }

    @Test
    public void statementListIsRestoredFromTheUnfilteredCopy() {
        // IF 15 outside mode 1 stores each row in both lists; a search then empties the shown one.
        TimestampRecord row = new TimestampRecord();
        AppState.getDbHelper().getPrimary().addItem(row);
        AppState.getDbHelper().getSecondary().addItem(row);
        AppState.getInstance().getNavigator().clear();
        AppState.getInstance().getNavigator().setTotalCount(-1L);

        AppState.getInstance().getNavigator().setHistory(AppState.getInstance().getItems());

        assertEquals(1, AppState.getInstance().getNavigator().getRecords().size());
        assertEquals(0, AppState.getDbHelper().getHistoryList().getTotalCount());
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
