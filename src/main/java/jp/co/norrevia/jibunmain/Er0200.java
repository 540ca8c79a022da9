/*
 * Reads a FeliCa card over NFC and shows the result. On first use a how-to dialog is shown until
 * the read flag is stored. The read button resets the card-info draft, queues a 30-second timeout
 * message (-3), sets `waitingForTag` and checks NFC availability. Tags arrive through foreground
 * dispatch in `onNewIntent`, and `readPollTask` hands them to `NfcCardReader`; if the availability
 * check throws code 21, `FelicaReader` is started with the current service type code instead. Both
 * readers report back through callbacks that post their result code to `handler`. `handleMessage`
 * holds one message while the activity is paused and replays it in `onResume`. Code 0 shows the
 * balance, 4 retries with the next type code, and other codes show error dialogs whose dismissal
 * returns to the ready layout.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.details.CardInfo;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.NoticeDialogFragment;
import jp.co.norrevia.jibunmain.felica.FelicaReader;
import jp.co.norrevia.jibunmain.felica.NfcCardReader;
import jp.co.norrevia.jibunmain.felica.NfcException;
import jp.co.norrevia.jibunmain.felica.ReadFlagStore;
import jp.co.norrevia.jibunmain.felica.ServiceCodeTable;
import jp.co.norrevia.jibunmain.session.AppState;

/**
 * Felica読み取り画面
 */
