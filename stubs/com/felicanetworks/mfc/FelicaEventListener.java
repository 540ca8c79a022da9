// Stand-in for com.felicanetworks.mfc.FelicaEventListener (Mobile FeliCa client).
package com.felicanetworks.mfc;

public interface FelicaEventListener {
    void finished();

    void errorOccurred(int id, String message, AppInfo appInfo);
}
