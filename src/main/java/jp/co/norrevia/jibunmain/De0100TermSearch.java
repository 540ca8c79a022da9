/*
 * Lets the user pick a start date and an end date and returns them to the calling screen as an
 * activity result. Both date buttons open a DatePickerFragment on touch or on a digit key event.
 * The fragment preloads the picker from the tapped button's text and writes the chosen date back
 * to that button as yyyy/MM/dd. onCreate fills the buttons with defaults computed by
 * shiftCalendar. onClickSearch reparses the button texts, rejects a start after the end, and
 * finishes with result code 4 and yyyyMMdd strings; back finishes with 50.
 */
package jp.co.norrevia.jibunmain;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;
import jp.co.norrevia.jibunmain.view.SpinnerDatePickerDialog;

/**
 * 取引明細履歴（期間検索）画面
 *
 */
public class De0100TermSearch extends BaseActivity {

    /**
     * 日付選択ダイアログのフラグメント
     */
    public static class DatePickerFragment extends DialogFragment {

        /**
         * リクエストコード
         */
        private int requestCode;

        /**
         * 対象ボタン
         */
        private Button targetButton;

        /**
         * リクエストコードを設定する
         * @param code リクエストコード
         */
        public void setRequestCode(int code) {
            this.requestCode = code;
        }

        /**
         * 対象ボタンを設定する
         */
        public void setTargetButton(Button button) {
            this.targetButton = button;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog datePicker = null;
            // Any request code other than 113 gets the spinner picker; 113 falls back to the plain
            // DialogFragment dialog.
            if (requestCode != 113) {
                DatePickerDialog.OnDateSetListener mDateSettedListener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        Calendar myCalender = Calendar.getInstance();
                        // The month arrives zero-based from the picker, and the time is set to
                        // 01:00:00. Only the date part survives the yyyy/MM/dd format, so year
                        // 2021, monthOfYear 2, day 9 shows as 2021/03/09.
                        myCalender.set(year, monthOfYear, dayOfMonth, 1, 0, 0);

                        Date targetDate = myCalender.getTime();
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                        if (targetButton != null) {
                            targetButton.setText(sdf.format(targetDate));

                        }
                    }
                };

                // The picker starts on 1980, month 0, day 1, which is January 1 with zero-based
                // months. When a target button is set, applyDateToDialog then moves it to the
                // button's date.
                datePicker = new SpinnerDatePickerDialog(
                        getActivity(), mDateSettedListener,
                        1980, 0, 1);
                ((SpinnerDatePickerDialog) datePicker).onCreatePanelView(1980);
                ((SpinnerDatePickerDialog) datePicker).onCreatePanelView(0);
                ((SpinnerDatePickerDialog) datePicker).onCreatePanelView(1);
                ((SpinnerDatePickerDialog) datePicker)
                        .setOnKeyListener(new BackKeyListener());
                datePicker.setCancelable(true);

                applyDateToDialog(requestCode, datePicker);
            } else {
                datePicker = super.onCreateDialog(savedInstanceState);
            }

