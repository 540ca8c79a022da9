// Stand-in for com.felicanetworks.mfc.Felica (the Mobile FeliCa client service). This device has
// no Mobile FeliCa chip: getMFCVersion reports FeliCa as not supported, and every chip operation
// fails with a FelicaException.
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class Felica extends Service {
    public static final int TYPE_NOT_ACTIVATED = 1;
    public static final int TYPE_NOT_SUPPORTED = 60;

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public Felica getInstance() {
            return Felica.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public static String getMFCVersion(Context context) throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_SUPPORTED, "Mobile FeliCa is not available");
    }

    public void activateFelica(String[] permits, FelicaEventListener listener) throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_SUPPORTED, "Mobile FeliCa is not available");
    }

    public void inactivateFelica() throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }

    public void open() throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }

    public void close() throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }

    public void select(int systemCode) throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }

    public void select(int systemCode, int target) throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }

    public Data[] read(BlockList blockList) throws FelicaException {
        throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
    }
}
