/*
 * Abstract command handler for one authenticator. Subclasses answer getInfo, register, sign,
 * deregister and openSettings requests through a ResponseCallback. cleanup wipes the registration
 * state stored under the name that getStorageContentName returns.
 */
package com.zenlabex.android.nc7000_3a_fs.authntr.command;

import android.content.Context;

import com.zenlabex.android.nc7000_3a_fs.authntr.AuthKeyStoreFactory;
import com.zenlabex.android.nc7000_3a_fs.authntr.storage.AuthntrStorage;

import java.util.HashMap;

/**
 * 認証器の各コマンドを処理する抽象クラス
 */
public abstract class CommandHandler {
    /**
     * Fixed at construction, while debugFlag starts at 0.
     */
    public final int authenticatorIndex;
    public int debugFlag;
    public CommandHandler(int authenticatorIndex){
        this.authenticatorIndex = authenticatorIndex;
        debugFlag = 0;
    }

    /*GetInfo コマンドを処理する*/
    public abstract void getInfo(Context context, byte[] req, ResponseCallback callback);
    /*Register コマンドを処理する*/
    public abstract void register(Context context, byte[] req, ResponseCallback callback);
    /* Authenticate コマンドを処理する*/
    public abstract void sign(Context context, byte[] req, ResponseCallback callback);
    public abstract void deregister(Context context, byte[] req, ResponseCallback callback);
    /* OpenSettings コマンドを処理する*/
    public abstract void openSettings(Context context, byte[] req, ResponseCallback callback);
    /**
     * Names both the storage content and the key store that cleanup clears.
     */
    public abstract String getStorageContentName();
    /**
     * Empties the key info and private key maps, resets the registration counter to 0 and saves,
     * then deletes every key in the key store. Any exception is swallowed, so a failed save leaves
     * the store's keys in place and the caller is not told.
     */
    public void cleanup(Context context) {
        try {
            AuthntrStorage storage = new AuthntrStorage();
            storage.load(context, getStorageContentName());
            storage.contents.authKeyInfos = new HashMap<>();
            storage.contents.regCounter = 0;
            storage.contents.privateKeys = new HashMap<>();
            storage.save(context, getStorageContentName());
            AuthKeyStoreFactory.create(context, getStorageContentName()).deleteAll(context);
        }catch (Exception e){
        }
    }

}
