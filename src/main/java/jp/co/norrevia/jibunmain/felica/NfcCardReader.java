/*
 * Reads a FeliCa card through Android's NfcF technology and saves its balance, number and type as
 * a draft in AppState. readCard polls for the IDm and asks which preset service codes the card
 * has. It then reads one block for each code that exists and picks a CardInfo decoder from the
 * type of the first such code. CommandFrame builds the raw frames, and ReadResponse and
 * BlockListResponse parse them. systemCode is set in readCard before getServiceBlockCodes reads
 * it. checkNfcAvailable is a separate static check of the device.
 */
package jp.co.norrevia.jibunmain.felica;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcF;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.norrevia.jibunmain.model.DebugLog;
import jp.co.norrevia.jibunmain.session.AppState;

public class NfcCardReader {

    /**
     * Gets RESULT_OK (0) or RESULT_ERROR (-1), once for each readCard call.
     */
    public interface ResultCallback {
        void onResult(int status);
    }

    private Context context;
    private ResultCallback listener;
    private Tag tag;
    /**
     * Holds 0 until readCard sets it to 0x0003 or 0xFE00; getServiceBlockCodes switches on it.
     */
    private int systemCode;

    public NfcCardReader(Context context, ResultCallback listener, Tag tag) {
        DebugLog.logEnter();
        this.context = context;
        this.listener = listener;
        this.tag = tag;
        this.systemCode = 0;
    }

    /**
     * Builds the code from {low, high}, so {0x0B, 0x11} gives 0x110B, and looks up its type in
     * ServiceCodeTable. Unboxing the result throws NullPointerException for a code that is not in
     * the table.
     */
    private int lookupCardType(byte[] blockCode) {
        DebugLog.logEnter();
        int msb = blockCode[1];
        msb = msb << 8;
        int serviceCode = (0xff & blockCode[0]) | msb;
        int type = ServiceCodeTable.typeByServiceCode.get(serviceCode);
        return type;
    }

    /**
     * Keeps only the service codes for which the card reported a key version
     */
    private ArrayList<byte[]> collectValidBlocks(byte[] serviceBlockCodes,
            byte[] versions) {
        ArrayList<byte[]> result = new ArrayList<byte[]>();
        // Both arrays share one layout: a count byte, then two bytes per code in the same order.
        // For codes {04, 0B 11, 17 13, 97 55, 17 68} and versions {04, 00 00, 00 00, FF FF, FF
        // FF}, only 0x110B and 0x1317 are kept.
        byte count = serviceBlockCodes[0];
        for (int i = 0; i < count; i++) {
            byte[] blockCode = {serviceBlockCodes[i*2+1], serviceBlockCodes[i*2+2]};
            byte[] version = {versions[i*2+1], versions[i*2+2]};
            // A code is dropped as soon as either of its version bytes is 0xFF.
            if (version[0] != (byte)0xff && version[1] != (byte)0xff) {
                result.add(blockCode);
            }
        }

        return result;
    }

    /*
     * Checks that the device has NFC and that it is turned on
     */
    public static void checkNfcAvailable(Context context) throws NfcException {
        // FEATURE_NFC is looked up by reflection, and any failure is reported as
        // DEVICE_NO_NFC_ERROR, as is a device without the feature. A present but disabled adapter
        // gives SETTING_NFC_OFF. The method returns normally only when both checks pass.
        final PackageManager packageManager = context.getPackageManager();
        String FEATURE_NFC;
        try {
            Field field = PackageManager.class.getField("FEATURE_NFC");
            Object obj  = field.get(null);
            FEATURE_NFC = String.valueOf(obj);
            if (FEATURE_NFC == null) {
                throw new NfcException(NfcException.DEVICE_NO_NFC_ERROR, "");
            }
        } catch (Exception e) {
            throw new NfcException(NfcException.DEVICE_NO_NFC_ERROR, "");
        }

        if (packageManager.hasSystemFeature(FEATURE_NFC) == false) {
            throw new NfcException(NfcException.DEVICE_NO_NFC_ERROR, "");
        }

        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        if (adapter.isEnabled() == false) {
            throw new NfcException(NfcException.SETTING_NFC_OFF, "");
        }
    }

