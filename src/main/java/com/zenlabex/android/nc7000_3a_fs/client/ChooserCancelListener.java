/*
 * Reports a cancelled chooser dialog to the callback as not chosen, with index -1 and no
 * selection.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.DialogInterface;

final class ChooserCancelListener implements DialogInterface.OnCancelListener {

    private AuthChooseCallback callback;

    ChooserCancelListener(AuthenticatorMatcher anAuthenticatorMatcher, AuthChooseCallback aAuthChooseCallback) {
        this.callback = aAuthChooseCallback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.callback.onChosen(false, -1, null);
    }
}