public class Er0200 extends BaseActivity implements Handler.Callback,
    FelicaReader.ResultCallback, NfcCardReader.ResultCallback {

       // 「使い方」チェック
    private CheckBox agreeCheckBox;
    /**
     * Created in onCreate; it stays null when onCreate returns early, and onPause and onDestroy
     * then skip it.
     */
    private Handler handler = null;
    // 現在何番目のFeliCaモードのコードでリードしているか
    private int readModeIndex = 0;
    // 読み取り中フラグ
    private boolean waitingForTag = false;
    // Pending中のFelica Tag
    private Tag pendingTag = null;
    // NFCアダプタ
    private NfcAdapter nfcAdapter = null;
    // 画面中のメッセージダイアログ
    private NoticeDialogFragment dialogFragment = null;
    /**
     * Set at the end of `onPause` and cleared in `onResume` after a deferred message is replayed.
     * `handleMessage` checks it to decide whether to defer.
     */
    private boolean paused;
    // onPause..退避 onResume..here
    private Message pendingMessage = null;
    // タグ待ち受け用Runnable
    private Runnable readPollTask = new Runnable() {
        @Override
        public void run() {
            // Runs on `handler`'s looper. If a tag is waiting, it starts the read and clears the
            // tag. Otherwise it reposts itself every 1000 ms until a tag arrives, a result removes
            // it, or `onPause` removes it.
            if (pendingTag != null) {
                // 読み込み開始
                new NfcCardReader(getApplicationContext(), Er0200.this,
                        pendingTag).readCard();
                pendingTag = null;
            } else {
                handler.postDelayed(readPollTask, 1000);
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {

        // The looper recycles the dispatched `Message` after this callback returns, so it is
        // copied before being kept for replay in `onResume`.
        if (paused) {
            pendingMessage = new Message();
            pendingMessage.copyFrom(msg);
        } else {
            handleReadMessage(msg);
        }
        // Returning true marks the message handled, so the `Handler`'s own `handleMessage` is not
        // called.
        return true;
    }

    private void handleReadMessage(Message msg) {

        // Any reader result stops the one-second polling task, so a later tag is not read until
        // polling is posted again.
        handler.removeCallbacks(readPollTask);

        switch (msg.what) {
        // A timeout acts only while a read is still pending. A timeout that arrives after a
        // success or error is ignored.
        case -3:
            // タイムアウト
            if (waitingForTag) {
                waitingForTag = false;
                dialogFragment = NoticeDialogFragment.newInstance(231, 234);
                dialogFragment.show(getFragmentManager(), "ER0200");
            }
            break;
        // Codes 22, 1 and 3 end the read even if it was not waiting, each with its own dialog:
        // 236, 235 and 237.
        case 22:
            waitingForTag = false;
            dialogFragment = NoticeDialogFragment.newInstance(231, 236);
            dialogFragment.show(getFragmentManager(), "ER0200");
            break;
        case 0:
            if (waitingForTag) {
                waitingForTag = false;
                //読み取り完了でここへ来る
                showBalance();
            }
            break;
        case 1:
            waitingForTag = false;
            dialogFragment = NoticeDialogFragment.newInstance(231, 235);
            dialogFragment.show(getFragmentManager(), "ER0200");
            break;
        case 3:
            waitingForTag = false;
            dialogFragment = NoticeDialogFragment.newInstance(231, 237);
            dialogFragment.show(getFragmentManager(), "ER0200");
            break;
        case 4:
            // 次のモードで読み取りを再開する
            if (waitingForTag) {
                int i=this.readModeIndex;
                // Advances cyclically through `ServiceCodeTable.typeCodes`. For example, with
                // three codes the index goes 0→1→2→0. `waitingForTag` stays true, so the 30-second
                // timeout queued in `startReading` still covers the retry.
                if (i < (ServiceCodeTable.typeCodes.length - 1)) {
                    i++;
                } else {
                    i = 0;
                }
                this.readModeIndex = i;

                new FelicaReader(getApplicationContext(), this,
                        1).start(
                        ServiceCodeTable.typeCodes[readModeIndex]);
            }
            break;
        default:
            // Any unlisted result code ends a pending read with the same dialog as a timeout
            // (234).
            if (waitingForTag) {
                dialogFragment = NoticeDialogFragment.newInstance(231, 234);
                dialogFragment.show(getFragmentManager(), "ER0200");
                waitingForTag = false;
            }
            break;
        }

        // Once the read has ended, a queued timeout is removed so it cannot show a dialog later.
        if (waitingForTag == false) {
            handler.removeMessages(-3);
        }
    }

    /**
     * All four read-error dialogs lead back to the ready layout. Other ids only close the dialog.
     */
    private void onReadErrorDialogClick(DialogInterface dialog, final int which) {
        dialog.dismiss();
        switch (which) {
        case 234:
        case 235:
        case 236:
        case 237:
            // 読み取り待ち画面へ遷移
            showReadyScreen();
            break;
        default:
            break;
        }
    }

    // 読み込み開始
    private void startReading() {
        // 読み込み対象の初期化
        AppState.setCardInfoDraft(new CardInfo(this));

        // タイムアウト設定
        handler.sendEmptyMessageDelayed(-3, 30000L);

        // 読み込み中フラグ ON
        waitingForTag = true;
        // The card-info draft was replaced just above, so `showBalance` later reads only what this
        // attempt filled in.
        Context applicationContext = getApplicationContext();
        // 読み込み開始
        try{
            // If NFC is available and a tag was already delivered to `onNewIntent`, polling starts
            // at once; otherwise `onNewIntent` posts the task when a tag arrives. When the check
            // throws, code 21 starts `FelicaReader` with the current type code, 22 posts its own
            // message, and any other code is posted as-is so `handleReadMessage` maps it to a
            // dialog.
            NfcCardReader.checkNfcAvailable(applicationContext);
            if (pendingTag != null) {
                handler.post(readPollTask);
            }
        }catch(NfcException e){
            switch(e.getErrorCode()){
            case 21:
                new FelicaReader(getApplicationContext(), this,
                    1).start(
                    ServiceCodeTable.typeCodes[readModeIndex]);
                    break;
            case 22:
                       handler.sendEmptyMessage(22);
                break;
            default:
                handler.sendEmptyMessage(e.getErrorCode());
                break;
            }
        }
    }

    // 読み取り待ち画面
    private void showReadyScreen() {
        // Reverses the visibility changes made by `onClickRead` and hides the balance area, so the
        // user can start another read.
        DebugLog.logEnter();
        // 読み取り中を非表示
        View readingArea = findViewById(R.id.ER0200_READING_AREA);
        readingArea.setVisibility(View.GONE);
        // 読み取りボタンを表示
        View buttonArea = findViewById(R.id.ER0200_READ_BUTTON_AREA);
        buttonArea.setVisibility(View.VISIBLE);
        // 金額表示を非表示
        View balanceArea = findViewById(R.id.ER0200_MONEY_AREA);
        balanceArea.setVisibility(View.GONE);
        // 読み取り開始ボタンを表示する
        Button button = (Button) findViewById(R.id.ER0200_BUTTON_READ);
        button.setVisibility(View.VISIBLE);
    }

    // 残高表示
    private void showBalance() {
        // A null draft leads to the same dialog (234) as a timeout.
        DebugLog.logEnter();
        // 表示する残高
        CardInfo cardInfo = AppState.getCardInfoDraft();
        if (cardInfo != null) {
            // 読み取り中を非表示
            View readingArea = findViewById(R.id.ER0200_READING_AREA);
            readingArea.setVisibility(View.GONE);
            // 金額表示
            View moneyArea = findViewById(R.id.ER0200_MONEY_AREA);
            moneyArea.setVisibility(View.VISIBLE);
            // 画像表示
            ImageView icon = (ImageView) findViewById(R.id.ER0200_MONEY_ICON);
            // 残高表示
            TextView balance = (TextView) findViewById(R.id.ER0200_BALANCE);
            // カード情報
            LinearLayout cardInfoArea = (LinearLayout) findViewById(R.id.ER0200_NO_AREA);
            TextView cardInfoView = (TextView) findViewById(R.id.ER0200_NO);

            // カード種別とIDを取得
            int kindOfCard = cardInfo.getKind();
            String cardDisplayID = cardInfo.getEncryptedCardId();
            String cardDisplayNumber = cardInfo.getFormattedCardNumberSafe();

            // カード種別による制御
            int iconImage;
            // カード種別切り替え
            switch (kindOfCard) {
            case 0:
            case 1:
            case 3:
                // 交通系
                iconImage = R.drawable.er0200_logo_traffic;
                break;
            case 4:
                // Edy
                iconImage = R.drawable.er0200_logo_edy;
                break;
            case 5:
                // Nanaco
                iconImage = R.drawable.er0200_logo_nanaco;
                break;
            default:
                // その他
            	iconImage = R.drawable.er0200_logo_other;
                break;
            }
            // 画像表示
            icon.setImageResource(iconImage);
            // カード番号表示
            if (kindOfCard == 4) {
                // Edyの場合のみカード番号表示
                cardInfoView.setText(getString(R.string.ER0200_EDY_NO, cardDisplayNumber));
                cardInfoArea.setVisibility(LinearLayout.VISIBLE);
            } else {
                cardInfoArea.setVisibility(LinearLayout.GONE);
            }
            // 残高表示
            balance.setText(cardDisplayID);
        } else {
            dialogFragment = NoticeDialogFragment.newInstance(231, 234);
            dialogFragment.show(getFragmentManager(), "ER0200");
        }
    }

    // ダイアログ生成
    @Override
    public Dialog buildDialog(final DialogFragment dialogFragment, final AlertDialog.Builder builder) {
        // Only form 231 is built here, and the builder is configured in place before null is
        // returned. Dialogs from other forms are built by the base class.
        NoticeDialogFragment f = (NoticeDialogFragment) dialogFragment;
        final int formID = f.getFormId();
        final int dialogID = f.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formID, dialogID), new Object[0]);
        if (231 != formID) {
            return super.buildDialog(dialogFragment, builder);
        }

        switch (dialogID) {
        case 232:
            // 使い方ダイアログ
            LayoutInflater layoutInflater = LayoutInflater.from(Er0200.this);
            View dialogView = layoutInflater.inflate(R.layout.er0210, null);
            builder.setView(dialogView);
            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.ER0210_CHECKBOX);
            // チェックボックスの参照を保持
            setAgreeCheckBox(checkBox);
            break;
        default:
            break;
        }
        return null;
    }

    // Felica読み取り結果（FeliCaReader.ResultCallback）
    @Override
    public void onFelicaReaderResult(int resultCode) {
        // Results are posted to `handler` rather than handled directly, so they run on its looper
        // and pass through the deferral in `handleMessage`.
        handler.sendEmptyMessage(resultCode);
    }

    public void setAgreeCheckBox(CheckBox agreeCheckBox) {
        this.agreeCheckBox = agreeCheckBox;
    }

    // Felica読み取り結果（NfcCardReader.ResultCallback）
    @Override
    public void onResult(int resultCode) {
        // This follows the same path as `onFelicaReaderResult`: the code is posted, then deferred
        // or handled by `handleReadMessage`.
        handler.sendEmptyMessage(resultCode);
    }

    // ダイアログキャンセル時に呼び出される（オーバーライド）
    @Override
    public void onDialogCancelled(final DialogFragment dialogFragment) {
        // Cancelling the how-to dialog (232) finishes the screen with 9003. Cancelling a
        // read-error dialog behaves like tapping its positive button.
        NoticeDialogFragment f = (NoticeDialogFragment) dialogFragment;
        final int formID = f.getFormId();
        final int dialogID = f.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formID, dialogID), new Object[0]);
        if (231 != formID) {
            // ER0200以外の場合
            super.onDialogCancelled(dialogFragment);
            return;
        }

        switch (dialogID) {
        case 232:
            onClickEr0210Cancel(null);
            break;
        case 234:
        case 235:
        case 236:
        case 237:
            onReadErrorDialogClick(dialogFragment.getDialog(), dialogID);
            break;
        default:
            // 不正なダイアログIDの場合は何もしない
            break;
        }
    }

    // ネガティブボタンクリック時に呼び出される（オーバーライド）
    @Override
    public void onNegativeClick(final DialogFragment dialogFragment) {
        NoticeDialogFragment f = (NoticeDialogFragment) dialogFragment;
        final int formID = f.getFormId();
        final int dialogID = f.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formID, dialogID), new Object[0]);
        // For form 231 a negative click does nothing beyond logging.
        if (231 != formID) {
            // ER0200以外の場合
            super.onNegativeClick(dialogFragment);
            return;
        }

    }

    // ポジティブボタンクリック時に呼び出される（オーバーライド）
    @Override
    public void onPositiveClick(final DialogFragment dialogFragment) {
        NoticeDialogFragment f = (NoticeDialogFragment) dialogFragment;
        final int formID = f.getFormId();
        final int dialogID = f.getDiagId();
        DebugLog.logEnterFormat(String.format("id_form:%d,id_diag:%d", formID, dialogID), new Object[0]);
        if (231 != formID) {
            // ER0200以外の場合
            super.onPositiveClick(dialogFragment);
            return;
        }

        // A positive tap on a read-error dialog returns to the ready layout. The how-to dialog's
        // OK is handled by `onClickEr0210Ok` instead.
        switch (dialogID) {
        case 234:
        case 235:
        case 236:
        case 237:
            onReadErrorDialogClick(dialogFragment.getDialog(), dialogID);
            break;
        default:
            // 不正なダイアログIDの場合は何もしない
            break;
        }
    }

    public CheckBox getAgreeCheckBox() {
        return agreeCheckBox;
    }

    // NFCフォアグラウンドディスパッチ有効化
    public void enableNfcForeground() {

        // `SINGLE_TOP` makes the dispatched tag reach this running instance through `onNewIntent`
        // instead of creating a new activity.
        Intent intent = new Intent(this, Er0200.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Mutable, because the dispatch fills the tag into this intent (required from target S).
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_MUTABLE);
        // Dispatch is limited to `ACTION_TAG_DISCOVERED` tags that offer the NfcF technology.
        // `nfcAdapter` is null on devices without NFC, and then nothing is enabled.
        IntentFilter[] filters = new IntentFilter[] { new IntentFilter(
                NfcAdapter.ACTION_TAG_DISCOVERED) };
        String[][] techList = new String[][] { new String[] { NfcF.class
                .getName() } };
        if(nfcAdapter!=null){
            nfcAdapter
            .enableForegroundDispatch(this, pendingIntent, filters, techList);
        }

    }

    // ボタン制御（戻る）
    public void onClickBack(View view) { //NOPM
        // This is the same 9003 result as `onClickEr0210Cancel`. The hardware back key also comes
        // here from `onKeyDown`.
        DebugLog.logEnter();
        setResult(9003);
        finish();
    }

    // 使い方画面 利用規約表示ボタンタップ
    public void onClickEmoneyReaderTos(View view) { //NOPM
        DebugLog.logEnter();
        // The terms URL is looked up by id 83 and opened outside this screen.
        String resultUrl = AppState.getLifecycleManager().getTermsUrl(83);
        openExternalUrl(resultUrl);
    }

    // 使い方画面 キャンセルボタンタップ
    public void onClickEr0210Cancel(View view) { //NOPM
        DebugLog.logEnter();
        setResult(9003);
        finish();
    }

    // 使い方画面 OKボタンタップ
    public void onClickEr0210Ok(View view) { //NOPM
        DebugLog.logEnter();

        // チェックボックスチェック状態の場合は読み取りフラグを変更する
        CheckBox checkBox = getAgreeCheckBox();
        // The flag is stored only when the box is checked. Once it is set, `onCreate` no longer
        // shows the how-to dialog.
        if (checkBox != null && checkBox.isChecked()) {

            ReadFlagStore.setReadFlag(getApplicationContext(),true);
        }
        // ダイアログ非表示
        if (dialogFragment != null) {
            // The field is cleared before `dismiss` so it no longer refers to the dialog being
            // closed.
            DialogFragment df = dialogFragment;
            dialogFragment = null;
            df.dismiss();
        }
    }

    // 「読み取り」
    public void onClickRead(View view) { //NOPM
        // Only after switching the layout to the reading state does the method start the read. The
        // ready layout returns through `showReadyScreen` after an error.
        DebugLog.logEnter();

        // 読み取りボタンを押した場合
        View buttonArea = findViewById(R.id.ER0200_READ_BUTTON_AREA);
        buttonArea.setVisibility(View.GONE);
        // 読み取り中を表示する
        View readingArea = findViewById(R.id.ER0200_READING_AREA);
        readingArea.setVisibility(View.VISIBLE);

        // 読み取り開始ボタンを非表示にする
        Button button = (Button) findViewById(R.id.ER0200_BUTTON_READ);
        button.setVisibility(View.GONE);

        // 読み取り開始
        startReading();
    }

    // 初期化
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);
        if (AppState.isNotReady()) {
            // 初期化動作中の場合はホーム画面へ遷移
            openHomeScreen();
            return;
        }

        // 画面ID設定
        setScreenId("ER0200");

        // 画面表示
        setContentView(R.layout.er0200);

        // This returns null on hardware without NFC. `enableNfcForeground` and `onPause` check for
        // null before using the adapter.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);

        // Created with this activity as its callback, so every posted result code ends up in
        // `handleMessage` on this thread's looper.
        handler = new Handler(this);
        // チェックボックスの参照を初期化
        setAgreeCheckBox(null);

        // The how-to dialog (form 231, id 232) is shown on each creation until the read flag is
        // stored.
        if(ReadFlagStore.getReadFlag(getApplicationContext())==false){
            // ダイアログ表示
            dialogFragment = NoticeDialogFragment.newInstance(231, 232);
            dialogFragment.show(getFragmentManager(), "ER0200");
        }

    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes a queued timeout so it is not delivered after the activity is destroyed.
            handler.removeMessages(-3);
        }
        super.onDestroy();
    }

    // 物理ボタン制御
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        DebugLog.logEnter();
        boolean ret = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // 物理「戻る」
            onClickBack((findViewById(R.id.BUTTON_RIGHT)));
            break;
        case KeyEvent.KEYCODE_SEARCH:
            ret = true;
            break;
        default:
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    @Override
    protected void onNewIntent(Intent i) {
        // The tag is stored even when no read is pending. A later `startReading` then finds it and
        // starts polling at once.
        pendingTag = i.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (this.waitingForTag) {
            handler.post(readPollTask);
        }
    }

    @Override
    public void onPause() {
        // 待ち受け停止
        if (handler != null) {
            // Polling is not restarted in `onResume`; only `onNewIntent` or `startReading` post it
            // again.
            handler.removeCallbacks(readPollTask);
        }

        // The dispatch enabled in `onResume` is turned off here, so tags are not routed to this
        // activity while it is paused.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            nfcAdapter.disableForegroundDispatch(Er0200.this);
        }
        super.onPause();
        // From here on, reader results are stored in `pendingMessage` instead of changing the UI.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The deferred result is replayed before `paused` is cleared, so it goes straight to
        // `handleReadMessage` rather than being stored again.
        if (pendingMessage != null) {
            handleReadMessage(pendingMessage);
            pendingMessage = null;
        }
        paused = false;

        // Foreground dispatch is re-enabled only when NFC is available. An unavailable adapter is
        // silently ignored here; `startReading` reports it when the user taps read.
        try{
            NfcCardReader.checkNfcAvailable(this.getApplicationContext());
            enableNfcForeground();
        }catch(NfcException e){
            // 通知しない
        }
        // アナリティクス送信
        AnalyticsTracker.showScreen(this, getString(R.string.GA_SCREEN_NAME_ER0200));
    }
}
