// Stand-in for com.felicanetworks.mfc.PurseData (Mobile FeliCa client): a purse-service block.
package com.felicanetworks.mfc;

public class PurseData extends Data {
    private final long purseData;

    public PurseData(long purseData) {
        this.purseData = purseData;
    }

    public long getPurseData() {
        return purseData;
    }
}
