package jp.co.norrevia.jibunmain;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

import jp.co.norrevia.jibunmain.prefs.AccountOpeningStore;
import jp.co.norrevia.jibunmain.session.AppState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The intro St0000, opened with the intent St0100 builds for the state of the account application. */
@RunWith(RobolectricTestRunner.class)
public class St0000Test extends ScreensMzSupport {

    /** The device's camera: the picture of the card in front of it comes a moment after the shot. */
    @Implements(Camera.class)
    public static class CardCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            BufferedImage card = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            // The card fills the middle half of each side: a 480 by 640 picture gets a 240 by 320
            // card at 120, 160.
            card.createGraphics().fillRect(size.width / 4, size.height / 4, size.width / 2, size.height / 2);
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            try {
                ImageIO.write(card, "jpg", picture);
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            // Posted rather than called, so the picture arrives after takePicture returns, as on a
            // device.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(picture.toByteArray(), camera));
        }
    }

    @Test
    public void introShowsTheVersionAndLeadsToRegistration() throws Exception {
        started();
        St0000 intro = Robolectric.buildActivity(St0000.class, intro(0)).setup().get();
        // Let the intro's delayed work run before the version is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView version = intro.findViewById(R.id.ST0000_TEXT_VERSION);
        assertEquals(intro.getString(R.string.St0000_VERSION) + intro.getPackageManager().getPackageInfo(intro.getPackageName(), 0).versionName, version.getText().toString());

        tap(intro, "Login");
        ShadowActivity.IntentForResult next = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(Rg0100.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(100, next.requestCode);
    }

    @Test
    @Config(shadows = CardCamera.class)
    public void newAccountIsAppliedForAndItsDocumentsReshot() throws Exception {
        started();
        // Ao0800 sets its views' sizes on every layout pass: frames come at the display's pace.
        ShadowChoreographer.setPaused(true);
        // Granted before the camera screens, which check these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(open(St0000.class, intro(1)).get(), "New account");
        tap(next(Ao0100.class).get(), "Next");
        tap(next(Ao0200.class).get(), "Apply without partner ID");
        Activity consent = next(Ao0300.class).get();
        // Next stays off until all three are ticked; it is checked before each tick, the third
        // included.
        for (int box : new int[] {R.id.AO0300_ITEM_CHECKBOX_1, R.id.AO0300_ITEM_CHECKBOX_2, R.id.AO0300_ITEM_CHECKBOX_3}) {
            assertFalse(consent.findViewById(R.id.AO0300_NEXT).isEnabled());
            consent.findViewById(box).performClick();
        }
        consent.findViewById(R.id.AO0300_NEXT).performClick();
        next(Ao1500.class).get().findViewById(R.id.AO1500_LICENCE_BUTTON).performClick();

        // The identity SDK's identification ends in its error callback: after the third try the
        // screen offers the way without it.
        ActivityController<Ao0500> identify = next(Ao0500.class);
        // Each try is a Next and one comm request that ends with 0.
        for (int i = 0; i < 3; i++) {
            tap(identify.get(), "Next");
            assertEquals(0, runComm(identify.get()));
        }
        // After pause and resume, the latest dialog is the retry offer with its Skip button.
        identify.pause().resume();
        View retry = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertShows(retry, R.id.AO0010_TEXT_BUTTON_2_1, "Retry");
        withText(ShadowDialog.getLatestDialog().getWindow(), "Skip").performClick();
        tap(next(Ao0400.class).get(), "Next");
        Activity guide = next(Ao0600.class).get();
        shootAndGoOn(guide);

        // The licence read fills the form; the second applicant's licence, shot instead, fills it anew.
        Activity input = next(Ao0900.class).get();
        assertShows(input.getWindow().getDecorView(), R.id.EditTextName1, "自分", R.id.EditTextName2, "太郎", R.id.EditTextBirthday, "1980/04/01",
                R.id.EditTextPostalCode, "1600022", R.id.EditTextPrefectures, "東京都", R.id.EditTextCity, "新宿区", R.id.EditTextBlock, "新宿一丁目１番１号");
        tap(input, "Back");
        back(guide, input);
        // The next OCR read (IF 1879) returns these; the full-width space splits the name into its
        // two fields.
        bank.licenceName = "梅田\u3000花子";
        // Shown on the form as 1992/08/15.
        bank.birthDate = "19920815";
        bank.licenceAddress = "大阪府大阪市北区梅田三丁目１番３号";
        shootAndGoOn(guide);
        input = next(Ao0900.class).get();
        assertShows(input.getWindow().getDecorView(), R.id.EditTextName1, "梅田", R.id.EditTextName2, "花子", R.id.EditTextBirthday, "1992/08/15",
                R.id.EditTextPostalCode, "5300001", R.id.EditTextPrefectures, "大阪府", R.id.EditTextCity, "大阪市北区", R.id.EditTextBlock, "梅田三丁目１番３号");

        // A postal code the bank does not know gets its error; the one read offers the bank's address.
        input.findViewById(R.id.EditTextPostalCode).requestFocus();
        // Leaving the postal code field, with the focus on Block, is what sends IF 1869.
        fill(input, R.id.EditTextName3, "ウメダ", R.id.EditTextName4, "ハナコ", R.id.EditTextSex, input.getString(R.string.AO_INPUT_GENDER_FEMALE),
                R.id.EditTextPostalCode, "5300009", R.id.EditTextMobile, "09012345678", R.id.EditTextEmail, "hanako@mail.example",
                R.id.EditTextReEmail, "hanako@mail.example", R.id.TextJob, input.getResources().getStringArray(R.array.AO_INPUT_JOB_PICKER_LIST)[0]);
        input.findViewById(R.id.EditTextBlock).requestFocus();
        assertNotEquals(0, runComm(input)); // IF 1869: the bank's addresses for the postal code, here none
        assertEquals("郵便番号に該当する住所がありません。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        input.findViewById(R.id.EditTextPostalCode).requestFocus();
        fill(input, R.id.EditTextPostalCode, "5300001");
        input.findViewById(R.id.EditTextBlock).requestFocus();
        assertEquals(0, runComm(input)); // IF 1869 again: the bank's address, picked
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Let the dialog's dismissal run before the purposes are ticked.
        frame();
        input.findViewById(R.id.CheckBoxPurpose1).performClick();
        input.findViewById(R.id.CheckBoxPurpose3).performClick();
        tap(input, "Next");
        // The first Next asks about re-editing the address; the second goes on.
        assertEquals(input.getString(R.string.AO_INPUT_CONFIRM_MSG_ADDRESS_REEDIT), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        tap(input, "Next");
        assertEquals(0, runComm(input));

        Activity pin = next(Ao1000.class).get();
        // Different PINs give the first PIN error and send no request.
        fill(pin, R.id.EditPinText01, "2580", R.id.EditPinText02, "2850");
        pin.findViewById(R.id.AO1000_NEXT).performClick();
        assertEquals(pin.getString(R.string.AO_DIALOG_PIN_ERROR1_MSG), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        fill(pin, R.id.EditPinText01, "2580", R.id.EditPinText02, "2580");
        pin.findViewById(R.id.AO1000_NEXT).performClick();
        assertEquals(0, runComm(pin));
        // 20 or older on the bank's date: the securities banner comes first.
        Activity banner = next(Ao1110.class).get();
        // The banner's request result is not checked; Cancel goes on to the confirmation.
        runComm(banner);
        tap(banner, "Cancel");
        back(pin, banner);

        Activity confirm = next(Ao1100.class).get();
        assertShows(confirm.getWindow().getDecorView(), R.id.EditTextName1, "梅田", R.id.EditTextCity, "大阪市北区"); // the read name, the bank's address
        assertEquals(confirm.getString(R.string.AO_INPUT_PURPOSE_1_TEXT) + "\n" + confirm.getString(R.string.AO_INPUT_PURPOSE_3_TEXT),
                text(confirm, R.id.CheckBoxPurpose1));
        // Let the confirmation's delayed work run before Apply is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        confirm.findViewById(R.id.BUTTON_APPLY).performClick();
        assertEquals(0, runComm(confirm)); // IF 1872, the application
        assertEquals(0, runComm(confirm)); // IF 1874, its status
        endsInDeregistration(() -> runComm(confirm)); // IF 1873, the document pictures
        // The stored application number is the one the bank gave.
        assertEquals(bank.appNo, AccountOpeningStore.getAppNo(AppState.getAppContext()));

        // The bank reviews the pictures (status 2) and then asks for them again (status 1).
        // The last intro page's re-shoot button names the document applied with, the licence.
        Activity intro = open(St0000.class, intro(4)).get();
        assertShows(intro.getWindow().getDecorView(), R.id.st0000_retry_button, intro.getString(R.string.St0000_5_BUTTON1_LICENCE));
        intro.findViewById(R.id.st0000_retry_button).performClick();
        Activity reshoot = next(Ao0600.class).get();
        shootAndGoOn(reshoot);
        // The bank still has status 2, so the re-shoot gets Cm0110's error and nothing is sent.
        assertEquals(0, runComm(reshoot));
        assertEquals(reshoot.getString(R.string.Cm0110_ERROR_MSG), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        bank.appStatus = "1";
        reshoot.findViewById(R.id.AO0600_BUTTON_NEXT).performClick();
        assertEquals(0, runComm(reshoot));
        endsInDeregistration(() -> runComm(reshoot));
        // Two uploads: the first application's pictures and the re-shoot's.
        assertEquals(2, bank.uploadCounter);
    }

    /**
     * After the pictures are sent the screens deregister the identity bridge, whose kycasm
     * PreferenceUtils looks Context methods up by hidden names: the step ends there (README).
     */
    private static void endsInDeregistration(ThrowingRunnable step) {
        // Any Throwable is accepted, because the failure may come wrapped; the cause chain is
        // searched below.
        Throwable stop = assertThrows(Throwable.class, step);
        // A chain without a NoSuchMethodException ends in null and fails the check below.
        while (stop != null && !(stop instanceof NoSuchMethodException)) {
            stop = stop.getCause();
        }
        assertTrue(stop instanceof NoSuchMethodException);
    }

    private static Intent intro(int page) {
        // CLEAR_TOP and INTRO_PAGE are what St0100 sets; the page picks the intro's state.
        return new Intent(AppState.getAppContext(), St0000.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("INTRO_PAGE", page);
    }

    /** Lets the main thread run what is due within the next frame. */
    private static void frame() {
        // 20 ms covers one frame at 60 frames a second (about 16.7 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Opens the screen that was started last, with the intent it was started with. */
    private static <T extends Activity> ActivityController<T> next(Class<T> screen) {
        // Idle first so the start the last tap posted has happened; the application records starts
        // from every screen.
        frame();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        frame();
        return controller;
    }

    /** Taps the view of the screen that shows the given word. */
    private static void tap(Activity screen, String word) {
        withText(screen.getWindow(), word).performClick();
    }

    private static void assertShows(View screen, Object... idsAndTexts) {
        // The arguments come in pairs, id then text; an odd count throws.
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            assertEquals(idsAndTexts[i + 1], text(screen, (Integer) idsAndTexts[i]));
        }
    }

    private static void fill(Activity screen, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((TextView) screen.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** On Ao0600: shoots the card's front, its lean and its back on Ao0800, ticks what was shot, taps next. */
    private static void shootAndGoOn(Activity guide) throws Exception {
        guide.findViewById(R.id.AO0600_BUTTON_SHOOT).performClick();
        Activity camera = next(Ao0800.class).get();
        // Ao0800 opens Ao0010 at once; its OK has to be handed back before shooting.
        Activity selection = next(Ao0010.class).get();
        tap(selection, "OK");
        back(camera, selection);
        ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf((SurfaceView) camera.findViewById(R.id.camera_preview)).getFakeSurfaceHolder();
        // The fake holder calls no callbacks itself, so the surface is created and given a 480 by
        // 640 size here.
        for (SurfaceHolder.Callback callback : surface.getCallbacks()) {
            callback.surfaceCreated(surface);
        }
        surface.emitSurfaceChanged(0, 480, 640);
        View shot = camera.findViewById(R.id.AO0800_BUTTON);
        shot.performClick();
        // The first shot is the front; only it sends IF 1879. The second is the lean, the third
        // the back.
        assertEquals(0, runComm(camera)); // IF 1879: the licence read by the OCR service
        shot.performClick();
        frame();
        shot.performClick();
        // A second of clock lets the last picture arrive and Ao0800 finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        back(guide, camera);
        for (int box : new int[] {R.id.frontCheckbox, R.id.diagonalCheckbox_1, R.id.diagonalCheckbox_2, R.id.backCheckbox, R.id.backDescriptionAbsentCheckbox}) {
            guide.findViewById(box).performClick();
        }
        guide.findViewById(R.id.AO0600_BUTTON_NEXT).performClick();
    }
}
