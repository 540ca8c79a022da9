/*
 * Shows a dialog listing user names and reports the user's choice through a callback. show
 * inflates the layout, builds an AlertDialog, shows it and moves it near the top of the window,
 * then wires three exits. Cancelling by back or outside touch, or pressing the cancel button,
 * reports (false, -1), while tapping a row reports (true, position). UserListAdapter supplies the
 * rows and reuses recycled row views.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.faceprint;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenlabex.android.nc7000_3a_fs.fsasm.R;

import java.util.ArrayList;
import java.util.List;

public class FCUserChooseView {

	public abstract static class AuthntrUserChooseCompletion {
		/**
		 * userIndex is the position of the tapped row in the given list, or -1 when nothing was
		 * chosen.
		 */
		public abstract void onChooseCompletion(boolean userChoosed, int userIndex);
	}

	public void show(Context context, ArrayList<String> usernames, final AuthntrUserChooseCompletion callback) {
		// With no names, no dialog appears and the callback is never invoked, so a caller waiting
		// for it gets no answer.
		if (usernames == null || usernames.size() == 0) {
			return;
		}

		View dialogView = View.inflate(context, R.layout.fs_user_choose, null);

		Button cancelButton = dialogView.findViewById(R.id.fs_user_choose_button_cancel);

		ListView userList = dialogView.findViewById(R.id.fs_user_choose_list);

		AlertDialog dialog;
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			builder.setView(dialogView);

			dialog = builder.create();
		}

		dialog.show();

		// Gravity TOP with a y offset places the dialog dialog_margin_top pixels below the top
		// edge instead of centred.
		if (dialog.getWindow() != null) {
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.gravity = Gravity.TOP;
			params.y = context.getResources().getDimensionPixelSize(R.dimen.dialog_margin_top);
			dialog.getWindow().setAttributes(params);
		}

		// Because the dialog is cancelable, back and outside touches land here; dismiss() on the
		// other paths does not fire onCancel, so each exit reports exactly once.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				callback.onChooseCompletion(false, -1);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback runs before the dismiss, while the dialog is still on screen.
				callback.onChooseCompletion(false, -1);
				dialog.dismiss();
			}
		});

		userList.setAdapter(new UserListAdapter(context, usernames));
		userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				callback.onChooseCompletion(true, position);
				dialog.dismiss();
			}
		});
	}

	private class UserListAdapter extends BaseAdapter {
		private final List<String> users;

		private final Context mContext;

		UserListAdapter(Context context, List<String> users) {
			this.mContext = context;
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so the position reported on a tap indexes usernames
			// directly.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is passed in; the text is set on
			// every call so a reused row shows the right name.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.fs_user_choose_cell, parent, false);
			}
			TextView titleText = convertView.findViewById(R.id.fs_user_cell_title);
			titleText.setText(users.get(position));
			return convertView;
		}
	}
}
