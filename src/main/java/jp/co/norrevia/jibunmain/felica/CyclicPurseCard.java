/*
 * Decodes the balance of a card that holds it in service 0x090F. The data can come as library
 * BlockList/Data objects or as raw blocks read by NfcCardReader. Both constructors walk the
 * service codes in step with their data and build a CyclicBalance for each 0x090F match, so the
 * last match wins. getBalance forwards to that holder, and no card number is read.
 */
package jp.co.norrevia.jibunmain.felica;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.CyclicData;
import com.felicanetworks.mfc.Data;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class CyclicPurseCard implements CardInfo {

    private CyclicPurseCard.CyclicBalance purse;

    /**
     * blockList and data are indexed in step, so data must have at least blockList.size() entries.
     */
    public CyclicPurseCard(BlockList blockList, Data[] data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            Block block = blockList.get(i);
            Data blockData = data[i];
            int serviceCode  = block.getServiceCode();

            if (0x090f == serviceCode) {
                purse = new CyclicBalance(blockData);
            }
        }
    }

    public CyclicPurseCard(ArrayList<byte[]> blockList, ArrayList<byte[]> data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            byte[] b_blockData = blockList.get(i);
            byte[] b_data = data.get(i);
            byte[] blockCode = b_blockData;
            // The service code is sent low byte first, so {0x0F, 0x09} gives 0x090F.
            int msb = blockCode[1];
            msb = msb << 8;
            int serviceCode = (0xff & blockCode[0]) | msb;

            if (0x090f == serviceCode) {
                purse = new CyclicBalance(b_data);
            }
        }
    }

    @Override
    public long getBalance() {
        DebugLog.logEnter();
        // purse stays null unless a 0x090F block was seen, in which case this throws
        // NullPointerException.
        return purse.getBalance();
    }

    @Override
    public String getCardNumber() {
        DebugLog.logEnter();
        return null;
    }

    private static class CyclicBalance {

        private CyclicBalance(Data data) {
            DebugLog.logEnter();
            // The Data must be a CyclicData or this cast throws ClassCastException.
            CyclicData cyclicData = (CyclicData) data;
            byte[] byteData = cyclicData.getBytes();
            // The balance is bytes 10 and 11, little-endian, in a zeroed 8-byte buffer: 0x10, 0x27
            // gives 0x2710 = 10000. getLong(0) reads from index 0 whatever the buffer position,
            // and the data must be at least 12 bytes.
            ByteBuffer longBuf = ByteBuffer.allocate(Long.SIZE / 8);
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 10; i < 12; i++) {
                longBuf.put(byteData[i]);
            }
            balance = longBuf.getLong(0);
        }

        private CyclicBalance(byte[] data) {
            DebugLog.logEnter();
            ByteBuffer longBuf = ByteBuffer.allocate(Long.SIZE / 8);
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 10; i < 12; i++) {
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
