// Stand-in for com.felicanetworks.mfc.Felica (the Mobile FeliCa client service): a phone with a
// FeliCa chip. The chip is `chip`, system code -> service code -> its blocks of 16 bytes, which a
// test writes; with no chip (null) getMFCVersion reports FeliCa as not supported. activateFelica
// reports finished to its listener; read answers each block of the selected system by its
// service's type (the low six bits of the code): random and cyclic services give their bytes, a
// purse service the balance in its first four bytes, low byte first. Exception types as the callers
// read them: 60 no FeliCa, 31 a read that failed; the others are this stand-in's.
package com.felicanetworks.mfc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Map;

public class Felica extends Service {
    public static final int TYPE_NOT_ACTIVATED = 1;
    public static final int TYPE_NOT_OPENED = 2;
    public static final int TYPE_SELECT_FAILED = 3;
    public static final int TYPE_READ_FAILED = 31;
    public static final int TYPE_NOT_SUPPORTED = 60;

    public static Map<Integer, Map<Integer, byte[][]>> chip;

    private final LocalBinder binder = new LocalBinder();
    private boolean activated;
    private boolean opened;
    private Map<Integer, byte[][]> system;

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
        if (chip == null) {
            throw new FelicaException(0, TYPE_NOT_SUPPORTED, "Mobile FeliCa is not available");
        }
        return "1.0";
    }

    public void activateFelica(String[] permits, FelicaEventListener listener) throws FelicaException {
        getMFCVersion(this);
        activated = true;
        listener.finished();
    }

    public void inactivateFelica() throws FelicaException {
        if (!activated) {
            throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
        }
        activated = false;
    }

    public void open() throws FelicaException {
        if (!activated) {
            throw new FelicaException(0, TYPE_NOT_ACTIVATED, "not activated");
        }
        opened = true;
    }

    public void close() throws FelicaException {
        if (!opened) {
            throw new FelicaException(0, TYPE_NOT_OPENED, "not open");
        }
        opened = false;
        system = null;
    }

    public void select(int systemCode) throws FelicaException {
        if (!opened) {
            throw new FelicaException(0, TYPE_NOT_OPENED, "not open");
        }
        system = chip.get(systemCode);
        if (system == null) {
            throw new FelicaException(0, TYPE_SELECT_FAILED, String.format("no system %04x", systemCode));
        }
    }

    public void select(int target, int systemCode) throws FelicaException {
        select(systemCode);
    }

    public Data[] read(BlockList blockList) throws FelicaException {
        if (system == null) {
            throw new FelicaException(0, TYPE_NOT_OPENED, "no system selected");
        }
        Data[] data = new Data[blockList.size()];
        for (int i = 0; i < data.length; i++) {
            Block block = blockList.get(i);
            byte[][] blocks = system.get(block.getServiceCode());
            if (blocks == null || block.getBlockNo() >= blocks.length) {
                throw new FelicaException(0, TYPE_READ_FAILED, "no " + block);
            }
            byte[] bytes = blocks[block.getBlockNo()];
            int attribute = block.getServiceCode() & 0x3f;
            if (attribute >= 0x10) {
                data[i] = new PurseData((bytes[0] & 0xffL) | (bytes[1] & 0xffL) << 8 | (bytes[2] & 0xffL) << 16 | (bytes[3] & 0xffL) << 24);
            } else if (attribute >= 0x0c) {
                data[i] = new CyclicData(bytes);
            } else {
                data[i] = new RandomData(bytes);
            }
        }
        return data;
    }
}
