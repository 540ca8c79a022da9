/*
 * Handles the user's pick in the authenticator chooser that UafRegistrationOp.selectAuthenticators
 * shows. A cancel ends the flow with code 97, and a pick fixes the chosen combination in the
 * session and starts sending register requests.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.RegisterOut;

import java.util.ArrayList;
import java.util.List;

/**
 * Policy Choice callback
 */
final class PolicyChoiceCallback extends AuthChooseCallback {

    private Context context;

    private ClientSession state;

    private UafRegistrationOp op;

    /**
     * コンストラクタ
     *
     * @param op   registration operation
     * @param state ClientSession
     * @param context   context
     */
    PolicyChoiceCallback(UafRegistrationOp op, ClientSession state, Context context) {
        super();
        this.op = op;
        this.state = state;
        this.context = context;
    }

    @Override
    public void onChosen(
            boolean selected,
            int selectedIndex, 
            List<AuthenticatorInfo> authenticatorInfos) {
        // The response built for code 97 still carries the request header; no error message is
        // passed.
        if (!selected) {
            // 処理中断
            this.op.notifyResult(this.context,
                    this.state, this.op.buildResponse(this.context,
                            this.state, 97), 97, null);
            return;
        }
        
        // Select authenticator set
        this.state.candidates = this.state.combinations.get(selectedIndex);
        this.state.registerResults = new ArrayList<RegisterOut>();
        this.op.sendRegisterRequest(this.context, this.state);
        return;
    }
}
