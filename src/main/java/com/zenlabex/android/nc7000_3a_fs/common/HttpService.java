/*
 * Downloads a document over HTTP GET and reports through a DownloadCallback, with settings taken
 * from FSParameter at construction. download() resets the retry counter and starts a fetch task;
 * the static handlers take the instance and callback and choose the next step: retry or report
 * 4000 on error, follow an allowed redirect or report 4002, and accept only the FIDO trusted-apps
 * JSON content type.
 */
package com.zenlabex.android.nc7000_3a_fs.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenlabex.android.nc7000_3a_fs.fsclient.R;
import com.zenlabex.android.nc7000_3a_fs.sdk.FSParameter;

import java.nio.charset.Charset;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * HTTP通信サービス
 *
 */
public class HttpService {
	public String userAgent;
	public int timeout;
	
	/**
	 * retryCount persists across retries and redirects of one download and is reset only by
	 * download().
	 */
	int retryMax;
	int retryInterval;
	int retryCount;

	public HttpService() {
		FSParameter fsp = new FSParameter();
		userAgent = fsp.httpUserAgent;
		timeout = fsp.httpTimeout;
		retryMax = fsp.httpRetry;
		retryInterval = fsp.httpRetryInterval;
	}

	/**
	 * 通信エラー時の処理。リトライ上限を超えた場合はエラーを通知し、
	 * そうでない場合はリトライ間隔を空けて再度ダウンロードを行う。
	 */
	static void onDownloadError(HttpService service, Context context, String url, Exception e, DownloadCallback cb) {
		// With retryMax 2, failures one and two schedule retries and the third reports 4000, so at
		// most three attempts are made.
		service.retryCount++;
		if (service.retryCount > service.retryMax) {
			try {
				cb.onResult(null, 4000, e.getMessage());
			} catch (Exception e1) {
				return;
			}
		} else {
			ServiceRequestRunnable retry = new ServiceRequestRunnable(service, context, url, cb);
			long delay = service.retryInterval * 1000;
			if (Common.isMainThread()) {
				// On the main thread the retry is posted to the main looper after the delay
				// instead of using a scheduler.
				new Handler(Looper.getMainLooper()).postDelayed(retry, delay);
				return;
			}
			// Each retry creates a new single-thread scheduler. Off the main thread the retry runs
			// after the delay, and the scheduler ends once the retry has run.
			ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, new PriorityThreadFactory(service));
			executor.schedule(retry, delay, TimeUnit.MILLISECONDS);
			executor.shutdown();
		}
	}

	/**
	 * リダイレクト応答時の処理。リダイレクトが許可されている場合のみ転送先へアクセスする。
	 */
	static void onRedirect(HttpService service, Context context, String url, String location,
			String redirectAuthorized, DownloadCallback cb) {
		if (location != null && !location.isEmpty()) {
			// Only the exact lowercase string true allows the redirect; values such as TRUE are
			// refused.
			if (redirectAuthorized != null && !redirectAuthorized.isEmpty() && redirectAuthorized.equals("true")) {
				// Uses startDownload, not download, so the redirect does not reset the retry
				// count.
				service.startDownload(context, location, cb);
			} else {
				try {
					cb.onResult(null, 4002,
							context.getResources()
							.getString(R.string.FS_EMSG_04003, "FIDO-AppID-Redirect-Authorized", redirectAuthorized));
				} catch (Exception e) {
					return;
				}
			}
		} else {
			try {
				cb.onResult(null, 4002, context.getResources().getString(R.string.FS_EMSG_04003, "Location", ""));
			} catch (Exception e) {
				// コールバック内の例外は無視する
			}
		}
	}

	/**
	 * ダウンロード完了時の処理。Content-Typeを確認し、結果を通知する。
	 */
	static void onDownloadComplete(HttpService service, Context context, String url, byte[] body,
			String contentType, DownloadCallback cb) {
		boolean contentTypeOk = false;
		if (contentType != null && !contentType.isEmpty()) {
			Logger.d("# HttpService checkTflContentType");
			Logger.d("contentType=" + contentType);
			// Each parameter part is trimmed and compared exactly, so
			// application/fido.trusted-apps+json; charset=UTF-8 passes on its first part.
			String[] types = contentType.split(";");
			for (String type : types) {
				if (type.trim().equals("application/fido.trusted-apps+json")) {
					Logger.d("contentType check OK");
					contentTypeOk = true;
					break;
				}
			}
			if (!contentTypeOk) {
				Logger.d("contentType check NG");
			}
		}
		// A null or empty Content-Type also ends here with 4002.
		if (!contentTypeOk) {
			try {
				cb.onResult(null, 4002, context.getResources().getString(R.string.FS_EMSG_04002, contentType));
			} catch (Exception e) {
				return;
			}
		} else {
			// The body is decoded as UTF-8 regardless of any charset parameter.
			String content = new String(body, Charset.forName("UTF-8"));
			Logger.d("# HttpService downloadComplete");
			Logger.d("content=" + content);
			try {
				cb.onResult(content, 0, null);
			} catch (Exception e) {
				// コールバック内の例外は無視する
			}
		}
	}

	/**
	 * GET通信による外部のURLアクセスを行う。
	 * 
	 * @param url 接続先の絶対パスのURI
	 */
	final void startDownload(Context context,String url,DownloadCallback cb) {
		UrlFetchTask urltask = new UrlFetchTask(this,context,cb);
		urltask.execute(url);
	}
	/**
	 * HTTP Getアクセス
	 * 
	 * @param url
	 * @param cb
	 */
	public final void download(Context context,final String url, DownloadCallback cb) {
		retryCount = 0;
		startDownload(context,url,cb);
	}
}
