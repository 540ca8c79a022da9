/*
 * Decodes a card whose balance sits in service 0x6817. The data can come as library objects or as
 * raw 16-byte blocks from NfcCardReader. Each constructor walks the service codes in step with
 * their data and builds a ShortPurseBalance for every 0x6817 match, so the last one wins.
 * getBalance forwards to that holder, and getCardNumber always returns null.
 */
package jp.co.norrevia.jibunmain.felica;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.PurseData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class ShortPurseCard implements CardInfo {

    private ShortPurseCard.ShortPurseBalance purse;

    /**
     * data must have at least blockList.size() entries, matched by index.
     */
    public ShortPurseCard(BlockList blockList, Data[] data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            Block block = blockList.get(i);
            Data blockData = data[i];
            int serviceCode  = block.getServiceCode();
            if (0x6817 == serviceCode) {
                purse = new ShortPurseBalance(blockData);
            }
        }
    }

    public ShortPurseCard(ArrayList<byte[]> blockList, ArrayList<byte[]> data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            byte[] b_blockData = blockList.get(i);
            byte[] b_data = data.get(i);
            byte[] blockCode = b_blockData;
            // The code is {low, high}: {0x17, 0x68} gives 0x6817.
            int msb = blockCode[1];
            msb = msb << 8;
            int serviceCode = (0xff & blockCode[0]) | msb;
            if (0x6817 == serviceCode) {
                purse = new ShortPurseBalance(b_data);
            }
        }
    }

    @Override
    public long getBalance() {
        DebugLog.logEnter();
        // purse is null if no 0x6817 block was present, and then this throws NullPointerException.
        return purse.getBalance();
    }

    @Override
    public String getCardNumber() {
        DebugLog.logEnter();
        return null;
    }

    private static class ShortPurseBalance {

        private ShortPurseBalance(Data data) {
            DebugLog.logEnter();
            // Uses the value the library's PurseData reports; other Data types make the cast
            // throw.
            PurseData purseData = (PurseData) data;
            balance = purseData.getPurseData();
        }

        private ShortPurseBalance(byte[] data) {
            DebugLog.logEnter();
            // Uses the first two bytes: 0x88, 0x13 gives 0x1388 = 5000. getLong(0) reads all eight
            // bytes from index 0.
            ByteBuffer longBuf = ByteBuffer.allocate(Long.SIZE / 8);
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
            // Two little-endian bytes; the upper six stay zero.
            for (int i = 0; i < 2; i++) {
                longBuf.put(data[i]);
            }
            balance = longBuf.getLong(0);
        }

        private long getBalance() {
            DebugLog.logEnter();
            return balance;
        }
        private final long balance;
    }
}
