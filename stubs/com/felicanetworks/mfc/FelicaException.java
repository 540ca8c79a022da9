// Stand-in for com.felicanetworks.mfc.FelicaException (Mobile FeliCa client): an error id and type.
package com.felicanetworks.mfc;

public class FelicaException extends Exception {
    private final int id;
    private final int type;

    public FelicaException(int id, int type, String message) {
        super(message);
        this.id = id;
        this.type = type;
    }

    public int getID() {
        return id;
    }

    public int getType() {
        return type;
    }
}
