// Stand-in for com.felicanetworks.mfc.CyclicData (Mobile FeliCa client): a cyclic-service block.
package com.felicanetworks.mfc;

public class CyclicData extends Data {
    private final byte[] bytes;

    public CyclicData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