            return datePicker;
        }
        /**
         * 表示開始日のデフォルトをセットします。
         */
        private void applyDateToDialog(int requestCode, Dialog dialog) {
            AlertDialog targetDialog = (AlertDialog) dialog;
            switch (requestCode) {
            case 113:
                targetDialog.setMessage(getString(R.string.St0190_MSG));
                break;
            default:
                if (targetButton != null) {
                    String dateString = targetButton.getText().toString();
                    StringBuffer year = new StringBuffer();
                    StringBuffer month = new StringBuffer();
                    StringBuffer day = new StringBuffer();

                    int separatorCount = 0;
                    // Characters are sorted into year, month and day by how many slashes come
                    // before them. Anything after a third slash matches no case and is ignored,
                    // and "2021/03/09" yields "2021", "03" and "09".
                    for(int index = 0; index < dateString.length(); index++) {
                        char nowChar = dateString.charAt(index);
                        if (nowChar != '/') {
                            switch (separatorCount) {
                            case 0:
                                year.append(nowChar);
                                break;
                            case 1:
                                month.append(nowChar);
                                break;
                            case 2:
                                day.append(nowChar);
                                break;
                            }
                        } else {
                            separatorCount++;
                        }
                    }

                    // updateDate takes a zero-based month, so "03" is passed as 2.
                    Integer targetYear = Integer.parseInt(year.toString());
                    Integer targetMonth = Integer.parseInt(month.toString());
                    Integer targetDay = Integer.parseInt(day.toString());

                    ((DatePickerDialog) dialog).updateDate(targetYear,targetMonth - 1, targetDay);
                }
                break;
            }
        }
    }

    /**
     * 日付をシフトする
     *
     * @param cal カレンダー
     * @param year 年シフト
     * @param month 月シフト
     * @param date 日シフト
     * @param hour 時シフト
     * @param minute 分シフト
     * @param second 秒シフト
     * @param ms 秒以下
     * @return シフト後カレンダー
     */
    public Calendar shiftCalendar(Calendar cal, int year, int month,
            int date, int hour, int minute, int second, int ms) {
        if(cal == null) {
            cal = Calendar.getInstance();
        }

        int targetYear = year;
        int targetMonth = month;
        int targetDay = date;
        int targetHour = hour;
        int targetMinute = minute;
        int targetSecond = second;
        int targetMS = ms;

        // Fields are added from largest to smallest, each with Calendar rollover and month-end
        // clamping. 31 March with -1 month gives the last day of February, and -5 months from
        // January lands in August of the previous year.
        cal.add(Calendar.YEAR, targetYear);
        cal.add(Calendar.MONTH, targetMonth);
        cal.add(Calendar.DATE, targetDay);
        cal.add(Calendar.HOUR_OF_DAY, targetHour);
        cal.add(Calendar.MINUTE, targetMinute);
        cal.add(Calendar.SECOND, targetSecond);
        cal.add(Calendar.MILLISECOND, targetMS);

        return cal;
    }


    /**
     * 表示開始日のデフォルト・表示終了日のデフォルトをセットします。
     * @param fromButton　表示開始日のボタン
     * @param toButton　表示終了日のボタン
     *
     */
    private void initDateButtons(Button fromButton, Button toButton) {
        SimpleDateFormat yearMonth = new SimpleDateFormat("yyyy/MM");
        SimpleDateFormat fullDate = new SimpleDateFormat("yyyy/MM/dd");
        // The start default is five months back, cut to the first of that month by formatting only
        // year and month and appending "/01". A current date in July gives February 01 of the same
        // year, so day clamping never matters here. The end default is today.
        Calendar fromCalendar = shiftCalendar(null, 0,-5, 0, 0, 0, 0, 0);
        Calendar toCalendar = shiftCalendar(null, 0, 0, 0, 0, 0, 0, 0);

        String fromDateDefaultValue = yearMonth.format(fromCalendar.getTime()) + "/01";
        String toDateDefaultValue = fullDate.format(toCalendar.getTime());

        fromButton.setText(fromDateDefaultValue);
        toButton.setText(toDateDefaultValue);
    }

    /**
     * 戻るボタンクリック時の処理
     * @param view ビュー
     */
    public void onClickBack(View view) {
        DebugLog.logEnter();
        setResult(50);
        finish();
    }

    /**
     * 日付選択時の処理
     * @param view ビュー
     */
    public void onClickDate(View view) {
        DebugLog.logEnter();
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        // The button's view id becomes the request code and the view itself becomes the target, so
        // the tapped view has to be a Button for the cast to succeed.
        datePickerFragment.setRequestCode(view.getId());
        datePickerFragment.setTargetButton((Button)view);
        datePickerFragment.show(getFragmentManager(), "");
    }

    /**
     * 検索ボタンクリック時の処理
     * @param view ビュー
     */
    public void onClickSearch(View view) {
        DebugLog.logEnter();
        Button startDateButton = (Button) findViewById(R.id.BUTTON_STARTDATE);
        Button endDateButton = (Button) findViewById(R.id.BUTTON_ENDDATE);
        String fromDateString = startDateButton.getText().toString();
        String toDateString = endDateButton.getText().toString();

        SimpleDateFormat strSdf = new SimpleDateFormat();
        SimpleDateFormat dateSdf = new SimpleDateFormat("yyyyMMdd");
        // With lenient parsing, out-of-range fields roll over instead of failing, so 2021/02/30
        // parses as a date in March. Only text that does not fit the pattern raises
        // ParseException.
        strSdf.setLenient(true);
        strSdf.applyPattern("yyyy/MM/dd");

        Date fromDateTemp = null;
        Date toDateTemp = null;

        try {
            fromDateTemp = strSdf.parse(fromDateString);
            toDateTemp = strSdf.parse(toDateString);
        } catch (ParseException e) {
            String title = getString(R.string.ERROR);
            String message = getString(R.string.De0310_MSG01);

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DebugLog.logEnter();
                }
            });
            alert.setOnKeyListener(new BackKeyListener());
            alert.setCancelable(true);
            alert.show();

            return;
        }

        // Only a start strictly after the end is rejected; equal dates pass.
        if(fromDateTemp.compareTo(toDateTemp) > 0) {
            String title = getString(R.string.ERROR);
            String message = getString(R.string.De0310_MSG01);

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DebugLog.logEnter();
                }
            });
            alert.setOnKeyListener(new BackKeyListener());
            alert.setCancelable(true);
            alert.show();
        } else {
            Calendar fromCalendarTemp = Calendar.getInstance();
            Calendar toCalendarTemp = Calendar.getInstance();
            fromCalendarTemp.setTime(fromDateTemp);
            toCalendarTemp.setTime(toDateTemp);

            // The parsed dates sit at midnight. Adding one hour moves both to 01:00, the time
            // onDateSet uses, and the yyyyMMdd output keeps the same day.
            fromCalendarTemp = shiftCalendar(fromCalendarTemp, 0, 0, 0, 1, 0, 0, 0);
            toCalendarTemp = shiftCalendar(toCalendarTemp, 0, 0, 0, 1, 0, 0, 0);

            Date fromDate = fromCalendarTemp.getTime();
            Date toDate = toCalendarTemp.getTime();

            Intent intentKei01 = new Intent(getApplicationContext(),De0100.class);
            // KEY_TYPE 0 comes with yyyyMMdd strings, so 2021/03/09 becomes "20210309";
            // De0100AmountSearch sends 1 with amounts instead.
            intentKei01.putExtra("KEY_TYPE", 0);
            intentKei01.putExtra("KEY_FROM_DATE", dateSdf.format(fromDate));
            intentKei01.putExtra("KEY_TO_DATE", dateSdf.format(toDate));
            setResult(4, intentKei01);
            finish();
        }
    }

    /*
     * (非 Javadoc)
     * @see jp.co.norrevia.jibunmain.BaseActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // If the app state is not ready, the home screen opens and the buttons are never
        // initialised.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("DE0100TERMSEARCH");

        setContentView(R.layout.de0100_term_search);

        // ソフトキーボードを表示しません
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button fromDateButton = (Button) findViewById(R.id.BUTTON_STARTDATE);
        Button toDateButton = (Button) findViewById(R.id.BUTTON_ENDDATE);

        initDateButtons(fromDateButton, toDateButton);
        View.OnTouchListener dateButtonTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DebugLog.logEnter();
                // Only a press on an unfocused button opens the picker here. Returning false
                // leaves the touch to the normal button handling, such as focus and click.
                if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
                    onClickDate(v);
                }
                return false;
            }
        };
        fromDateButton.setOnTouchListener(dateButtonTouchListener);
        toDateButton.setOnTouchListener(dateButtonTouchListener);

        final View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                DebugLog.logEnter();
                // This acts on every key action other than ACTION_DOWN, such as the key-up, so a
                // digit opens the picker without being consumed.
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                    case KeyEvent.KEYCODE_0:
                    case KeyEvent.KEYCODE_1:
                    case KeyEvent.KEYCODE_2:
                    case KeyEvent.KEYCODE_3:
                    case KeyEvent.KEYCODE_4:
                    case KeyEvent.KEYCODE_5:
                    case KeyEvent.KEYCODE_6:
                    case KeyEvent.KEYCODE_7:
                    case KeyEvent.KEYCODE_8:
                    case KeyEvent.KEYCODE_9:
                        onClickDate(v);
                        break;
                    default:
                        break;
                    }
                }
                return false;
            }
        };

        fromDateButton.setOnKeyListener(keyListener);
        toDateButton.setOnKeyListener(keyListener);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean ret = true;

        switch (keyCode) {
        // Back routes through onClickBack to give result 50. The search key is consumed without
        // effect, and other keys go to the superclass.
        case KeyEvent.KEYCODE_BACK:
            onClickBack(findViewById(R.id.BUTTON_LEFT));
            break;

        case KeyEvent.KEYCODE_SEARCH:
            break;

        default:
            ret = super.onKeyDown(keyCode, event);
            break;
        }

        return ret;
    }
}
