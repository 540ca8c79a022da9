// Stand-in for com.google.android.gms.tapandpay.TapAndPay (Google Pay issuer API). This device has
// no Google Pay: a client with its API fails to connect (API_UNAVAILABLE), status requests fail with
// TAP_AND_PAY_UNAVAILABLE, and tokenizing or selecting a token starts nothing.
package com.google.android.gms.tapandpay;

import android.app.Activity;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tapandpay.issuer.PushTokenizeRequest;

public class TapAndPay {
    public static final int TAP_AND_PAY_UNAVAILABLE = 15009;
    public static final Api TAP_AND_PAY_API = new Api("TapAndPay", false);
    public static final TapAndPay TapAndPay = new TapAndPay();

    public interface GetTokenStatusResult extends Result {
        TokenStatus getTokenStatus();
    }

    public static class TokenStatus {
        private final int tokenState;
        private final boolean selected;

        public TokenStatus(int tokenState, boolean selected) {
            this.tokenState = tokenState;
            this.selected = selected;
        }

        public int getTokenState() {
            return tokenState;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    public PendingResult<GetTokenStatusResult> getTokenStatus(GoogleApiClient client, int tokenServiceProvider, String issuerTokenId) {
        // Every status request fails, and the result's getTokenStatus gives null.
        final Status status = new Status(TAP_AND_PAY_UNAVAILABLE);
        return new PendingResult<GetTokenStatusResult>(new GetTokenStatusResult() {
            @Override
            public TokenStatus getTokenStatus() {
                return null;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /**
     * No activity starts, so no result ever comes back for requestCode.
     */
    public void pushTokenize(GoogleApiClient client, Activity activity, PushTokenizeRequest request, int requestCode) {
    }

    public void requestSelectToken(GoogleApiClient client, Activity activity, String issuerTokenId, int tokenServiceProvider, int requestCode) {
    }
}
