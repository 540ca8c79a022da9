// Stand-in for com.google.android.gms.common.api.PendingResult (Play services): a result that is
// already there; the callback gets it at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<? super R> callback) {
        // The callback runs at once on the calling thread; the real result may arrive later.
        callback.onResult(result);
    }
}
