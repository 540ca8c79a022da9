package jp.co.norrevia.jibunmain.session;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.model.AccountEntry;
import jp.co.norrevia.jibunmain.model.TimestampRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppStateTest {

    @Before
    public void setUp() {
        AppState.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void customerNumbersAreBuiltFromTheBranchAndAccount() {
        AppState.getDbHandler().getSettings().getAccount().setCrn("1234567890");
        AppState.getDbHandler().getSettings().getAccount().setAccountNo("7654321");
        AppState.getDbHandler().getSettings().getBranch().getBranchRow().setBranchNo("101");

        assertEquals("67890", AppState.getDbHandler().getSettings().getUser().getCodeTail());
        assertEquals("1017654321", AppState.getDbHandler().getUserInfo().getCic());
    }

    @Test
    public void statementListIsRestoredFromTheUnfilteredCopy() {
        // IF 15 outside mode 1 stores each row in both lists; a search then empties the shown one.
        TimestampRecord row = new TimestampRecord();
        AppState.getDbHandler().getSessionRecord().addItem(row);
        AppState.getDbHandler().getBackupRecord().addItem(row);
        AppState.getDbHandler().getSessionRecord().clear();
        AppState.getDbHandler().getSessionRecord().setTotalCount(-1L);

        AppState.getDbHandler().getSessionRecord().setHistory(AppState.getDbHandler().getBackupRecord());

        assertEquals(1, AppState.getDbHandler().getSessionRecord().getRecords().size());
        assertEquals(0, AppState.getDbHandler().getSessionRecord().getTotalCount());
    }

    @Test
    public void initializeStoresTheResultHolderAndResetEmptiesTheAccounts() {
        assertNotNull(AppState.getApplyResponse());
        assertFalse(AppState.isNotReady());

        AppState.getDbHandler().getAccount().add(new AccountEntry("1", "JPY", "100", "", ""));
        AppState.reset();
        assertTrue(AppState.getDbHandler().getAccount().getPositions().isEmpty());
    }
}
