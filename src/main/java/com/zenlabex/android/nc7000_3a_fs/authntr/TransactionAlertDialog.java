/*
 * Shows transaction text in a dialog anchored near the top of the screen and reports the user's
 * choice through ConfirmationCallback. The accept button reports true; the deny button or
 * cancelling with back or an outside tap reports false. Exceptions thrown by the callback are
 * swallowed.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

public class TransactionAlertDialog {
	/**
	 * One handler serves both buttons and tells them apart by view id; it reports before
	 * dismissing, so if onResult throws, the dialog stays open.
	 */
	private static class ClickHandler implements View.OnClickListener {
		final ConfirmationCallback listener;
		final AlertDialog dialog;

		private ClickHandler(AlertDialog dialog, ConfirmationCallback listener) {
			this.listener = listener;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			try {
				listener.onResult(v.getId() == R.id.fs_transaction_accept);
				dialog.dismiss();
			} catch (Exception ignored) {
			}
		}
	}

	public interface ConfirmationCallback {
		void onResult(boolean accepted);
	}

	public static void showTransactionAlert(Context ctx, String text, final ConfirmationCallback callback) {
		View root = View.inflate(ctx, R.layout.fs_fctransaction_alert_text, null);
		// A trailing newline is added to non-empty text that lacks one, e.g. "Pay 10" becomes "Pay
		// 10\n"; empty or null text is left unchanged.
		if (!TextUtils.isEmpty(text) && text.charAt(text.length() - 1) != '\n')
			text += '\n';
		((TextView)root.findViewById(R.id.fs_transaction_text)).setText(text);

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					callback.onResult(false);
				} catch (Exception ignored) {
				}
			}
		});
		builder.setView(root);
		AlertDialog dialog = builder.create();
		if (dialog.getWindow() != null) {
			WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
			attrs.gravity = Gravity.TOP;
			attrs.y = 20;
			dialog.getWindow().setAttributes(attrs);
		}
		dialog.show();

		ClickHandler h = new ClickHandler(dialog, callback);
		root.findViewById(R.id.fs_transaction_accept).setOnClickListener(h);
		root.findViewById(R.id.fs_transaction_deny).setOnClickListener(h);
	}
}
