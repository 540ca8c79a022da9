package jp.co.norrevia.jibunmain.session;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.norrevia.jibunmain.model.AccountEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
    public void initializeLeavesTheStateReadyAndResetEmptiesTheAccounts() {
        assertFalse(AppState.isNotReady());

        AppState.getDbHandler().getAccount().add(new AccountEntry("1", "JPY", "100", "", ""));
        AppState.reset();
        assertTrue(AppState.getDbHandler().getAccount().getPositions().isEmpty());
    }
}
