/*
 * Runs one HTTP GET on an AsyncTask background thread and passes the outcome to HttpService's
 * static handlers or straight to the callback. A 200 body is read fully into memory and sent with
 * its content type to onDownloadComplete. A 3xx response sends its Location and
 * FIDO-AppID-Redirect-Authorized headers to onRedirect. Any other code reports error 4001 with a
 * localized message. I/O failures after the connection is set up go to onDownloadError, and any
 * other exception reports error 99.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;
import android.os.AsyncTask;

import com.zenlabex.android.nc7000_3a_fs.fsclient.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Task for download data from a URL.
 *
 */
final class UrlFetchTask extends AsyncTask<String, Void, Void> {

    private HttpService service;

    private Context context;
    private DownloadCallback callback;

    /**
     * Constructor.
     *
     * @param service  service receiving the results
     * @param context  context used for resources
     * @param callback callback for the result or error
     */
    UrlFetchTask(HttpService service, Context context, DownloadCallback callback) {
        super();
        this.service = service;
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected final Void doInBackground(String... url) {
      HttpURLConnection httpUrlConnection = null;
      try {
        URL uri = null;
        try {
          // Only the first URL argument is used.
          uri = new URL(url[0]);
          httpUrlConnection = (HttpURLConnection) uri.openConnection();

          // Redirects are not followed automatically, so the 3xx branch can read the redirect
          // headers and hand them to the service.
          httpUrlConnection.setInstanceFollowRedirects(false);
          // service.timeout is in seconds; a value of 10 becomes 10000 ms for both the connect and
          // the read timeout.
          httpUrlConnection.setConnectTimeout(service.timeout * 1000);
          httpUrlConnection.setReadTimeout(service.timeout * 1000);

          if (service.userAgent != null) {
            httpUrlConnection.setRequestProperty("User-Agent", service.userAgent);
          }
          httpUrlConnection.setRequestProperty("Accept-encording", "identity");
          httpUrlConnection.setRequestProperty("Cache-Control", "no-cache");

          httpUrlConnection.setRequestMethod("GET");

          try {
            httpUrlConnection.connect();
            final int responseCode = httpUrlConnection.getResponseCode();
            if (responseCode ==  HttpURLConnection.HTTP_OK) {
              Logger.d("# HttpService OK " + responseCode);

              Logger.d("url = " + uri.toString());

              InputStream bufin = httpUrlConnection.getInputStream();
              ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
              int ch;
              // Reads one byte at a time until the end of the stream, keeping the whole body in
              // memory.
              while ((ch = bufin.read()) != -1) {
                byteArrayOutputStream.write(ch);
              }
              byte[] jsonstr = byteArrayOutputStream.toByteArray();

              //Report the result
              HttpService.onDownloadComplete(service, context, uri.toString(), jsonstr, httpUrlConnection.getContentType(), callback);

            } else if(responseCode >= 300 && responseCode <= 399){
              //redirect
              Logger.d("# HttpService redirect = " + responseCode);
              String location = httpUrlConnection.getHeaderField("Location");
              String authorized = httpUrlConnection.getHeaderField("FIDO-AppID-Redirect-Authorized");
              HttpService.onRedirect(service, context, uri.toString(), location, authorized, callback);

            } else {
              Logger.d("# HttpService server error = " + responseCode);
              try {
                String responseMessage = httpUrlConnection.getResponseMessage();
                // The resource string is formatted with the server's reason phrase and the numeric
                // status code.
                final String errMessage = context.getResources().getString(R.string.FS_EMSG_04001, responseMessage, responseCode);
                callback.onResult(null, 4001 , errMessage);
              } catch (Exception e) {
              }
            }
          } catch (IOException e) {

            httpUrlConnection.disconnect();

            //Report the connection error
            HttpService.onDownloadError(service, context, uri.toString(), e, callback);
          }

        } catch (Exception e) {
          // Failures outside the inner I/O block, such as a malformed URL or a failing
          // openConnection, end up here as code 99 with the exception message.
          callback.onResult(null, 99, e.getMessage());
        }
      }
      finally {
        // Releases the connection on every path, including after success or an error already
        // reported.
        if (httpUrlConnection != null) {
          httpUrlConnection.disconnect();
        }
      }
      return null;
    }

}
