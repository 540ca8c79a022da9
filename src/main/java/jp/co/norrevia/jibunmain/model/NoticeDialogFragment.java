/*
 * Builds the app's alert and confirmation dialogs inside a DialogFragment. The content is chosen
 * by a pair of integers, a form id and a dialog id, kept in the fragment arguments. The host
 * activity must implement NoticeDialogListener: onAttach captures it, and every button, cancel,
 * dismiss and destroy event goes back through it. Some dialogs are built wholly or partly by the
 * listener itself. createDialog dispatches on the form id and then on the dialog id, and retries
 * any pair it does not know under a fallback form until a case matches or the default branch ends
 * the chain. Two static fields remember the last builder-made dialog and its dialog id, so a copy
 * still showing with the same dialog id is dismissed before a new one is built.
 */
package jp.co.norrevia.jibunmain.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import jp.co.norrevia.jibunmain.R;
import jp.co.norrevia.jibunmain.session.AppState;

public class NoticeDialogFragment extends DialogFragment {

	// Consumes the search key so that it does not close the dialog.
	protected static class SearchKeyListener implements AlertDialog.OnKeyListener {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			DebugLog.logEnter();
			// Returning true marks the event as handled, so the dialog never sees the search key.
			// Every other key, back included, returns false and keeps its normal handling, so back
			// can still cancel a cancelable dialog.
			if (keyCode == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Callbacks the host activity has to supply. Click handlers report a button by its meaning,
	 * not by its slot: an OK-style button calls onPositiveClick even when it sits in the builder's
	 * negative slot. buildDialog receives the fragment's fresh builder. For form 102 the Dialog it
	 * returns is shown as is, while for 231/232 and 2003/41 only its changes to the builder count
	 * and its return value is dropped.
	 */
	public interface NoticeDialogListener {
		public void onPositiveClick(DialogFragment dialog);
		public void onNegativeClick(DialogFragment dialog);
		public void onDialogCancelled(DialogFragment dialog);
		public void onDialogDestroyed(DialogFragment dialog);
		public Dialog buildDialog(DialogFragment dialog, AlertDialog.Builder builder);
	}

	/**
	 * Set in onAttach from the host activity and used by every click handler and lifecycle
	 * callback. It is null until attach, so createDialog depends on onCreateDialog running after
	 * the fragment is attached.
	 */
	private NoticeDialogListener listener;

	/**
	 * Shared by every instance in the process: the last AlertDialog made through the builder path,
	 * together with its dialog id, or null and -1 when none is tracked. Custom Dialogs and
	 * listener-built ones return early and are never recorded here.
	 */
	private static AlertDialog shownDialog = null;
	private static int shownDiagId = -1;
	/**
	 * Format argument for the 1440/1441 message. The field starts out null in a recreated
	 * fragment, so the same value is also kept in the arguments under "messageArg" and read back
	 * from there when this is null.
	 */
	private String messageArg = null;

	/**
	 * Updates the field at once but copies the value into the arguments only when they already
	 * exist. A call made before setArguments keeps the value in the field alone, and it would then
	 * not survive recreation.
	 */
	public void setMessageArg(String innerMessageArg) {
		messageArg = innerMessageArg;
		if (getArguments() != null) {
			getArguments().putString("messageArg", innerMessageArg);
		}
	}

	/**
	 * An empty public constructor lets the framework recreate the fragment. All lasting state is
	 * held in the arguments Bundle.
	 */
	public NoticeDialogFragment() {
	}

	/**
	 * Stores both ids in a new argument Bundle and then calls setMessageArg("") after
	 * setArguments. As a result, an instance made here always carries an empty "messageArg" that
	 * 1440/1441 can fall back on.
	 */
	public static NoticeDialogFragment newInstance(int id_form, int id_diag) {
		DebugLog.logEnterFormat(String.format("id_form:%d id_diag:%d", id_form, id_diag), new Object[0]);

		NoticeDialogFragment f = new NoticeDialogFragment();
		Bundle args = new Bundle();
		args.putInt("id_form", id_form);
		args.putInt("id_diag", id_diag);
		f.setArguments(args);
		f.setMessageArg("");
		return f;
	}

	/**
	 * Reads the form id from the arguments. Once createDialog has run, this is the form that
	 * actually built the dialog, which can differ from the one given to newInstance: a fragment
	 * made with (40, 41) misses form 40's cases, retries as 2003, and then reports 2003.
	 */
	public int getFormId() {
		return getArguments().getInt("id_form");
	}

	/**
	 * Like getFormId, this returns the dialog id in the arguments. createDialog rewrites that
	 * value, but every fallback call passes the same dialog id along, so it stays equal to the
	 * requested one.
	 */
	public int getDiagId() {
		return getArguments().getInt("id_diag");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (NoticeDialogListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement NoticeDialogListener");
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		int id_form = getArguments().getInt("id_form");
		int id_diag = getArguments().getInt("id_diag");
		DebugLog.logEnterFormat(String.format("id_form:%d id_diag:%d", id_form, id_diag), new Object[0]);

		listener.onDialogCancelled(this);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return createDialog(getArguments().getInt("id_form"), getArguments().getInt("id_diag"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		int id_form = getArguments().getInt("id_form");
		int id_diag = getArguments().getInt("id_diag");
		if ((id_form == 102) && (id_diag == 2)) {
			listener.onDialogDestroyed(this);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		int id_form = getArguments().getInt("id_form");
		int id_diag = getArguments().getInt("id_diag");
		DebugLog.logEnterFormat(String.format("id_form:%d id_diag:%d", id_form, id_diag), new Object[0]);

		// The 2003/41 check also matches dialogs first requested under forms 40 or 510, because
		// the fallback rewrites the stored form id to 2003 before this method runs.
		if ((id_form == 2003) && (id_diag == 41)) {
			listener.onDialogCancelled(this);
		}
		if ((id_form == 102) && (id_diag == 2)) {
			listener.onDialogCancelled(this);
		}
	}

	/**
	 * Dispatches on id_form and then on id_diag. Each known pair either fills a fresh
	 * AlertDialog.Builder or returns a custom or listener-built Dialog directly; an unknown pair
	 * recurses with a fallback form id. For example, createDialog(80, 999) misses every form 80
	 * case and calls createDialog(2000, 999). That call misses 113 and calls createDialog(0, 999),
	 * and form 0 hits the outer default, which logs, sets the ERROR title and creates the dialog.
	 * Fallbacks only lead toward 2000 and then 0, so the recursion stops after a few calls.
	 */
	public Dialog createDialog(int id_form, int id_diag) {
		DebugLog.logEnterFormat(String.format("id_form:%d id_diag:%d", id_form, id_diag), new Object[0]);

		// A dialog with the same id that is still showing is closed before a new one is built.
		if (shownDialog != null) {
			// Only the dialog id is compared, not the form id, so a showing dialog with the same
			// dialog id is dismissed even if another form built it. The check runs again on each
			// recursive call, but after the first dismissal shownDialog is null and the check is
			// skipped.
			if ((shownDialog.isShowing()) && (id_diag == shownDiagId)) {
				shownDialog.dismiss();
				shownDialog = null;
				shownDiagId = -1;
			}
		}
		// Writes the ids being built back into the arguments. Each recursive call writes after its
		// caller, so the Bundle ends up holding the last form tried. getFormId, onDismiss,
		// onDestroyView and a rebuild after recreation all see that resolved pair rather than the
		// requested one.
		Bundle args = this.getArguments();
		args.putInt("id_form", id_form);
		args.putInt("id_diag", id_diag);

		// Each call makes its own builder, and a call that recurses leaves its builder unused. The
		// search-key listener is likewise made anew on each call.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final DialogInterface.OnKeyListener searchKey = (new SearchKeyListener());
		switch (id_form) {
			case 20:
				switch (id_diag) {
					case 155:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(R.string.Cm0200_ERROR_MSG);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2000, id_diag);
				}
				// Common tail for this form's builder cases: back may cancel the dialog, and the
				// search key is swallowed. Most forms below end with the same two calls.
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 40:
				switch (id_diag) {
					case 84:
						builder.setTitle(getString(R.string.CONFIRM));
						String message = getString(R.string.Lo0300_MSG01);
						builder.setMessage(message);
						// OK is placed in the negative slot and CANCEL in the positive slot, but
						// each handler follows its label: OK reports onPositiveClick and CANCEL
						// reports onNegativeClick. The same arrangement recurs in the OK/CANCEL
						// confirmations further down.
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 151:
					case 152:
					case 153:
						builder.setTitle(getString(R.string.ERROR));
						// Reuses the message variable declared in case 84, which is in scope for
						// the whole switch block. The resource loader's subtitle is preferred, and
						// a null or empty subtitle falls back to the generic Cm0110 text.
						message = AppState.getResourceLoader().getSubtitle();
						if ((message == null) || (message.equals(""))) {
							message = getString(R.string.Cm0110_ERROR_MSG);
						}
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2003, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 80:
				switch (id_diag) {
					case 155:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(getString(R.string.Cm0200_ERROR_MSG));
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 86:
						// Uses a custom layout instead of the builder. Only the layout's cancel
						// button is wired, and it reports onNegativeClick. The Dialog returns
						// without being recorded in shownDialog, so a later request with the same
						// dialog id does not dismiss it.
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View tv = inflater.inflate(R.layout.lo0500, null);
						//「キャンセル」ボタン
						((TextView) tv.findViewById(R.id.LO0500_CANCEL_BUTTON))
								.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															listener.onNegativeClick(NoticeDialogFragment.this);
														}
													}
								);
						Dialog dialog = new Dialog(getActivity());
						// The transparent window background leaves only the inflated layout
						// visible. requestWindowFeature has to come before setContentView, because
						// Android refuses feature requests once content has been added.
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(tv);
						return dialog;
					case 151:
					case 152:
					case 153:
						builder.setTitle(getString(R.string.ERROR));
						// Here the subtitle is shown exactly as returned, with no Cm0110 fallback
						// like the one form 40 applies.
						String message = AppState.getResourceLoader().getSubtitle();
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 87:
						builder.setTitle(getString(R.string.ERROR));
						message = getString(R.string.LO0510_FAILED_MSG);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 88:
						builder.setTitle(getString(R.string.ERROR));
						message = getString(R.string.LO0510_SYSTEM_ERROR_MSG);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 82:
				switch (id_diag) {
					case 155:
						builder.setTitle(getString(R.string.ERROR));
						String message = getString(R.string.Cm0200_ERROR_MSG);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 86:
						// Same custom layout and wiring as case 86 of form 80: an untracked Dialog
						// whose cancel button reports onNegativeClick.
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View tv = inflater.inflate(R.layout.lo0500, null);
						//「キャンセル」ボタン
						((TextView) tv.findViewById(R.id.LO0500_CANCEL_BUTTON))
								.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															listener.onNegativeClick(NoticeDialogFragment.this);
														}
													}
								);
						Dialog dialog = new Dialog(getActivity());
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setCanceledOnTouchOutside(false);
						dialog.setContentView(tv);
						return dialog;
					case 151:
					case 152:
					case 153:
						builder.setTitle(getString(R.string.ERROR));
						message = AppState.getResourceLoader().getSubtitle();
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 87:
						builder.setTitle(getString(R.string.ERROR));
						message = getString(R.string.LO0510_FAILED_MSG);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 88:
						builder.setTitle(getString(R.string.ERROR));
						message = getString(R.string.LO0510_SYSTEM_ERROR_MSG);
						builder.setMessage(message);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 102:
				switch (id_diag){
					case 1:
					case 2:
						// The listener builds the whole dialog from the fragment's builder, and
						// its result is returned untracked. For 102/2, onDismiss and onDestroyView
						// later report back to the listener as well.
						return listener.buildDialog(this, builder);
					default:
						return createDialog(2000, id_diag);
				}
			case 131:
				switch (id_diag){
					case 0:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(getString(R.string.Cm0110_ERROR_MSG));

						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setCancelable(true);
						break;
					case 1:
						// Custom layout whose single button reports onPositiveClick. Unlike case
						// 86, it does not change the canceled-on-touch-outside setting, and it is
						// not tracked in shownDialog.
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View tv = inflater.inflate(R.layout.as0210, null);

						tv.findViewById(R.id.AS0210_BUTTON)
								.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															listener.onPositiveClick(NoticeDialogFragment.this);
														}
													}
								);

						Dialog dialog = new Dialog(getActivity());
						dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(tv);
						return dialog;
					case 113:
						builder.setTitle(getString(R.string.CONFIRM));
						builder.setMessage(getString(R.string.St0190_MSG));
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						// Form 131 falls back straight to form 0, whose default branch ends the
						// chain.
						return createDialog(0, id_diag);
				}
				builder.setCancelable(true);
				break;
			case 180:
				switch (id_diag) {
					case 181:
					case 182:
					case 183:
					case 184:
					case 185:
						// The OK button, the title and the search-key handling are shared by all
						// five dialog ids. The empty message set here is then replaced by the
						// id-specific text in the inner switch, because the last setMessage call
						// wins.
						builder.setPositiveButton(R.string.EC_OK,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									listener.onPositiveClick(NoticeDialogFragment.this);
								}
							}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						switch (id_diag) {
							case 181:
								//FeliCa非対応端末
								builder.setMessage(R.string.EC0110_NO_FELICA);
								break;
							case 182:
								builder.setMessage(R.string.EC0120_READ_ERROR);
								break;
							case 183:
								//サービス停止エラー
								builder.setMessage(R.string.EC0130_SERVICE_STOP_MSG);
								break;
							case 184:
								builder.setMessage(R.string.EC0140_ACCESS_ERROR);
								break;
							case 185:
								//ブラウザ起動エラー
								builder.setMessage(R.string.EC0150_BROWSER_ERROR);
								break;
							default:
								break;
						}
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 186:
				switch (id_diag) {
					case 151:
					case 185:
						// Follows the same scheme as form 180, for dialog ids 151 and 185 only.
						builder.setPositiveButton(R.string.EC_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						if (id_diag == 151){
							builder.setMessage(R.string.Cm0110_ERROR_MSG);
						} else if (id_diag == 185) {
							builder.setMessage(R.string.EC0150_BROWSER_ERROR);
						}
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 187:
				switch (id_diag) {
					case 188:
						builder.setPositiveButton(R.string.EC_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						builder.setMessage(R.string.EC0310_MSG01);
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 189:
				switch (id_diag) {
					case 190:
					case 191:
						builder.setPositiveButton(R.string.EC_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						if (id_diag == 190) {
							// The EC0410 text is formatted with the helper's current address as
							// its argument.
							builder.setMessage(getString(R.string.EC0410_MSG01, AppState.getHelper().getAddress()));
						} else if (id_diag == 191) {
							builder.setMessage(R.string.EC0420_MSG01);
						}
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 192:
				switch (id_diag) {
					case 185:
						//ブラウザ起動エラー
						builder.setPositiveButton(R.string.EC_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						builder.setMessage(R.string.EC0150_BROWSER_ERROR);
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 193:
				switch (id_diag) {
					case 185:
						//ブラウザ起動エラー
						builder.setPositiveButton(R.string.EC_OK,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						builder.setMessage(R.string.EC0150_BROWSER_ERROR);
						break;
					default:
						return createDialog(2000, id_diag);
				}
				break;
			case 231:
				switch (id_diag) {
					case 232:
						// The listener fills the builder first and its return value is ignored.
						// The title it may have set is then overwritten with ER0210_TITLE, while
						// any message and buttons it set are kept.
						listener.buildDialog(this, builder);
						builder.setTitle(R.string.ER0210_TITLE);
						break;
					case 234:
					case 235:
					case 236:
					case 237:
						builder.setTitle(R.string.EC_ERROR);
						builder.setMessage("");
						builder.setPositiveButton(R.string.OK,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								}
						);
						break;
					default:
						return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				// Second switch on the same dialog id: 234 to 237 replace the empty message set
				// above with their own text, while 232 keeps whatever message the listener set.
				switch (id_diag) {
					case 234:
						builder.setMessage(R.string.ER0230_MESSAGE);
						break;
					case 235:
						builder.setMessage(R.string.ER0240_MESSAGE);
						break;
					case 236:
						builder.setMessage(R.string.ER0250_MESSAGE);
						break;
					case 237:
						builder.setMessage(R.string.ER0260_MESSAGE);
						break;
					default:
						break;
				}
				break;
			case 404:
				// Only 408 is built here. Any other dialog id is retried under 2001, and from
				// there under 2000 and then 0.
				if (id_diag == 408) {
					builder.setTitle(getString(R.string.CONFIRM));
					builder.setMessage(R.string.PN0420_DELETE_MESSAGE);
					builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onNegativeClick(NoticeDialogFragment.this);
						}
					});
					builder.setCancelable(true);
					builder.setOnKeyListener(searchKey);
				} else {
					return createDialog(2001, id_diag);
				}
				break;
			// These forms have no dialogs of their own and use form 2002's set.
			case 500:
			case 501:
			case 502:
			case 506:
				return createDialog(2002, id_diag);
			case 510:
				// Only 151 is built here, and any other dialog id is retried under form 2003. The
				// break inside the if leaves the outer switch, so the tracking step at the end
				// still runs.
				if (id_diag == 151){
					builder.setTitle(getString(R.string.ERROR));
					builder.setMessage(getString(R.string.Cm0110_ERROR_MSG));
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					builder.setCancelable(true);
					builder.setOnKeyListener(searchKey);
					break;
				} else {
					return createDialog(2003, id_diag);
				}
			case 1100:
				// Only 1300 is handled. Other dialog ids neither recurse nor set any content, and
				// the untouched builder is still created and tracked at the end.
				switch(id_diag){
				case 1300:
					builder.setTitle(getString(R.string.CONFIRM));
					builder.setMessage(R.string.MM0110_DELETE_MESSAGE);
					builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onNegativeClick(NoticeDialogFragment.this);
						}
					});
				break;
				}
				break;
			case 1410:
				switch(id_diag){
				case 1411:
					builder.setTitle(getString(R.string.CONFIRM));
					builder.setMessage(R.string.SA0110_MESSAGE);
					// A single OK button in the negative slot that reports onPositiveClick.
					// Cancelable and the search-key listener are left at the builder's defaults
					// for this form.
					builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					break;
				case 1413:
					builder.setTitle(getString(R.string.CONFIRM));
					builder.setMessage(R.string.SA0130_MESSAGE);
					builder.setNegativeButton(R.string.SA0130_BUTTON_OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onNegativeClick(NoticeDialogFragment.this);
						}
					});
					break;
				}
				break;
			case 1440:
				switch(id_diag){
					case 1441:
						builder.setTitle(getString(R.string.ERROR));
						// A fresh instance still has the value from setMessageArg. After
						// recreation the field is null, so the copy kept in the arguments is used.
						// The value fills the format argument of SA0410_MESSAGE.
						if (messageArg == null) {
							messageArg = getArguments().getString("messageArg");
						}
						builder.setMessage(getString(R.string.SA0410_MESSAGE, messageArg));
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			listener.onPositiveClick(NoticeDialogFragment.this);
				    		}
				    	});
						break;
					case 1442:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(R.string.SA0420_MESSAGE);
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			listener.onPositiveClick(NoticeDialogFragment.this);
				    		}
				    	});
						break;
					default:
						break;
				}
				break;
			case 1450:
				switch(id_diag){
					// Uses an empty title and the CM0700 confirm/cancel buttons. Form 1450 shows
					// message 03, forms 1904 and 1905 show message 04, and 2003/158 shows message
					// 02.
					case 158:
						builder.setTitle("");
						builder.setMessage(getString(R.string.CM0700_MSG_03));
						builder.setNegativeButton(R.string.CM0700_OK_BUTTON,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						break;
					case 1451:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(getString(R.string.SA0510_MESSAGE));
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int id) {
				    			listener.onPositiveClick(NoticeDialogFragment.this);
				    		}
				    	});
						break;
					default:
						break;
				}
				break;
			case 1904:
			// Both form ids share one set, and a dialog id other than 158 leaves the builder
			// untouched.
			case 1905:
				switch(id_diag){
					case 158:
						builder.setTitle("");
						builder.setMessage(getString(R.string.CM0700_MSG_04));
						builder.setNegativeButton(R.string.CM0700_OK_BUTTON,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int id) {
										listener.onPositiveClick(NoticeDialogFragment.this);
									}
								});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						break;
					default:
						break;
				}
				break;
			case 2000:
				switch (id_diag) {
					// Form 2000 is the common fallback for most forms. Only 113 is built here, and
					// every other dialog id continues to form 0.
					case 113:
						builder.setTitle(R.string.CONFIRM);
						builder.setMessage(getString(R.string.St0190_MSG));
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(0, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 2001:
				switch(id_diag){
					case 84:
						builder.setTitle(R.string.CONFIRM);
						builder.setMessage(R.string.Lo0300_MSG01);
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 2002:
				switch(id_diag){
					// Same Lo0300 confirmation as form 2001. It is reached here both directly and
					// through forms 500, 501, 502 and 506.
					case 84:
						builder.setTitle(R.string.CONFIRM);
						builder.setMessage(R.string.Lo0300_MSG01);
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 155:
						builder.setTitle(R.string.ERROR);
						builder.setMessage(R.string.Cm0200_ERROR_MSG);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 511:
						// A confirmation with TA1000 labels: the init button reports
						// onPositiveClick and the skip button reports onNegativeClick.
						builder.setTitle(R.string.CONFIRM);
						builder.setMessage(R.string.TA1000_INIT_MESSAGE);
						builder.setNegativeButton(R.string.TA1000_BUTTON_INIT, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.TA1000_BUTTON_SKIP, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 503:
						builder.setTitle(R.string.ERROR);
						builder.setMessage(R.string.TA0210_MSG01);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					case 504:
						builder.setTitle(R.string.ERROR);
						builder.setMessage(R.string.TA0220_MSG01);
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 2003:
				switch(id_diag){
				case 41:
					// The listener fills the builder first and its return value is ignored. The OK
					// button set afterwards replaces any positive button the listener set, so OK
					// always reports onPositiveClick. onDismiss later reports this pair as
					// cancelled as well.
					listener.buildDialog(this, builder);
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					break;
				case 158:
					builder.setTitle("");
					builder.setMessage(getString(R.string.CM0700_MSG_02));
					builder.setNegativeButton(R.string.CM0700_OK_BUTTON,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						}
					);
					builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onNegativeClick(NoticeDialogFragment.this);
						}
					});
					break;
				case 159:
					builder.setTitle("");
					builder.setMessage(getString(R.string.CM0700_MSG_04));
					builder.setNegativeButton(R.string.CM0700_OK_BUTTON,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						}
					);
					builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onNegativeClick(NoticeDialogFragment.this);
						}
					});
					break;
				case 211:
					builder.setTitle(getString(R.string.ERROR));
					builder.setMessage(getString(R.string.AD0110_MSG01));
					builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							listener.onPositiveClick(NoticeDialogFragment.this);
						}
					});
					break;
				default:
					return createDialog(2000, id_diag);
				}
				builder.setCancelable(true);
				builder.setOnKeyListener(searchKey);
				break;
			case 2004:
				switch(id_diag) {
					// In this form only 113 sets cancelable and the search key; 211 keeps the
					// builder defaults.
					case 113:
						builder.setTitle(R.string.CONFIRM);
						builder.setMessage(getString(R.string.St0190_MSG));
						builder.setNegativeButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						builder.setPositiveButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onNegativeClick(NoticeDialogFragment.this);
							}
						});
						builder.setCancelable(true);
						builder.setOnKeyListener(searchKey);
						break;
					case 211:
						builder.setTitle(getString(R.string.ERROR));
						builder.setMessage(getString(R.string.AD0110_MSG01));
						builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								listener.onPositiveClick(NoticeDialogFragment.this);
							}
						});
						break;
					default:
						// Unknown dialog ids go straight to form 0, skipping form 2000.
						return createDialog(0, id_diag);
				}
				break;
			default:
				// End point of every fallback chain, including form 0 itself. It logs the form id
				// and creates a dialog that has only the ERROR title.
				DebugLog.logEnterFormat(String.format("invalid id_form %d", id_form), new Object[0]);
				builder.setTitle(getString(R.string.ERROR));
		}
		// Only builder-made dialogs reach this point and become the tracked dialog. The id
		// recorded is the one from this innermost call, so a later createDialog with the same
		// dialog id can dismiss the dialog while it is still showing.
		shownDialog = builder.create();
		shownDiagId = id_diag;
		return shownDialog;
	}
}
