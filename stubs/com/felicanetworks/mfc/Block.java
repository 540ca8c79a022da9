// Stand-in for com.felicanetworks.mfc.Block (Mobile FeliCa client): one block of a service.
package com.felicanetworks.mfc;

public class Block {
    private final int serviceCode;
    private final int blockNo;

    public Block(int serviceCode, int blockNo) {
        this.serviceCode = serviceCode;
        this.blockNo = blockNo;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public int getBlockNo() {
        return blockNo;
    }

    @Override
    public String toString() {
        return String.format("Block[service=%04x, block=%d]", serviceCode, blockNo);
    }
}