    /**
     * Writes two halves of 2n+1 bytes each: the count and the n two-byte service codes, then the
     * count and n two-byte block elements. For two codes this gives 02 c0 c1 c2 c3 02 80 00 81 00,
     * which is 10 bytes.
     */
    private byte[] buildBlockListCommand(ArrayList<byte[]> blockList) {
        DebugLog.logEnter();
        int sizeOfBlocks = blockList.size();
        int length = sizeOfBlocks * 2 + 1;
        ByteBuffer buff = ByteBuffer.allocate(length + length);
        byte numOfBlocks = (byte)sizeOfBlocks;
        buff.put(numOfBlocks);
        for (int i = 0; i < sizeOfBlocks; i++) {
            buff.put(blockList.get(i));
        }
        buff.put(numOfBlocks);
        for (int i = 0; i < sizeOfBlocks; i++) {
            // Each element is 0x80 ORed with the service's index i, followed by 0x00; the byte
            // cast keeps only the low 8 bits of i.
            buff.put((byte) ((byte) 0x80 | i));
            buff.put((byte) 0x00);
        }
        return buff.array();
    }

    /**
     * Returns a count byte followed by {low, high} codes. readCard only ever sets systemCode to
     * one of the two cases, and any other value returns null.
     */
    private byte[] getServiceBlockCodes() {
        byte[] serviceBlockCode = null;
        switch (systemCode) {
        case SYSTEMCODE_UNSPECIFIED: {
            serviceBlockCode = new byte[9];
            serviceBlockCode[0] = 0x04; // four service codes
            serviceBlockCode[1] = 0x0B; // 0x110B: card number (RandomData)
            serviceBlockCode[2] = 0x11; // little-endian
            serviceBlockCode[3] = 0x17; // Purse from MultiService
            serviceBlockCode[4] = 0x13; // little-endian
            serviceBlockCode[5] = (byte) 0x97; // Purse 0x5597
            serviceBlockCode[6] = 0x55;
            serviceBlockCode[7] = 0x17; // Purse 0x6817
            serviceBlockCode[8] = 0x68;
            break;
        }
        case 0x0003: {
            serviceBlockCode = new byte[3];
            serviceBlockCode[0] = 0x01; // one service code {m, l}
            serviceBlockCode[1] = 0x0F; // Service Code[0] of CyclicData
            serviceBlockCode[2] = 0x09; // Service Code[1]
            break;
        }
        }

        return serviceBlockCode;
    }

    /*
     * Reads the card with Polling (0x00), Request Service (0x02) and
     * Read Without Encryption (0x06), stores the result and reports
     * success or failure to the listener.
     */
    public void readCard() {
        DebugLog.logEnter();
        // Stays RESULT_ERROR unless every step up to saving the draft succeeds.
        int resultCode = RESULT_ERROR;
        CardInfo cardInfo = null;
        NfcF nfcf = null;

        try {
            nfcf = NfcF.get(tag);

            // Set System Code
            byte[] bSystemCode = nfcf.getSystemCode();
            // The system code comes high byte first, the opposite of the service-code order.
            int msb = bSystemCode[0];
            msb = msb << 8;
            systemCode = (0xff & bSystemCode[1]) | msb;

            // Any system code other than 0x0003 is read as 0xFE00, so only the two preset code
            // lists are ever requested.
            if (systemCode != 0x0003) {
                systemCode = 0xFE00;
            }

            nfcf.connect();
            // ID, PMM
            byte[] polling = new byte[] { (byte)(systemCode >> 8), (byte)(systemCode &  0xff), 0x01, 0x0F };
            CommandFrame pollingFrame = new CommandFrame((byte) 0x00, null, polling);
            byte[] transceiveResult1 = nfcf.transceive(pollingFrame.toBytes());
            ReadResponse pollingResponse = new ReadResponse(transceiveResult1);
            byte[] idm = pollingResponse.getIdm();
            // The payload is everything after the IDm in the polling reply.
            byte[] pmm = pollingResponse.getPayload();

            // Service Codes
            byte[] serviceBlockCodes = getServiceBlockCodes();

            // Request Service
            CommandFrame requestServiceFrame = new CommandFrame((byte) 0x02, idm, serviceBlockCodes);
            ReadResponse requestServiceResponse = new ReadResponse(nfcf.transceive(requestServiceFrame.toBytes()));

            byte[] versions  = requestServiceResponse.getPayload();
            // blockList keeps the request order, so its indexes line up with the blocks read next.
            ArrayList<byte[]> blockList = collectValidBlocks(serviceBlockCodes, versions);
            byte[] blockListCommand = buildBlockListCommand(blockList);
            CommandFrame readCyclicDataCommand = new CommandFrame((byte) 0x06, idm, blockListCommand);

            ReadResponse readCardDataResponse = new ReadResponse(nfcf.transceive(readCyclicDataCommand.toBytes()));
            byte[] readCardData = readCardDataResponse.getPayload();

            BlockListResponse blockListResponse = new BlockListResponse(readCardData);
            // Holds one 16-byte entry per block the card returned, in blockList order.
            ArrayList<byte[]> data = blockListResponse.splitBlocks();

            // The type comes only from the first kept code; an empty blockList makes get(0) throw,
            // and an error is reported.
            final int cardType = lookupCardType(blockList.get(0));
            // Types not listed here leave cardInfo null, so the next call throws and the catch
            // reports RESULT_ERROR.
            switch (cardType) {
            case 0:
            case 1:
                cardInfo = new CyclicPurseCard(blockList, data);
                break;
            case 4:
                cardInfo = new MultiServiceCard(blockList, data);
                break;
            case 5:
                cardInfo = new SimplePurseCard(blockList, data);
                break;
            case 6:
                cardInfo = new ShortPurseCard(blockList, data);
                break;
            }

            // save card
            String cardNumber = cardInfo.getCardNumber();
            // The balance value is what goes into the draft's card id field.
            long cardId = cardInfo.getBalance();
            jp.co.norrevia.jibunmain.details.CardInfo draft = new jp.co.norrevia.jibunmain.details.CardInfo(context);
            draft.setCardId(cardId);
            draft.setCardNumber(cardNumber);
            draft.setKind(cardType);

            // The callback carries only a status, so a listener reads the result from AppState.
            AppState.setCardInfoDraft(draft);
            resultCode = RESULT_OK;
        } catch (IOException e) {
            DebugLog.logError(e.getMessage());
        } catch (Exception e) {
            DebugLog.logError(e.getMessage());
        } finally {
            try {
                // nfcf is null if NfcF.get failed or was never reached; the exception that follows
                // is caught, so the listener is still called.
                nfcf.close();
            } catch (IOException e) {
                DebugLog.logError(e.getMessage());
            } catch (Exception e) {
                DebugLog.logError(e.getMessage());
            }
            // Runs on success and on failure, always after close.
            listener.onResult(resultCode);
        }
    }

