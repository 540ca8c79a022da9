// Stand-in for com.google.android.gms.common.api.GoogleApiClient (Play services). The client of an
// activity connects as Play services allow it (GooglePlayServicesUtil's check): after build, on the
// main thread, its callbacks hear onConnected, or its failure listener gets the check's code
// (API_UNAVAILABLE when one of its APIs is missing on this device).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<Api> apis;
    private boolean disconnected;

    private GoogleApiClient(List<Api> apis) {
        this.apis = apis;
    }

    public static class Builder {
        private final Context context;
        private final List<Api> apis = new ArrayList<>();
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();
        private OnConnectionFailedListener failedListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addApi(Api api) {
            apis.add(api);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
            callbacks.add(callback);
            return this;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.failedListener = listener;
            return this;
        }

        public GoogleApiClient build() {
            final GoogleApiClient client = new GoogleApiClient(apis);
            int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            for (Api api : apis) {
                if (check == ConnectionResult.SUCCESS && !api.isAvailable()) {
                    check = ConnectionResult.API_UNAVAILABLE;
                }
            }
            final int available = check;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (client.disconnected) {
                        return;
                    }
                    if (available == ConnectionResult.SUCCESS) {
                        for (ConnectionCallbacks callback : callbacks) {
                            callback.onConnected(null);
                        }
                    } else if (failedListener != null) {
                        failedListener.onConnectionFailed(new ConnectionResult(available));
                    }
                }
            });
            return client;
        }
    }

    /** The activity no longer manages this client. */
    public void stopAutoManage(FragmentActivity activity) {
        disconnected = true;
    }

    /** A client disconnected before its callbacks ran hears none of them. */
    public void disconnect() {
        disconnected = true;
    }
}
