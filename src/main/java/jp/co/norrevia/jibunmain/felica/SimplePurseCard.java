/*
 * Decodes a card whose balance sits in service 0x5597. The data can come as library objects or as
 * raw blocks from NfcCardReader. Both constructors pair each service code with the data at the
 * same index and build a PurseBalance for every 0x5597 match, so the last one wins. getBalance
 * forwards to that holder, and getCardNumber always returns null.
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

public class SimplePurseCard implements CardInfo {

    private SimplePurseCard.PurseBalance purse;

    /**
     * data must have at least blockList.size() entries, matched by index.
     */
    public SimplePurseCard(BlockList blockList, Data[] data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            Block block = blockList.get(i);
            Data blockData = data[i];
            int serviceCode  = block.getServiceCode();

            if (0x5597 == serviceCode) {
                purse = new PurseBalance(blockData);
            }
        }
    }

    public SimplePurseCard(ArrayList<byte[]> blockList, ArrayList<byte[]> data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            byte[] b_blockData = blockList.get(i);
            byte[] b_data = data.get(i);
            byte[] blockCode = b_blockData;
            // The code is {low, high}, and the low byte is masked: {0x97, 0x55} gives 0x5597.
            int msb = blockCode[1];
            msb = msb << 8;
            int serviceCode = (0xff & blockCode[0]) | msb;

            if (0x5597 == serviceCode) {
                purse = new PurseBalance(b_data);
            }
        }
    }

    @Override
    public long getBalance() {
        DebugLog.logEnter();
        // purse is null if no 0x5597 block was present, and then this throws NullPointerException.
        return purse.getBalance();
    }

    @Override
    public String getCardNumber() {
        DebugLog.logEnter();
        return null;
    }

    private static class PurseBalance {
        private final long balance;

        private PurseBalance(Data data) {
            DebugLog.logEnter();
            // Uses the value the library's PurseData reports; other Data types make the cast
            // throw.
            PurseData purseData = (PurseData) data;
            balance = purseData.getPurseData();
        }

        private PurseBalance(byte[] data) {
            DebugLog.logEnter();
            // Bytes 0 to 3 fill a zeroed buffer: 0x40, 0x1F, 0x00, 0x00 gives 0x1F40 = 8000. The
            // data needs at least four bytes.
            ByteBuffer longBuf = ByteBuffer.allocate(Long.SIZE / 8);
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 4; i++) {
                longBuf.put(data[i]);
            }
            // Four little-endian bytes; the upper four stay zero.
            balance = longBuf.getLong(0);
        }

        private long getBalance() {
            DebugLog.logEnter();
            return balance;
        }
    }
}
