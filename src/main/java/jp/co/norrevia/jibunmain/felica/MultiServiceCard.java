/*
 * Decodes a card with two services: 0x110B holds the card number and 0x1317 the purse balance.
 * Each constructor pairs every service code with the data at the same index and builds an IdData
 * or a PurseBalance for a matching code; a later match replaces an earlier one and other codes are
 * ignored. The two getters read from those holders, so both services must have been seen before
 * they are called.
 */
package jp.co.norrevia.jibunmain.felica;

import com.felicanetworks.mfc.Block;
import com.felicanetworks.mfc.BlockList;
import com.felicanetworks.mfc.Data;
import com.felicanetworks.mfc.PurseData;
import com.felicanetworks.mfc.RandomData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import jp.co.norrevia.jibunmain.model.DebugLog;

public class MultiServiceCard implements CardInfo {

    private IdData cardId;
    private MultiServiceCard.PurseBalance purse;

    public MultiServiceCard(BlockList blockList, Data[] data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            Block block = blockList.get(i);
            Data blockData = data[i];
            int serviceCode  = block.getServiceCode();
            // For example, blocks for 0x110B and 0x1317 fill both fields, while a block for 0x090F
            // is skipped.
            switch (serviceCode) {
            case 0x110b:
                cardId = new IdData(blockData);
                break;
            case 0x1317:
                purse = new PurseBalance(blockData);
                break;
            }
        }
    }

    public MultiServiceCard(ArrayList<byte[]> blockList, ArrayList<byte[]> data) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        for ( int i = 0; i < sizeOfBlocks; i++ ) {
            byte[] b_blockData = blockList.get(i);
            byte[] b_data = data.get(i);
            byte[] blockCode = b_blockData;
            // The code arrives as {low, high}, so {0x17, 0x13} becomes 0x1317.
            int msb = blockCode[1];
            msb = msb << 8;
            int serviceCode = (0xff & blockCode[0]) | msb;

            switch (serviceCode) {
            case 0x110b:
                cardId = new IdData(b_data);
                break;
            case 0x1317:
                purse = new PurseBalance(b_data);
                break;
            }
        }
    }

    @Override
    public long getBalance() {
        DebugLog.logEnter();
        // purse is null when no 0x1317 block was present, and then this throws
        // NullPointerException.
        return purse.getBalance();
    }

    @Override
    public String getCardNumber() {
        DebugLog.logEnter();
        // cardId is null when no 0x110B block was present, and then this throws
        // NullPointerException.
        return cardId.getCardNumber();
    }

    private static class PurseBalance {

        private PurseBalance(Data data) {
            DebugLog.logEnter();
            PurseData purseData = (PurseData) data;
            // Takes the value as the library's PurseData reports it; the Data must be a PurseData
            // or the cast throws.
            balance = purseData.getPurseData();
        }

        private PurseBalance(byte[] data) {
            DebugLog.logEnter();
            // Bytes 0 to 3 are read little-endian into a zeroed long, so E8 03 00 00 gives 1000
            // and the upper four bytes stay zero.
            ByteBuffer longBuf = ByteBuffer.allocate(Long.SIZE / 8);
            longBuf.order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < 4; i++) {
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

    private static class IdData {

        private IdData(Data data) {
            // The Data must be a RandomData; its bytes go through the same decoding as raw blocks.
            this(((RandomData)data).getBytes());
        }

        private IdData(byte[] data) {
            DebugLog.logEnter();
            StringBuffer buff = new StringBuffer("");
            // Bytes 2 to 9 each become two uppercase hex digits, giving a 16-character string;
            // 0x01, 0xAB, … gives "01AB…". The data needs at least 10 bytes.
            for (int i = 2; i < 10; i++) {
                buff.append(String.format("%02X", data[i]));
            }
            cardNumber = buff.toString();
        }

        private String getCardNumber() {
            DebugLog.logEnter();
            return cardNumber;
        }

        private final String cardNumber;
    }
}
