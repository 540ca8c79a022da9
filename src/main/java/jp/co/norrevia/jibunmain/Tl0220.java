package jp.co.norrevia.jibunmain;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.analytics.AnalyticsTracker;
import jp.co.norrevia.jibunmain.analytics.NotifyUrlBuilder;
import jp.co.norrevia.jibunmain.fragments.TimelineItem;
import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.model.Holdings;
import jp.co.norrevia.jibunmain.session.AppState;

public class Tl0220 extends BaseActivity {

    // ==== Override Methods =====================================================

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations closes the screen with no exit transition; it is called
        // after super.finish() so it applies to the finish just requested.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DebugLog.logEnter();

        // Only result 9402 from the link's request 10006 keeps this screen open. Any other pair,
        // including results of other requests, is copied with its Intent into this screen's own
        // result before closing, so the caller sees the child's outcome.
        if (requestCode == 10006 &&
                resultCode == 9402) {
            resumeScreenFlow();
        } else {
            setResult(resultCode, intent);
            finish();
        }
    }

    public void onClickBack(View view) {
        DebugLog.logEnter();
        // 9003 is the result reported when the user backs out; the hardware back key also comes
        // here, with a null view.
        setResult(9003);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.logEnter();
        super.onCreate(savedInstanceState);

        // When the app state is not ready, the home screen opens and the method returns before
        // setContentView, so none of the views below are looked up.
        if (AppState.isNotReady()) {
            openHomeScreen();
            return;
        }

        setScreenId("TL0220");
        setContentView(R.layout.tl0220);

        // 取得・表示
        String date = getIntent().getStringExtra("DATE");
        TextView dateText = (TextView) findViewById(R.id.TL0220_DATE);
        dateText.setText(date);

        String detail = getIntent().getStringExtra("DETAIL");
        TextView detailText = (TextView) findViewById(R.id.TL0220_DETAIL);
        detailText.setText(detail);

        // url link for DETAIL_TYPE="3"
        final String detailUrl = getIntent().getStringExtra("DETAIL_URL");
        final String notifyType = getIntent().getStringExtra("NOTIFY_TYPE");
        final TimelineItem.ItemType itemType = (TimelineItem.ItemType) getIntent().getSerializableExtra("ITEM_TYPE");
        final String detailType = getIntent().getStringExtra("DETAIL_TYPE");
        final String id = getIntent().getStringExtra("ID");
        // The extras are read up front into finals because the click listener runs later. For any
        // DETAIL_TYPE other than "3", the link view keeps its layout visibility and gets no
        // listener.
        if ("3".equals(detailType)) {
            // Webリンクを表示
            TextView webLink = (TextView) findViewById(R.id.TL0220_WEB_LINK);
            webLink.setVisibility(View.VISIBLE);

            webLink.setLinksClickable(true);
            webLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // GA
                    if (notifyType != null) {
                        String label = null;
                        // NOTIFY_TYPE "1" and "2" share one label and "3" has its own. Any other
                        // value leaves label null and sends no event, and a null NOTIFY_TYPE skips
                        // the switch entirely.
                        switch (notifyType) {
                            case "1":
                            case "2":
                                label = getString(R.string.GA_LABEL_SITE_AIRESULT_04);
                                break;
                            case "3":
                                label = getString(R.string.GA_LABEL_SITE_AIRESULT_03);
                                break;
                            default:
                                break;
                        }
                        if (label != null) {
                            AnalyticsTracker.trackEvent(Tl0220.this,
                                    getString(R.string.GA_CATEGORY_EXTERNAL_TRANSITION),
                                    getString(R.string.GA_ACTION_TAP),
                                    label);
                        }
                    }

                    String url = detailUrl;
                    // AIFOffer falls through into the empty default, so every item type ends up
                    // opening url; only AIFOffer rewrites it first.
                    switch (itemType) {
                        case AIFOffer:
                            Uri.Builder uri = Uri.parse(url).buildUpon();

                            if (!detailUrl.startsWith("jibunmain://")) {
                                // push
                                String push = AppState.getHttpClient().loadSecureData(getApplicationContext());
                                try {
                                    // The stored value's first character is dropped before it is
                                    // sent as push. A null or empty value adds no push parameter,
                                    // and a NullPointerException here is caught so the URL is
                                    // still built.
                                    if(null != push && !push.isEmpty()) {
                                        uri.appendQueryParameter("push", push.substring(1));
                                    }
                                } catch (NullPointerException e) {
                                }

                                //accountopen - 口座開設状況
                                if (!Holdings.hasForeignCurrencyHolding()) {
                                    // accountopen is "1" when Holdings reports a foreign currency
                                    // holding and "0" otherwise. For example, a URL with one
                                    // existing query parameter gains push and then accountopen=0
                                    // after it, in that order.
                                    uri = Uri.parse(uri.toString()).buildUpon();
                                    uri.appendQueryParameter("accountopen", "0");
                                } else {
                                    uri = Uri.parse(uri.toString()).buildUpon();
                                    uri.appendQueryParameter("accountopen", "1");
                                }

                                // Sent on each tap that rewrites the URL, before the next screen
                                // starts.
                                NotifyUrlBuilder.sendNotification(getApplicationContext(), NotifyUrlBuilder.buildTl0200Query(id, "PU_URL"));
                            }
                            url = uri.toString();
                    default:
                    }

                    // Screen id "TL0220" and request code 10006 travel with the URL, so the result
                    // returns to onActivityResult above.
                    ContentsTransitionActivity.startWithData(Tl0220.this, "TL0220", url,
                            10006);
                }
            });

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.logEnter();

        boolean retVal = true;
        // Back acts like the back button and is consumed, search is consumed with no action, and
        // other keys go to the base class, whose return value is passed on.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onClickBack(null);
                break;

            case KeyEvent.KEYCODE_SEARCH:
                // 何もしない
                break;

            default:
                retVal = super.onKeyDown(keyCode, event);
                break;
        }

        return retVal;
    }

}
