// Stand-in for com.felicanetworks.mfc.RandomData (Mobile FeliCa client): a random-service block.
package com.felicanetworks.mfc;

public class RandomData extends Data {
    private final byte[] bytes;

    public RandomData(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
