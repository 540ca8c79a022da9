/*
 * Pairs one authenticator description with the match criteria it was selected under, and flattens
 * a list of such pairs back into the bare authenticators while keeping their order.
 */
package com.zenlabex.android.nc7000_3a_fs.client;

import com.zenlabex.android.nc7000_3a_fs.uaf.msg.MatchCriteria;
import com.zenlabex.android.nc7000_3a_fs.asm.obj.AuthenticatorInfo;


import java.util.ArrayList;
import java.util.List;

/**
 * オーセンティケータのエントリ(1つのオーセンティケータ情報につき1つ)を保持するクラス。
 */
public final class AuthenticatorEntry {

    /**
     * Public and mutable, and the constructor stores it without checks, so it may be null.
     */
    public MatchCriteria callback;
    public AuthenticatorInfo authenticator;

    /**
     * コンストラクタ
     *
     * @param authenticator オーセンティケータ情報
     * @param callback コールバッククラスのインスタンス
     */
    AuthenticatorEntry(AuthenticatorInfo authenticator, MatchCriteria callback){
        // メンバ変数へ格納する。
        this.authenticator  = authenticator;
        this.callback       = callback;
    }

    /**
     * エントリ一覧から、オーセンティケータ一覧を抽出する。
     *
     * @param entries エントリ一覧
     * @return オーセンティケータ一覧(若しくは空のリスト)
     */
    public static final List<AuthenticatorInfo> extractAuthenticators(List<AuthenticatorEntry> entries){
        // オーセンティケータ一覧
        List<AuthenticatorInfo> authenticators = new ArrayList<AuthenticatorInfo>();

        // 各エントリから、オーセンティケータを抽出する。
        for(AuthenticatorEntry entry : entries){
            // A null element in entries throws here; an empty entries list yields a new, empty
            // list.
            authenticators.add(entry.authenticator);
        }
        return authenticators;
    }

}
