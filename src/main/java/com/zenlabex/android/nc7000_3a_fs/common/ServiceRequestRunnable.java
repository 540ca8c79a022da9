package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;

/**
 * Runnable task for downloads.
 *
 */
final class ServiceRequestRunnable implements Runnable {

    private HttpService service;
    private Context context;
    private DownloadCallback callback;
    private String url;

    /**
     * Constructor.
     *
     * @param service  service performing the download
     * @param context  context passed to the service
     * @param url      URL to download
     * @param callback callback for the result
     */
    ServiceRequestRunnable(HttpService service, Context context, String url, DownloadCallback callback) {
        this.service = service;
        this.context = context;
        this.url = url;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Runs the download on the executor thread that takes this runnable.
        service.startDownload(context, url, callback);
    }

}