    /**
     * Builds a raw NfcF frame: a length byte, the command code, an optional IDm, then the
     * parameters.
     */
    private static class CommandFrame {
        private final byte commandCode;
        private final byte[] idm;
        private final byte[] parameters;
        private final int    length;        

        private CommandFrame(byte code, byte[] idm, byte... parameters) {

            this.commandCode = code;
            this.idm = idm;
            this.parameters = parameters;
            int sum = 0;
            if (null != this.idm) {
                sum += idm.length;
            }
            sum += parameters.length;

            // 2 means size(byte) + command code(byte)
            length = 2 + sum;            
        }

        private byte[] toBytes() {
            ByteBuffer buf = ByteBuffer.allocate(length);
            // The length fits in one byte, so only its low 8 bits are written.
            byte l = (byte)length;
            byte[] idm = this.idm;
            ByteBuffer res = buf.put(l);
            if (null != idm) {
                res.put(commandCode).put(this.idm).put(parameters);
            }
            else {
                res.put(commandCode).put(parameters);
            }

            return buf.array();
        }
    };

    /**
     * Splits a reply laid out as a length byte, a response code, an 8-byte IDm and then the
     * payload. A null reply leaves both fields null.
     */
    private static class ReadResponse {
        private final byte[] idm;
        private final byte[] payload;

        private ReadResponse(byte[] response) {
            DebugLog.logEnter();
            if (null != response) {
                byte l = response[0];
                byte c = response[1];
                idm = Arrays.copyOfRange(response, 2, 10);
                payload = Arrays.copyOfRange(response, 10, response.length);
            }
            else {
                idm = null;
                payload = null;
            }
        }

        private byte[] getPayload() {
            DebugLog.logEnter();
            return payload;
        }

        private byte[] getIdm() {
            DebugLog.logEnter();
            return idm;
        }
    }

    /**
     * Parses a read reply's payload: it skips two leading bytes, takes the block count from the
     * third byte, and keeps the rest as 16-byte blocks.
     */
    private static class BlockListResponse {
        private final byte blockNumber;
        private final byte[] b_data;

        private BlockListResponse(byte[] data) {
            DebugLog.logEnter();
            byte l = data[0];
            byte c = data[1];
            blockNumber = data[2];
            b_data = ByteArrays.copyRange(data, 3, data.length);
        }

        private ArrayList<byte[]> splitBlocks() {
            DebugLog.logEnter();
            ArrayList<byte[]> result = new ArrayList<byte[]>();
            // With a count of 2 and 32 data bytes, this gives the blocks at [0, 16) and [16, 32);
            // a count larger than the data makes copyRange throw.
            for (int i = 0; i < blockNumber; i++) {
                result.add(ByteArrays.copyRange(b_data, i * 16 , (i + 1) * 16));
            }
            return result;
        }
    }

    /**
     * Matches the value readCard falls back to when the card's system code is not 0x0003.
     */
    private static final int SYSTEMCODE_UNSPECIFIED = 0xFE00;

    private static final int RESULT_ERROR = -1;
    private static final int RESULT_OK    = 0;
}
