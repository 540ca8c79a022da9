/*
 * Checks one-time passwords from a device against a serialized engine state, updates that state,
 * and returns it with a derived output block; it also reports and edits such states. A request
 * enters through generateOtp, which validates and decodes a hex carrier, or through
 * generateOtpFromHex, which splits one hex message with parseAndValidate, and both reach
 * generateOtpChecked. That method rebuilds an OtpEngine from the carrier and state bytes and
 * derives a key. It then verifies lengths and check characters and, when response options or flags
 * are given, decrypts the strings with a key hashed from them. It runs 8-byte blocks through
 * serial-keyed transforms and an odd-parity test that drives retry and lock status, applies slot
 * counters, encrypts the output into the options, and resets secrets on every return path.
 */
package com.cyvevex.digipass.sdk.obfuscated;

import com.cyvevex.digipass.sdk.obfuscated.CodecSupport.DigitCodec;
import com.cyvevex.digipass.sdk.obfuscated.DigipassProtocol.DataResult;
import com.cyvevex.digipass.sdk.utils.utilities.UtilitiesSDK;
import com.cyvevex.digipass.sdk.utils.utilities.responses.UtilitiesSDKSecureChannelParseResponse;
import com.cyvevex.digipass.sdk.utils.utilities.sc.UtilitiesSDKSecureChannelMessage;

import org.spongycastle.crypto.params.DESParameters;
import otp.engine.core.impl.DigipassService;
import otp.engine.core.impl.model.ChannelSupport;
import otp.engine.core.impl.model.KeySet;
import otp.engine.core.impl.model.ProtocolConstants;
import otp.engine.core.impl.model.ProtocolData;
import otp.engine.core.impl.model.ProtocolException;
import otp.engine.core.impl.model.SecureChannelFrame;
import otp.engine.core.impl.model.SlotState;
import otp.engine.core.impl.responses.ProtocolInfo;
import otp.engine.core.impl.responses.ProtocolResult;
import otp.engine.core.impl.responses.SecureChannelResult;
import otp.engine.core.impl.responses.SlotUpdateResult;

/**
 * Each instance holds one decoded engine state: protocol data, options, a slot array and a
 * separate extra slot. The static methods build instances with ChannelSupport.fromBytes, change
 * them, and serialize them back with ChannelSupport.toBytes.
 */
public final class OtpEngine implements DigipassService, ProtocolConstants {

    public ProtocolData state = new ProtocolData();
    public KeySet options = new KeySet();
    /**
     * Capacity is 8, but every slot loop here stops at slotCount. applyCounterUpdates sizes its id
     * buffer to the same 8.
     */
    private SlotState[] slots = new SlotState[8];
    /**
     * Number of leading entries of slots in use; loops use this bound rather than slots.length.
     */
    public int slotCount;
    /**
     * Reached through getSlot(100) rather than through the slot loops here; parseState reports it
     * separately.
     */
    public SlotState extraSlot = new SlotState();

    // ===================================================================
    // Device engine internals 
    // ===================================================================

    public static byte computeCheckDigit(byte[] input, int len, boolean decimal) {
        // Returns one check character as an ASCII byte, or -1 when input is null, shorter than
        // len, or DigitCodec.decodeDigit gives a negative value for any byte. The base is 10 in
        // decimal mode and 16 otherwise, and the accumulator starts at the base. Each digit is
        // added to it, the sum is reduced by the base when above it, then doubled and reduced by
        // base+1 when above that. Decimal trace for digit values 1 then 2: 10+1=11→1, doubled 2;
        // 2+2=4, doubled 8; check 11-8=3, returned as '3'.
        if (input == null || input.length < len) {
            return -1;
        }

        byte base = decimal ? (byte) 0x0A : (byte) 0x10;
        int adj = base + 1;

        byte acc = base;

        for (int i = 0; i < len; i++) {
            byte dec = DigitCodec.decodeDigit(input[i]);
            if (dec < 0) {
                return -1;
            }

            byte tmp = (byte) (acc + dec);
            // With digit values below the base, one subtraction brings tmp into 1..base. Doubling
            // then stays inside a signed byte, at most 32 in hex mode.
            if (tmp > base) {
                tmp = (byte) (tmp - base);
            }
            acc = (byte) (tmp << 1);

            if (acc > adj) {
                acc = (byte) (acc - adj);
            }
        }

        // The accumulator ends in 1..base+1, so adj-acc lies in 0..base, and the one value equal
        // to the base folds to 0. Values 0-9 then become '0'-'9', and 10-15 become 'A'-'F'.
        byte checkByte = (byte) (adj - acc);
        if (checkByte == base) {
            checkByte = 0x00;
        }

        if (checkByte < 10) {
            checkByte = (byte) (checkByte + 0x30);
        } else {
            checkByte = (byte) (checkByte + 0x41 - 0x0A);
        }

        return checkByte;

    }

    /**
     * Reads per-slot counters from a decrypted string: one leading hex length digit per selected
     * slot, then the concatenated hex counters. For example, with two selected slots, "23A1B2C"
     * gives counter 0xA1 (161) to the first slot and 0xB2C (2860) to the second. A null or empty
     * header changes nothing and returns 0.
     */
    private static int applyCounterUpdates(String header, OtpEngine context, boolean override, boolean alternate) {
        if (!UtilitiesSDK.isNullOrEmpty(header)) {
            byte[] slotIds = new byte[8];
            int counterCount = 0;
            SlotState[] localSlots = context.slots;
            for (int i = 0; i < context.slotCount; ++i) {
                // Only active slots with config.present take part, on the side chosen by
                // alternate: secondary slots when true, primary slots otherwise. They are taken in
                // slot order, which must match the order of the length digits.
                if (!localSlots[i].active || !localSlots[i].config.present || (alternate && !localSlots[i].secondary) || (!alternate && localSlots[i].secondary)) {
                    continue;
                }
                slotIds[counterCount++] = localSlots[i].id;
            }
            // -4014 when the header is too short to hold one length digit per selected slot.
            if (header.length() < counterCount) {
                return -4014;
            }
            String counterSegment = header.substring(0, counterCount);
            String body = header.substring(counterCount);
            int offset = 0;
            for (int idx = 0; idx < counterCount; ++idx) {
                // A segment running past the end of the body stops the loop. The result is -4014
                // above version 7 or when override is false, otherwise 0, and counters already
                // stored stay stored.
                int updatedOffset = offset + Integer.parseInt(counterSegment.charAt(idx) + "", 0x10);
                if (updatedOffset > body.length()) {
                    return (context.state.version > 7 || !override) ? -4014 : 0;
                }
                String hex = body.substring(offset, updatedOffset);
                byte id = slotIds[idx];
                long counterValue = Long.parseLong(hex, 0x10);
                offset = updatedOffset;
                // Counters only move forward; a parsed value equal to or below the current counter
                // leaves the slot as it was.
                if (counterValue <= context.getSlot(id).counter) {
                    continue;
                }
                context.getSlot(id).counter = counterValue;
            }
        }

        return 0;
    }

    /**
     * Returns 0 only for a 16-byte key: -4007 for null, and -4008 for any other length, empty
     * included.
     */
    public static int checkKeyLength(byte[] key) {
        if (key == null) {
            return -4007;
        } else if (key.length != 0x10) {
            return -4008;
        }
        return 0;
    }

    /**
     * Both values are Unix seconds, and the clock is truncated to whole seconds. The result goes
     * negative once epochEnd has passed.
     */
    public static long remainingSeconds(long epochEnd) {
        return epochEnd - (System.currentTimeMillis() / 1000L);
    }

    /**
     * Splits the ciphered string into a clear header of length digits and a hex body, decrypts the
     * body with key, then rebuilds header plus the segments those digits select. Empty input
     * returns code 0 with null text, and generateOtpChecked copies that into its ciphered string.
     */
    private static Result decryptResponse(OtpEngine context, String input, byte[] key, boolean override) {
        if (UtilitiesSDK.isNullOrEmpty(input)) {
            return new Result(0, null);
        }
            
        int digits;
        // With override the clear header is one character; otherwise it holds one length digit per
        // active, present, primary slot.
        if (override) {
            digits = 1;
        } else {
            SlotState[] slotList = context.slots;
            byte activeSlots = 0x00;
            
            for (int i = 0; i < context.slotCount; ++i) {
                if (!slotList[i].active || slotList[i].secondary || !slotList[i].config.present) {
                    continue;
                }
                activeSlots++;
            }
            digits = activeSlots;
        }
        
        // Input shorter than the header gives the default Result, code -4020.
        if (input.length() < digits) {
            return new Result();
        }
            
        String header = input.substring(0, digits);
        String body = input.substring(digits);
        // An odd body gets a trailing '0' so that hexaToBytes sees whole bytes; the matching last
        // character is cut from the decrypted hex below.
        boolean drop = body.length() % 2 != 0;
        if (drop) {
            body = body + '0';
        }

        byte[] payload = UtilitiesSDK.hexaToBytes(body);
        // Up to version 7 the body must decode to exactly 32 bytes, which is 64 hex characters
        // with padding included; anything else is reset and reported as -4020.
        if (context.state.version <= 7 && payload.length != 32) {
            UtilitiesSDK.resetBytesArray(payload);
            return new Result();
        }

        // The algorithm code given to decrypt is 2 up to version 7 and 3 from version 8.
        byte algoCode = context.state.version <= 7 ? (byte) 2 : (byte) 3;
        
        byte[] outputData = UtilitiesSDK.decrypt((byte) 2, algoCode, key, null, payload).getOutputData();
        String decrypted = UtilitiesSDK.bytesToHexa(outputData);
        if (drop) {
            decrypted = decrypted.substring(0, decrypted.length() - 1);
        }

        // The clear header stays in front. For example, header "35" yields "35" + decrypted[0,3) +
        // decrypted[3,8), and decrypted characters beyond the summed lengths are dropped.
        StringBuffer joined = new StringBuffer(header);
        int pos = 0;
        int offset = 0;
        
        // each header digit gives the length of the next decrypted part
        while (pos < digits) {
            
            int end = offset + Integer.parseInt(header.charAt(pos) + "", 0x10);
            // On overrun, version 7 and below return the untouched input with code 0, and later
            // versions return -4020; the buffers are reset in both cases.
            if (end > decrypted.length()) {
                UtilitiesSDK.resetBytesArray(payload);
                UtilitiesSDK.resetBytesArray(outputData);
                return context.state.version <= 7 
                    ? new Result(0, input)
                    : new Result();
            }
            joined.append(decrypted.substring(offset, end));
            pos++;
            offset = end;
        }

        String result = joined.toString();
        UtilitiesSDK.resetBytesArray(payload);
        UtilitiesSDK.resetBytesArray(outputData);

        return new Result(0, result);
        
    }

    /**
     * Validates a combined hex message and splits it into decoded header bytes, 7 picked
     * characters and the remaining payload. Any failure yields a ParsedMessage that carries only
     * the error code.
     */
    private static ParsedMessage parseAndValidate(String request, String secret, String mask, byte[] key) {

        int status = validateFormat(request);
        
        if (status == 0) {
            // The fourth character minus '0' selects the layout. Hex letters give values above 7
            // ('A' gives 17), so they take the long-layout branch.
            byte indicator = (byte) (request.charAt(3) - '0');
            if (indicator <= 7) {
                // A supplied key, which is the caller's state data, must be 56 bytes for the short
                // layout or 80 to 306 bytes for the long one. Null skips the check.
                if (key != null && key.length != 56) {
                    status = -4005;
                }
            } else if (key != null && (key.length < 80 || key.length > 306)) {
                status = -4005;
            }
        }
        
        if (status == 0) {
            int secretLen = UtilitiesSDK.isNullOrEmpty(secret) ? 0 : secret.length();
            int maskLen = UtilitiesSDK.isNullOrEmpty(mask) ? 0 : mask.length();
            // A combined secret and mask length above 512 characters gives -4022; null or empty
            // counts as 0.
            if (secretLen + maskLen > 512) {
                status = -4022;
            }
        }

        if (status != 0) {
            return new ParsedMessage(status);
        }

        try {
            byte[] header = parseHeaderLength(request);
            byte[] headerBytes = header;

            int stride;
            int initialOffset;
            // The second header byte picks the stride. Being a signed byte, values 0x80 and above
            // also compare as at most 7.
            byte level = headerBytes[1];

            if (level <= 7) {
                stride = 2;
                initialOffset = 1;
            } else {
                stride = 1;
                initialOffset = 0;
            }
            int baseLength = headerBytes.length;

            // In the short layout the wanted 7 characters sit at odd positions of the next 14. In
            // the long layout they are 7 consecutive characters. For a 56-byte header, headerEnd =
            // 14 + 112 = 126.
            int headerEnd = 7 * stride + (baseLength << 1);

            if (request.length() < headerEnd) {
                throw new ProtocolException(-4018);
            }

            String headerSegment = request.substring(baseLength << 1, headerEnd);

            StringBuffer collected = new StringBuffer();
            int examine = 7 * stride;

            // With stride 2 and offset 1 this picks segment positions 1, 3, …, 13.
            for (int j = 0; j < examine; j += stride) {
                char chars = headerSegment.charAt(j + initialOffset);
                collected.append(chars);
            }

            String digits = collected.toString();
            // payloadStart ends up equal to headerEnd, since both depend on headerBytes[1] > 7 and
            // the header length.
            int payloadStart = headerBytes[1] > 7 ? 7 : 7 * 2;
            payloadStart += (headerBytes.length << 1);

            if (request.length() < payloadStart) {
                throw new ProtocolException(-4018);
            }
            // generateOtpFromHex passes the picked characters on as the device serial and the
            // payload as the plain OTP.
            return new ParsedMessage(status, headerBytes, digits, request.substring(payloadStart));
        } catch (ProtocolException ex) {
            status = ex.getCode();
            return new ParsedMessage(status);
        }
    }

    // ===================================================================
    // OTP generation
    // ===================================================================

    static OtpEngine createFromData(byte[] stateData, byte[] metadata, String serial) throws ProtocolException {
        // Without metadata, options get fixed defaults: format 7, kind 7, and limit 0 up to
        // version 7 or 7 above it. With metadata, fromBytes reads both arrays.
        OtpEngine context;

        if (metadata == null) {
            context = ChannelSupport.fromBytes(stateData);
            context.options.format = 7;
            if (context.state.version <= 7) {
                context.options.limit = 0;
            } else {
                context.options.limit = 7;
            }
            context.options.kind = 7;
        } else {
            context = ChannelSupport.fromBytes(stateData, metadata);
        }

        String fullSerial = serial;
        // A serial that is not 10 characters gets the first 3 characters of the stored serial in
        // front. For example, stored "ABC1234567" and given "7654321" become "ABC7654321", the
        // length transformKey indexes up to.
        if (serial.length() != 10) {
            String prefix = context.state.serial.substring(0, 3);
            fullSerial = prefix + serial;
        }

        context.state.serial = fullSerial;
        return context;
    }

    /**
     * Produces the value generateOtpChecked later uses as the encryption key for the output block.
     * With override the key must pass checkKeyLength, and its 16 bytes are copied before
     * updateKeys receives the key. Without override the request parameters are processed, and a
     * non-zero return code is passed back unchanged.
     */
    static DataResult deriveSlotValue(OtpEngine context, byte[] parameters, int variant, byte[] key, boolean override, String type) {
        byte[] slotValue;

        if (override) {
            int keyCheck = checkKeyLength(key);
            if (keyCheck != 0) {
                return new DataResult(keyCheck, null);
            }
            slotValue = new byte[16];
            System.arraycopy(key, 0, slotValue, 0, 16);

            DigipassProtocol.updateKeys(context, null, 0, null, 0, key, null);
        } else {
            DataResult monitor = DigipassProtocol.processRequest(parameters, variant, context, type);
            if (monitor.getReturnCode() != 0) {
                return monitor;
            }
            slotValue = monitor.data;
        }

        return new DataResult(0, slotValue);
    }

    /**
     * Serializes the context with ChannelSupport.toBytes at the moment of the call, together with
     * the current options.status and the reported retry count.
     */
    private static ProtocolResult buildOtpResult(int status, OtpEngine context, int retries) {
        return new ProtocolResult(status, context.options.status, ChannelSupport.toBytes(context), retries);
    }

    /**
     * Validates the hex carrier and the request strings in a fixed order, so the first failing
     * rule decides the code. Only then is the carrier decoded and passed on. ProtocolException
     * codes and other exceptions are turned into results rather than thrown.
     */
    public static ProtocolResult generateOtp(String carrier, String deviceSerial, String plainOTP, String cipheredOTP, String responseOptions, byte[] parameters, int variant, byte[] key, boolean override, boolean alternate, String type, byte[] stateData) {

        ProtocolResult returnCODE;
        ByteResult mapped;

        // Uppercasing first means the length checks and the later check-character computation both
        // see the uppercased serial.
        deviceSerial = deviceSerial == null ? null : deviceSerial.toUpperCase();

        try {
            // checkArgs may throw ProtocolException, which the catch below turns into an error
            // result.
            DigipassProtocol.checkArgs(parameters, variant);

            int returnEngine;
            if ((carrier == null)) {
                returnEngine = -4001;
            } else if (carrier.length() > 4) {
                int dataIndicator = (byte) (carrier.charAt(3) - '0');
                if (dataIndicator <= 7) {
                    // The short layout needs exactly 112 characters, which is 56 bytes after
                    // decoding. Caller state data must then be null or 56 bytes, else -4005 is
                    // returned before the hex check runs.
                    if (carrier.length() != 112) {
                        returnEngine = -4002;
                    } else if (stateData == null || stateData.length == 56) {
                        if (!UtilitiesSDK.isHexaDecimal(carrier))
                            returnEngine = -4003;
                        else if (deviceSerial == null)
                            returnEngine = -4009;
                        else if (deviceSerial.length() != 10 && deviceSerial.length() != 7)
                            returnEngine = -4010;
                        else if (plainOTP == null)
                            returnEngine = -4011;
                        else 
                            if ((UtilitiesSDK.isNullOrEmpty(responseOptions) ? 0 : responseOptions.length()) > 512) {
                                returnEngine = -4022;
                            } else {
                                returnEngine = 0;
                            }
                    } else {
                        returnEngine = -4005;
                    }
                } else {
                    // The long layout takes 182 to 1916 characters and null state data or state
                    // data of 80 to 306 bytes. The remaining checks repeat the short-layout order.
                    if (carrier.length() < 182 || carrier.length() > 1916) {
                        returnEngine = -4002;
                    } else if (stateData == null || stateData.length >= 80 && stateData.length <= 306) {
                        if (!UtilitiesSDK.isHexaDecimal(carrier))
                            returnEngine = -4003;
                        else if (deviceSerial == null) 
                            returnEngine = -4009;
                        else if (deviceSerial.length() != 10 && deviceSerial.length() != 7)
                            returnEngine = -4010;
                        else if (plainOTP == null)
                            returnEngine = -4011;
                        else 
                           {
                            if ((UtilitiesSDK.isNullOrEmpty(responseOptions) ? 0 : responseOptions.length()) > 512) {
                                returnEngine = -4022;
                            } else {
                                returnEngine = 0;
                            }
                        }
                    } else {
                        returnEngine = -4005;
                    }
                }
            } else
                returnEngine = -4002;

            // Only a fully valid carrier is decoded. It becomes the stateData argument of
            // generateOtpChecked, while the caller's stateData goes in as keyPart.
            if (returnEngine != 0) {
                mapped = new ByteResult(returnEngine);
            } else {
                byte[] messageBytes = UtilitiesSDK.hexaToBytes(carrier);
                mapped = new ByteResult(0, messageBytes);
            }

            return mapped.code == 0 
                ? generateOtpChecked(deviceSerial, plainOTP, cipheredOTP, responseOptions, null, parameters, variant, key, override, alternate, type, mapped.data, stateData)
                : errorResult(mapped.code);
        } catch (ProtocolException mappedException) {
            returnCODE = errorResult(mappedException.getCode());
        } catch (Exception returnEngine) {
            returnCODE = exceptionResult(returnEngine);
        }

        return returnCODE;
    }

    /**
     * Core of both entry points. It rebuilds the engine, derives the key, validates and strips the
     * OTP strings, and optionally decrypts them. It then transforms one or two 8-byte blocks with
     * parity checking, applies counters, and writes the encrypted output block. Every return path
     * resets the engine secrets and the derived key first.
     */
    private static ProtocolResult generateOtpChecked(String deviceSerial, String plainOTP, String cipheredOTP, String responseOptions, String flags, byte[] parameters, int variant, byte[] key, boolean override, boolean alternate, String algorithm, byte[] stateData, byte[] keyPart) throws ProtocolException {

        OtpEngine core;
        ProtocolResult cannot;
        int digits;

        // stateData here is the decoded carrier and keyPart is the caller's state data, so a null
        // keyPart makes createFromData apply default options.
        core = createFromData(stateData, keyPart, deviceSerial);
        
        // A locked state is rejected with -4078 before any key derivation.
        if (core.state.locked) {
            core.resetSecrets();
            return errorResult(-4078);
        }

        DataResult query;

        query = deriveSlotValue(core, parameters, variant, key, override, algorithm);

        if (query.getReturnCode() != 0) {
            core.resetSecrets();
            return errorResult(query.getReturnCode());
        }

        int otpCount;
        byte[] operational = query.data;
        // validPin is true when either responseOptions or flags is non-empty. It turns on
        // decryption below and changes which ciphered-OTP checks apply.
        boolean validPin = !(UtilitiesSDK.isNullOrEmpty(responseOptions) && UtilitiesSDK.isNullOrEmpty(flags));
        boolean singleBlock = true;
        
        if (core.state.hexMode) {
            digits = 16;
        } else 
            digits = 20;

        if (alternate ? core.state.dualOtpAlt : core.state.dualOtp) {
            otpCount = 2;
        } else 
            otpCount = 1;

        int financialIndicator = core.state.hasCheckChar ? 1 : 0;
        int status;
        
        // The expected length is 16 hex or 20 decimal characters per OTP, times 2 for dual OTP on
        // the chosen side, plus 1 for a check character. For example, decimal with dual OTP and a
        // check character needs 20*2+1 = 41.
        if ((plainOTP.length() != digits * otpCount + financialIndicator)) {
            status = -4012;
        } else if (core.state.hexMode ? !UtilitiesSDK.isHexaDecimal(plainOTP) : !UtilitiesSDK.isDecimal(plainOTP)) {
            status = -4013;
        } else if (core.state.hasCheckChar
                && !verifyCheckChar((deviceSerial.length() == 10 ? deviceSerial.substring(3) : deviceSerial) + plainOTP, core.state.hexMode)) {
            status = -4023;
        } else if (!UtilitiesSDK.isNullOrEmpty(cipheredOTP)) {
            if (core.state.hexMode ? !UtilitiesSDK.isHexaDecimal(cipheredOTP) : !UtilitiesSDK.isDecimal(cipheredOTP)) {
                // A ciphered OTP in the wrong character set gives -4021 when PIN input is present
                // and -4015 otherwise.
                status = validPin ? -4021 : -4015;
            } else if (core.state.version >= 8 || !validPin) {
                boolean hexa = core.state.hexMode;
                String adjustedResponse = cipheredOTP;
                if (core.state.version <= 7 && !hexa) {
                    adjustedResponse = DigitCodec.encodeDigits(adjustedResponse);
                    hexa = true;
                }
                status = verifyCheckChar(adjustedResponse, hexa) ? 0 : -4016;
            } else {
                status = 0;
            }
        } else {
            status = 0;
        }

        if (status != 0) {
            core.resetSecrets();
            UtilitiesSDK.resetBytesArray(operational);
            return errorResult(status);
        } 
        
        String responseString = plainOTP;
        
        // The check character is removed from the plain OTP here; the ciphered OTP loses its last
        // character here from version 8, and after encoding up to version 7.
        if (core.state.hasCheckChar) {
            responseString = plainOTP.substring(0, plainOTP.length() - 1);
        }

        String cipheredString;
        if (!UtilitiesSDK.isNullOrEmpty(cipheredOTP) && core.state.version >= 8) {
            cipheredString = cipheredOTP.substring(0, cipheredOTP.length() - 1);
        } else 
            cipheredString = cipheredOTP;

        // Decimal mode converts both strings with DigitCodec.encodeDigits before they are
        // decrypted or hex-decoded below.
        if (!core.state.hexMode) {
            responseString = DigitCodec.encodeDigits(responseString);
            if (!UtilitiesSDK.isNullOrEmpty(cipheredString)) {
                cipheredString = DigitCodec.encodeDigits(cipheredString);
            }
        }

        if (!UtilitiesSDK.isNullOrEmpty(cipheredString)) {
            if (core.state.version <= 7) {
                cipheredString = cipheredString.substring(0, cipheredString.length() - 1);
            }
        }

        TextPair outputR = new TextPair(responseString, cipheredString);
        ChainResult chain = null;

        // PIN processing runs when responseOptions and flags together hold at least one character.
        int inputLength = (UtilitiesSDK.isNullOrEmpty(responseOptions) ? 0 : responseOptions.length()) + (UtilitiesSDK.isNullOrEmpty(flags) ? 0 : flags.length());

        if (inputLength != 0) {
            String pinCombination = UtilitiesSDK.isNullOrEmpty(flags) ? "" : flags;
            String pinPostfix = UtilitiesSDK.isNullOrEmpty(responseOptions) ? "" : responseOptions;
            
            // The decryption key is the first 16 bytes of the hash (algorithm code 2) of flags
            // followed by responseOptions, encoded with the platform default charset. The full
            // hash is reset right after the copy.
            byte[] challengeData = UtilitiesSDK.hash((byte) 2, (pinCombination + pinPostfix).getBytes()).getOutputData();
            byte[] subset = new byte[16];
            
            System.arraycopy(challengeData, 0, subset, 0, 16);
            UtilitiesSDK.resetBytesArray(challengeData);
            
            // Up to version 7, state.key is first decrypted in place with that key. The plain OTP
            // is then decrypted in blocks of 16 hex characters: the first block always, the second
            // only for dual OTP. Later versions decrypt the whole string in one call with
            // algorithm code 2.
            if (core.state.version <= 7) {
                byte[] secretCopy = UtilitiesSDK.decrypt((byte) 2, (byte) 1, subset, null, core.state.key).getOutputData();
                System.arraycopy(secretCopy, 0, core.state.key, 0, secretCopy.length);
                UtilitiesSDK.resetBytesArray(secretCopy);
                
                String result1 = decryptSegment(responseString, subset, (byte) 1, 0, 16);
                
                if (alternate ? core.state.dualOtpAlt : core.state.dualOtp) {
                    result1 = result1 + decryptSegment(responseString, subset, (byte) 1, 16, 16);
                }
                
                responseString = result1;
            } else {
                responseString = decryptSegment(responseString, subset, (byte) 2, 0, responseString.length());
            }

            // decryptResponse receives alternate as its override flag, so the alternate side reads
            // a one-character clear header.
            Result decryptedOptions = decryptResponse(core, cipheredString, subset, alternate);

            UtilitiesSDK.resetBytesArray(subset);

            if (decryptedOptions.code != 0) {
                UtilitiesSDK.resetBytesArray(subset);
                chain = new ChainResult(decryptedOptions.code);
            } else {
                cipheredString = decryptedOptions.text;
                UtilitiesSDK.resetBytesArray(subset);
                decryptedOptions.text = null;
            }
        }

        // Without PIN input the chain simply carries the prepared strings.
        if (chain == null) {
            chain = new ChainResult(0, responseString, cipheredString);
        }

        if (chain.code != 0) {
            core.resetSecrets();
            UtilitiesSDK.resetBytesArray(operational);
            outputR.first = null;
            outputR.second = null;
            return errorResult(chain.code);
        }

        boolean hasParameters = !UtilitiesSDK.isNullOrEmpty(parameters);

        responseString = chain.first;
        cipheredString = chain.second;

        // Only the first 8 bytes, 16 hex characters, go through the first transform, which
        // decrypts them under state.key and the serial-derived block.
        byte[] outOTP = UtilitiesSDK.hexaToBytes(responseString);
        byte[] currOTP = new byte[8];

        System.arraycopy(outOTP, 0, currOTP, 0, 8);

        byte[] outCHALLENGE = transformKey(core, currOTP, false);

        // checkSequenceNumber returns null to continue. A non-null result, either an error or a
        // retry or lock state, becomes the return value.
        cannot = checkSequenceNumber(outCHALLENGE, core);
        if (cannot != null) {
            UtilitiesSDK.resetBytesArray(outOTP);
            UtilitiesSDK.resetBytesArray(currOTP);

            UtilitiesSDK.resetBytesArray(outCHALLENGE);
        } else {
            byte[] outHash = new byte[16];
            System.arraycopy(outCHALLENGE, 0, outHash, 0, outCHALLENGE.length);

            // A second block is made only when some slot is flagged and the first check set status
            // 1. Dual OTP decrypts bytes 8 to 15 of the OTP, while single OTP re-encrypts the
            // first 8 bytes, with odd parity forced up to version 7. The output fills outHash
            // after the first block; otherwise the rest of outHash keeps its initial zeros.
            if (core.hasFlaggedSlot() && core.options.status == 1) {
                if (alternate ? core.state.dualOtpAlt : core.state.dualOtp) {
                    singleBlock = false;
                }

                byte[] outVERIFY = new byte[8];
                
                if (!singleBlock) {
                    System.arraycopy(outOTP, 8, outVERIFY, 0, 8);
                }
                byte[] transformed = transformKey(core, singleBlock ? currOTP : outVERIFY, singleBlock);
                cannot = checkSequenceNumber(transformed, core);
                if (cannot != null) {
                    UtilitiesSDK.resetBytesArray(outOTP);
                    UtilitiesSDK.resetBytesArray(currOTP);
                    UtilitiesSDK.resetBytesArray(outCHALLENGE);
                    UtilitiesSDK.resetBytesArray(outHash);
                    UtilitiesSDK.resetBytesArray(outVERIFY);
                    UtilitiesSDK.resetBytesArray(transformed);
                } else {
                    System.arraycopy(transformed, 0, outHash, outCHALLENGE.length, transformed.length);
                    UtilitiesSDK.resetBytesArray(outVERIFY);
                    UtilitiesSDK.resetBytesArray(transformed);
                }
            }

            if (cannot == null) {
                // Counters are applied only after the block checks pass. validPin acts as the
                // override that lets an overrunning counter segment end without error up to
                // version 7.
                int returnDecrypt = applyCounterUpdates(cipheredString, core, validPin, alternate);

                if (returnDecrypt != 0) {
                    UtilitiesSDK.resetBytesArray(outOTP);
                    UtilitiesSDK.resetBytesArray(currOTP);
                    UtilitiesSDK.resetBytesArray(outCHALLENGE);
                    UtilitiesSDK.resetBytesArray(outHash);
                    cannot = errorResult(returnDecrypt);
                } else {
                    // outHash is encrypted (codes 3 and 2) with the key from deriveSlotValue, and
                    // 16 bytes go into the output buffer of the chosen side.
                    byte[] encrypt = UtilitiesSDK.encrypt((byte) 3, (byte) 2, operational, null, outHash).getOutputData();
                    byte[] destDigits = alternate ? core.options.secondaryOutput : core.options.primaryOutput;

                    System.arraycopy(encrypt, 0, destDigits, 0, 16);
                    // The options record the state's challenge length and remaining tries, and
                    // whether request parameters were supplied, before buildOtpResult serializes
                    // them.
                    core.options.rawCounter = core.state.challengeLength;
                    core.options.retries = core.state.remainingTries;
                    core.options.hasInput = hasParameters;

                    cannot = buildOtpResult(0, core, 0);

                    UtilitiesSDK.resetBytesArray(outOTP);
                    UtilitiesSDK.resetBytesArray(currOTP);

                    UtilitiesSDK.resetBytesArray(outCHALLENGE);
                    UtilitiesSDK.resetBytesArray(outHash);
                }
            }
        }

        if (cannot.getReturnCode() == 0) {
            // On success the result also carries stateData, the decoded carrier from the caller,
            // as the static vector next to the serialized engine.
            cannot.setStateBytes(stateData);
        }

        // Secrets are reset only after any result has been built, so every buildOtpResult call
        // above serialized the state before this reset.
        core.resetSecrets();

        UtilitiesSDK.resetBytesArray(operational);

        outputR.first = null;
        outputR.second = null;

        chain.first = null;
        chain.second = null;

        return cannot;
    }

    // ===================================================================
    public static ProtocolResult generateOtpFromHex(String carrier, String partTwo, String partThree, String separatedOptions, byte[] parameters, int variant, byte[] key, boolean override, boolean alternate, String type, byte[] stateData) {
        // Entry point for one combined hex message. After parseAndValidate, generateOtpChecked
        // receives the picked characters as the serial and the payload as the plain OTP. partTwo
        // becomes the ciphered OTP, partThree the response options and separatedOptions the flags.
        // The decoded header is passed as state data and the caller's stateData as the key part.
        ProtocolResult invalidInput;
        ParsedMessage parsed;

        try {
            DigipassProtocol.checkArgs(parameters, variant);

            parsed = parseAndValidate(carrier, partThree, separatedOptions, stateData);

            invalidInput = parsed.code != 0 ? errorResult(parsed.code)
                : generateOtpChecked(parsed.digits, parsed.payload, partTwo, partThree, separatedOptions, parameters, variant, key, override, alternate, type, parsed.bytes, stateData);
        } catch (ProtocolException mappedException) {
            invalidInput = errorResult(mappedException.getCode());
        } catch (Exception returnEngine) {

            invalidInput = exceptionResult(returnEngine);
        }

        return invalidInput;

    }

    /**
     * Code -4999 with the exception attached, used by the entry points for exceptions other than
     * ProtocolException.
     */
    private static ProtocolResult exceptionResult(Throwable err) {
        return new ProtocolResult(-4999, err);
    }

    /**
     * Up to version 7 the block must already have odd parity in every byte. A failing block moves
     * through fixed retry and lock states. Version 8 and above skip the test and go straight to
     * status 1.
     */
    private static ProtocolResult checkSequenceNumber(byte[] thisResponse, OtpEngine core) {
        if (core.state.version < 8) {
            byte[] adjusted = new byte[thisResponse.length];
            System.arraycopy(thisResponse, 0, adjusted, 0, thisResponse.length);
            // setOddParity sets each byte's low bit so that the byte has an odd number of 1 bits:
            // 0x01 stays 0x01, while 0x03 becomes 0x02 and so fails the comparison.
            DESParameters.setOddParity(adjusted);

            // the block is accepted when the parity adjustment leaves it unchanged
            boolean unchanged = true;
            for (int i = 0; i < thisResponse.length; i++) {
                if (thisResponse[i] != adjusted[i]) {
                    unchanged = false;
                    break;
                }
            }
            UtilitiesSDK.resetBytesArray(adjusted);

            if (!unchanged) {
                // The order matters. Status 0 or zero remaining tries fail with -4023 and no
                // state. Spare retries are spent one at a time, returning -4023 with the
                // serialized state. With retries gone and lockFlag 0, which parseState reports as
                // lock enabled, secrets are reset and status 2 is saved with -4024. Otherwise
                // status 3 lets processing continue.
                if (core.options.status == 0) {
                    return errorResult(-4023);
                }
                if (core.state.remainingTries == 0) {
                    return errorResult(-4023);
                }
                if (core.options.retries > 0) {
                    core.options.retries--;
                    return buildOtpResult(-4023, core, core.options.retries);
                }
                if (core.state.lockFlag == 0) {
                    core.resetSecrets();
                    core.options.status = 2;
                    return buildOtpResult(-4024, core, 0);
                }
                core.options.status = 3;
                return null;
            }
        }
        // Status 1 is what the second-block step in generateOtpChecked requires.
        core.options.status = 1;
        return null;
    }

    /**
     * Sets or clears the active flag of one slot in a serialized state and returns the
     * reserialized bytes. A state that isReady rejects gives -4031, and a slot number outside
     * 1..slotCount gives -4032.
     */
    public static SlotUpdateResult setSlotFlag(byte[] envelope, byte[] metadata, int slot, boolean updateCallback) {
        SlotUpdateResult returnDS;

        try {
            OtpEngine enforced = ChannelSupport.fromBytes(envelope, metadata);

            if (!enforced.isReady()) {
                returnDS = new SlotUpdateResult(-4031, ChannelSupport.toBytes(enforced));
            } else if (slot <= 0 || slot > enforced.slotCount) {
                returnDS = new SlotUpdateResult(-4032, ChannelSupport.toBytes(enforced));
            } else {
                // The number is range-checked against slotCount but resolved by id through
                // getSlot, not by array position.
                enforced.getSlot(slot).active = updateCallback;
                returnDS = new SlotUpdateResult(0, ChannelSupport.toBytes(enforced));
            }
        } catch (ProtocolException mappedex) {
            returnDS = new SlotUpdateResult(mappedex.getCode());
        } catch (Exception returnEngine) {
            returnDS = new SlotUpdateResult(-4999, returnEngine);
        }

        return returnDS;
    }

    /**
     * Copies the fields of a parsed secure channel message into a SecureChannelFrame. Exceptions
     * from the parse call are not caught here.
     */
    public static SecureChannelResult parseSecureChannel(String message) {

        SecureChannelResult mappedex;

        UtilitiesSDKSecureChannelParseResponse response = UtilitiesSDK.parseSecureChannelMessage(message);

        if (response.getReturnCode() == 0) {
            UtilitiesSDKSecureChannelMessage parsed = response.getMessage();
            SecureChannelFrame frame = new SecureChannelFrame();
            frame.authenticationTag = parsed.authenticationTag;
            frame.body = parsed.body;
            frame.encrypted = parsed.encrypted;
            frame.messageType = parsed.messageType;
            frame.nonce = parsed.nonce;
            frame.protectionType = parsed.protectionType;
            frame.protocolVersion = parsed.protocolVersion;
            frame.rawData = parsed.rawData;
            frame.serialNumber = parsed.serialNumber;

            mappedex = new SecureChannelResult(0, frame);
        } else {
            // Three library codes map to this API's codes -4069, -4068 and -4067. Any other
            // failure becomes -4999 with the library's cause.
            switch (response.getReturnCode()) {
                case -4215:
                    mappedex = new SecureChannelResult(-4069);
                    break;

                case -4214:
                    mappedex = new SecureChannelResult(-4068);
                    break;

                case -4213:
                    mappedex = new SecureChannelResult(-4067);
                    break;

                default:
                    mappedex = new SecureChannelResult(-4999, response.getCause());
                    break;
            }
        }

        return mappedex;
    }

    /**
     * Decrypts length hex characters starting at offset and returns the hex of the output. For
     * example, offset 16 and length 16 take characters 16 to 31, which are 8 bytes.
     */
    private static String decryptSegment(String response, byte[] key, byte param, int offset, int length) {
        byte[] data = UtilitiesSDK.hexaToBytes(response.substring(offset, length + offset));
        byte[] decrypted = UtilitiesSDK.decrypt((byte) 2, param, key, null, data).getOutputData();

        String result;
        result = UtilitiesSDK.bytesToHexa(decrypted);

        // cleanup
        UtilitiesSDK.resetBytesArray(data);
        UtilitiesSDK.resetBytesArray(decrypted);

        return result;
    }

    /**
     * Returns true only when state.valid holds and at least one slot on the chosen side exists and
     * every such slot passes. wasPressed selects the secondary slots; with no slot on that side,
     * forceLog stays false.
     */
    public static boolean hasValidSlot(OtpEngine effect, boolean wasPressed) {
        if (!effect.state.valid) {
            return false;
        }
        boolean forceLog = false;
        SlotState[] slotList = effect.slots;
        for (int i = 0; i < effect.slotCount; ++i) {

            SlotState currentSlot = slotList[i];
            if (wasPressed && !currentSlot.secondary || (!wasPressed && currentSlot.secondary)) {

                continue;
            }

            byte v = determineType(currentSlot);
            // Passing slots have determineType 1 to 4, are not disabled, are not in hex format,
            // and are enabled; type 5, from config.special, always fails.
            boolean aux1 = v == 3 | (v == 1 | v == 2 | v == 4);

            forceLog = aux1 & !currentSlot.config.disabled & !currentSlot.config.hexFormat & currentSlot.config.enabled;

            // The first failing slot ends the scan with false.
            if (!forceLog) {

                return forceLog;
            }
        }

        return forceLog;
    }

    private static boolean verifyCheckChar(String input, boolean noDecimal) {
        char expected = input.charAt(input.length() - 1);
        input = input.substring(0, input.length() - 1);
        char actual = (char) computeCheckDigit(input.getBytes(), input.length(), !noDecimal);
        return expected == actual;

    }

    /**
     * Returns null for an empty value, or when the state is not locked and omit is false.
     * Otherwise it takes the first 4 bytes of the value's hash (algorithm code 3) as a number and
     * shapes it with shiftBits, offset and modulusDigits. omit holds for forcedReset, or for
     * strictMode when the slot's side passes hasValidSlot.
     */
    public static byte[] computeSlotToken(OtpEngine ctx, SlotState slot, String value, boolean forcedReset) {

        byte[] tokenBytes;
        
        boolean slotReady = hasValidSlot(ctx, slot.secondary);
        
        boolean omit = forcedReset || (ctx.options.strictMode && slotReady);

        if (UtilitiesSDK.isNullOrEmpty(value)) {
            tokenBytes = null;
        } else {
            if (ctx.state.locked || omit) {
                byte[] hashResult = UtilitiesSDK.hash((byte) 3, value.getBytes()).getOutputData();
                byte[] numberBytes = DigitCodec.copyRange(hashResult, 0, 4);
                long hashValue = DigitCodec.bytesToLong(numberBytes);
                if (ctx.state.modulusDigits == 0) {
                    // Without modulusDigits the value is shifted right by 32 - shiftBits, plus 5
                    // more when locked. For example, shiftBits 20 unlocked shifts by 12, and
                    // locked shifts by 17.
                    hashValue >>= 32 - ctx.state.shiftBits + (ctx.state.locked ? 5 : 0);
                }
                if (ctx.state.locked) {
                    // Locked states shift back left by 5 and add options.offset into those low
                    // bits.
                    hashValue = (hashValue << 5) + ctx.options.offset;
                }
                // With modulusDigits n the value is reduced modulo 10^n; for example, 6 keeps it
                // below 1,000,000.
                if (ctx.state.modulusDigits != 0) {
                    long modulus = 1L;
                    for (int k = 0; k < ctx.state.modulusDigits; k++) {
                        modulus *= 10L;
                    }
                    hashValue = hashValue % modulus;
                }
                tokenBytes = DigitCodec.longToBytes(hashValue);
            } else {
                tokenBytes = null;
            }
        }
        return tokenBytes;
    }

    /**
     * Builds an 8-byte block from the serial and uses it as the fourth argument of encrypt or
     * decrypt, with state.key as the key. direct selects encryption, and up to version 7 the
     * encrypted output is forced to odd parity.
     */
    private static byte[] transformKey(OtpEngine context, byte[] slotKey, boolean direct) {
        byte[] digits;
        byte[] serialChunk = context.state.serial.getBytes();
        byte a = (byte) (serialChunk[3] + serialChunk[4]);
        byte b = (byte) (serialChunk[5] + serialChunk[6]);
        byte c = (byte) (serialChunk[7] + serialChunk[8]);
        byte second = serialChunk[8];
        byte third = serialChunk[9];

        // Example: serial "ABC1234567" gives 'A','B','C', '1'+'2'=0x63, '3'+'4'=0x67,
        // '5'+'6'=0x6B, '6', '7'. The sums wrap within a byte.
        byte[] serialData = new byte[]{serialChunk[0], serialChunk[1], serialChunk[2], a, b, c, second, third};

        
        if (direct) {
            digits = UtilitiesSDK.encrypt((byte) 2, (byte) 2, context.state.key, serialData, slotKey).getOutputData();
            if (context.state.version <= 7) {
                DESParameters.setOddParity(digits);
            }
        } else {
            digits = UtilitiesSDK.decrypt((byte) 2,(byte) 2, context.state.key, serialData, slotKey).getOutputData();
        }
        return digits;
    }

    /**
     * Mode 0 gives 1. Mode 1 with equal first bytes of keyA and keyB gives 2, and so does
     * typeOverride. Otherwise a positive mode with keyA[0] 0 and startValue 0 gives 4, else 3. For
     * example, mode 2, keyA[0] 0, startValue 0 and no override gives 4.
     */
    public static byte determineEncryptedType(SlotState slot) {
        byte mode = slot.mode;
        if (mode == 0) {
            return 1;
        }
        if (mode != 1 || slot.keyA[0] != slot.keyB[0]) {
            if (!slot.config.typeOverride) {
                if (slot.mode > 0 && slot.keyA[0] == 0 && slot.config.startValue == 0L) {
                    return 4;
                }
                return 3;
            }
        }
        return 2;
    }

    /**
     * config.special gives 5. Otherwise the raw type value, with bit 0x2000000 cleared, is matched
     * against fixed lists for 1, 2 and 3, and unmatched values fall back to
     * determineEncryptedType.
     */
    public static byte determineType(SlotState slot) {
        byte typeVALUE;
        
        if (slot.config.special) {
            typeVALUE = 5;
        } else {

            // Clearing the bit makes, for example, 0x2005200 match 0x5200 and give 1.
            long val = DigitCodec.bytesToLong(slot.config.rawType) & ~0x2000000L;
            if (val != 0x5200L && val != 0xE801L) {

                if (val != 0xFFL && val != 0xB00D0L) {

                    if (val != 0xFD300L && val != 0x70000L && val != 0x75000L && val != 0x30000L && val != 0x35000L && val != 0x530000L && val != 0x605000L) {
                        typeVALUE = determineEncryptedType(slot);
                    } else {
                        typeVALUE = 3;
                    }
                } else {
                    typeVALUE = 2;
                }
            } else {
                typeVALUE = 1;
            }
        }
        return typeVALUE;
    }

    /**
     * Returns 0 or the first failing code: -4017 for null, -4019 for non-hex, -4018 for 4
     * characters or fewer. The short layout allows only lengths 142, 146, 158 and 166, and the
     * long layout 205 to 1964 characters.
     */
    private static int validateFormat(String text) {
        if (text == null) {
            return -4017;
        }
        
        if (!UtilitiesSDK.isHexaDecimal(text)) {
            return -4019;
        }
        
        if (text.length() <= 4) {
            return -4018;
        }

        byte indicator = (byte) (text.charAt(3) - '0');
        if (indicator <= 7) {
            if (text.length() != 146 && text.length() != 142 && text.length() != 166 && text.length() != 158) {
                return -4018;
            }
        } else if (text.length() < 205 || text.length() > 1964) {
            return -4018;
        }

        return 0;
    }

    /**
     * With both arrays null the state comes from the message header, which is validated first.
     * Otherwise it comes from stateEnv, or stateEnv plus optionalKeys. Failures are returned as
     * codes, not thrown.
     */
    public static ProtocolInfo parseState(byte[] stateEnv, byte[] optionalKeys, String message) {
        ProtocolInfo result;

        try {
            OtpEngine engine;

            if (stateEnv == null && optionalKeys == null) {
                int validationStatus = validateFormat(message);
                if (validationStatus != 0) {
                    throw new ProtocolException(validationStatus);
                }
                engine = ChannelSupport.fromBytes(parseHeaderLength(message));
            } else if (optionalKeys == null)
                engine = ChannelSupport.fromBytes(stateEnv);
            else {
                engine = ChannelSupport.fromBytes(stateEnv, optionalKeys);
            }

            result = new ProtocolInfo(0);
            result.setVersion(engine.state.version);
            result.setStatus(engine.options.status);
            result.setSerial(engine.state.serial);
            result.setSecret(engine.state.secret);
            result.setHasInput(engine.options.hasInput);
            result.setDigits(engine.state.digits);
            result.setTimeWindow(engine.state.timeWindow);
            result.setAlgorithm(engine.state.algorithm);
            result.setCounterValue(engine.state.counterValue);
            // lockFlag 0 is reported as lock enabled, matching the lock branch of
            // checkSequenceNumber.
            result.setLockEnabled(engine.state.lockFlag == 0);
            result.setChallengeLength(engine.state.challengeLength);
            result.setRawCounter(engine.options.rawCounter);
            result.setRemainingTries(engine.state.remainingTries);
            result.setRetries(engine.options.retries);
            // Validity is reported for the primary side only.
            result.setValidSlot(hasValidSlot(engine, false));
            result.setDualOtp(engine.state.dualOtp);
            result.setDualOtpAlt(engine.state.dualOtpAlt);
            result.setHexMode(engine.state.hexMode);
            result.setHasCheckChar(engine.state.hasCheckChar);
            // The timestamp is the current time in whole seconds, not a stored value.
            result.setTimestamp(System.currentTimeMillis() / 1000L);
            result.setKey(engine.state.key);
            result.setTimeBased(engine.state.timeBased);
            result.setChecksumMode(engine.state.checksumMode);
            result.setExtraFlag(engine.state.extraFlag);
            result.setFormat(engine.options.format);
            result.setKind(engine.options.kind);
            result.setLimit(engine.options.limit);
            result.setStrictMode(engine.options.strictMode);
            result.setCheckEnabled(engine.options.checkEnabled);
            result.setLocked(engine.state.locked);
            result.setExtraSlot(toSlotInfo(engine.extraSlot));
            result.setShiftBits(engine.state.shiftBits);
            result.setOffset(engine.options.offset);
            result.setExtra(engine.options.extra);
            result.setCounterWindow(engine.options.counterWindow);
            result.setExtraWindow(engine.options.extraWindow);

            ProtocolInfo.SlotInfo[] list = new ProtocolInfo.SlotInfo[engine.slotCount];
            SlotState[] slotStates = engine.slots;
            for (int index = 0; index < engine.slotCount; ++index) {
                list[index] = toSlotInfo(slotStates[index]);
            }
            result.setSlots(list);
        } catch (ProtocolException mappedException) {
            result = new ProtocolInfo(mappedException.getCode());
        } catch (Exception returnEngine) {
            result = new ProtocolInfo(-4999, returnEngine);
        }

        return result;
    }

    /**
     * Selects a string constant per result code and returns UtilitiesSDK.xsVUhL4q6C applied to it.
     * Code 0 has its own entry, and unlisted codes use the default constant.
     */
    public static String errorMessage(int code) {
        String message;
        switch (code) {
            case -4999:
                message = "38B8237B6B0A220C9751D7BF0EAB3769C0CF7E3593AD92CDDCFA1C745BA7331691D9A98E98849BE82BE16A89F7822F1E65B9D6453141EE195C9EF4";
                break;
            case -4059:
                message = "39BE2D356D1325589B42C9F00AF47472CCDE2B2B85E382D1D1B4556615EE281B93CAB58A9C95";
                break;
            case 0:
                message = "22A62D67650925439C03D6A51FF27275D0CA7E2B";
                break;
            case -4045:
                message = "39BE2D3577183E5A975185A009F37B6FC08C602299AD89C0D7F3487D15EE355895D6A4808D939AAB3A";
                break;
            case -4044:
                message = "22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E9661B93D6B38E968F8CE827F77F8DEB9F225168F1DE447050FB155D88";
                break;
            case -4087:
                message = "39BE2D35740F235A9B47C0B45CFD7268C4D863678FEBC5D1D1F11C6554F4350F93CAA3CF88899AA66EEB6C9CF593351465EDDA523152FC504EDBE3FEB4B13E35467FF89EF0D8A35281835DB5";
                break;
            case -4086:
                message = "39BE2D35740F235A9B47C0B45CFD7268C4D863678FEBC5D1D1F11C6554F4350F93CAA3CF88899AA66EEB6C9CF593351465EDDA523152FC504EDBE3FEB4B13E35467FF89EF0D8A3529E845CA002";
                break;
            case -4085:
                message = "39BE2D35740F23589740D1B913FF3772DADC6E6789FEC5CBD6E01C6640F736178ECCA28B";
                break;
            case -4084:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F589AD7B5829E95DFA13DB96082E49934036EFACB";
                break;
            case -4083:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F5890DDA9888B89DFA13DB96082E49934036EFACB";
                break;
            case -4082:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C775AE33F5895CBE7818A8D93E821EB2989EA863208";
                break;
            case -4081:
                message = "39BE2D35771E235E9703D3B110E47226CED97833C0EF8085DBF1486250E22858CC98A6819BC1C8";
                break;
            case -4080:
                message = "39BE2D35471125499C5785831FFE656383CA6E2694F897C099FD4F3551EE35199ED4A28B";
                break;
            case -4079:
                message = "39BE2D3577182F59804685B314F07968C6C02B2E93AD81CCCAF55E7950E366119298B3879AC1BB8109D059ADD4A566026EEDCB5F7F54FC";
                break;
            case -4078:
                message = "39BE2D35690820589B0EC1B50AF8746383CD683389FB84D1D0FB52355CF4661D92D9A5839A85DFA120B97D84E2D602384CD0EF774260AF034A8FE4E3A8BF23";
                break;
            case -4077:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7C46A728178898A38A9B889CA93AFC6DCCF399660563FC9F556441FD15418FB0CE8F9F19022745D8";
                break;
            case -4076:
                message = "39BE2D3540340B65A262F6835CFD7E65C6C27822C0E49685D0FA5F7A47F5231B88";
                break;
            case -4075:
                message = "39BE2D35690820589B0EC1B50AF8746383CD683389FB84D1D0FB52355CF4661C95CBA68D93849BE827F72998EF93663542DEF6665060DC505C9EE4FEAFB63721";
                break;
            case -4074:
                message = "39BE2D3574112D58944CD7BD5CF07472CADA6A3389E28B85D2F145355CF4661192CEA6839685DFAA2BFA6899F49366187FB9DC577F5DE0040F99F5AAB0B93C3B0277FFDBE097AD158C855DA10225DF0BC24C4DED69FA0FE458E6";
                break;
            case -4073:
                message = "39BE2D3577092D589B4085A619F26369D18C68288EF984CCD7F158355CE9660C94DDE79C9A828ABA2BB96A84E698281467B9D2536240EE174ADBF9F9E6B63F264673FACBE5DBEC0682CC47BA1325D911D44C5EF763EF0DF348EFFA13F2E60438CA5FE1E900823D";
                break;
            case -4072:
                message = "39BE2D356E1C25409051C0B117B16472C2D87E34C0E49685D0FA4A7459EE22";
                break;
            case -4071:
                message = "39BE2D3577142B429357D0A219B1786083D86322C0FE80C6CCE6593556EF271692DDABCF92848CBB2FFE6CCCEE85661865EFDE5A7857";
                break;
            case -4070:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C614CF7235895CBE786918290BA3CFC6A98";
                break;
            case -4069:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7950E9210C9498AE9CDF8891AB21EB7B89E482";
                break;
            case -4068:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C735AF52B198898AE9CDF8891AB21EB7B89E482";
                break;
            case -4067:
                message = "39BE2D3577182F59804685B314F07968C6C02B2A85FE96C4DEF11C7C46A7280D90D4";
                break;
            case -4066:
                message = "39BE2D3540340B65A262F6835CF86426CDC37F6790EC96D6CEFB4E7115F7341788DDA49B9A85";
                break;
            case -4065:
                message = "39BE2D35601C384DD245CCB510F56426C2DE6E678EE29185DAFB52615CE0331789CB";
                break;
            case -4064:
                message = "39BE2D3574112D58944CD7BD5CF77E68C4C9793792E48BD199FD4F355BE8325898DDA18691849B";
                break;
            case -4063:
                message = "39BE2D3577134D499C03C1B50EF86167D7C56429C0E49685D7FB483546F2360893CAB38A9B".equals("") ? null
                        : "39BE2D35701227499C03C1B50EF86167D7C56429C0E49685D7FB483546F2360893CAB38A9B";
                break;
            case -4056:
                message = "39BE2D356D133C598603C1B108F0376AC6C26C3388AD8CD699FD52765AF5341D9FCC";
                break;
            case -4055:
                message = "39BE2D356D133C598603C1B108F0376FD08C65328CE1";
                break;
            case -4054:
                message = "39BE2D356F18350C9E46CBB708F9376FD08C622983E297D7DCF748";
                break;
            case -4053:
                message = "39BE2D356F18350C9B5085BE09FD7B";
                break;
            case -4052:
                message = "39BE2D35670F355C864C85BD13F57226CADF2B2E8EFB84C9D0F0";
                break;
            case -4051:
                message = "39BE2D35670F355C864C85BD19F27F67CDC5782AC0E49685D0FA4A7459EE22";
                break;
            case -4039:
                message = "22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E9661499D6A09B97C196BB6EF0678FE884341468ED";
                break;
            case -4038:
                message = "22B82D356B1B6C589A4685B41DE57626C5C56E2B84FEC5D1D6B44F7C52E966118F98A99A938D";
                break;
            case -4037:
                message = "39BE2D356A08214E975185BF1AB17367D7CD2B2189E889C1CAB4487A15F42F1F9298AE9CDF8891BE2FF56088";
                break;
            case -4036:
                message = "39BE2D35601C384DD245CCB510F56426C2DE792699AD8CD699FA497959";
                break;
            case -4035:
                message = "39BE2D3567152D409E46CBB719B17B63CDCB7F2FC0E49685D0FA5F7A47F5231B88";
                break;
            case -4034:
                message = "39BE2D3567152D409E46CBB719B17E7583C27E2B8C";
                break;
            case -4033:
                message = "39BE2D35670F355C864C85B10CE17B6FC0CD7F2E8FE3C5CCCAB4587C46E6241499DC";
                break;
            case -4032:
                message = "39BE2D35670F355C864C85B10CE17B6FC0CD7F2E8FE3C5CCD7F0596D15EE355895D6B18E93889B";
                break;
            case -4031:
                message = "39BE2D3540340B65A262F6835CE26367D7D9786789FEC5CCD7E25D795CE3665092D7B3CF9E828BA138F87D89E3D629032BF5D0557A56EB59";
                break;
            case -4030:
                message = "39BE2D35650D3C409B40C4A415FE7926CADF2B2B8FEE8EC0DDB45D7341E2345888D7A8CF928091B16EED7B85E285660662EDD7167013F8024095F7AAB6B923211179F9DA";
                break;
            case -4029:
                message = "39BE2D35741C3F5F854CD7B45CF27668CDC37F6782E8C5D3D8F8557154F3231C";
                break;
            case -4028:
                message = "39BE2D35741C3F5F854CD7B45CF86426D4C96A2C";
                break;
            case -4027:
                message = "39BE2D35741C3F5F854CD7B45CF86426D7C364678CE28BC2";
                break;
            case -4026:
                message = "39BE2D35741C3F5F854CD7B45CF86426D7C3646793E58AD7CD";
                break;
            case -4025:
                message = "39BE2D35741C3F5F854CD7B45CF86426CDD9672B";
                break;
            case -4024:
                message = "39BE2D35650D3C409B40C4A415FE7926CBCD786782E880CB99F853765EE2225895D6E78EDF939AA92DED609AE6822F1E65B9DC576256";
                break;
            case -4023:
                message = "39BE2D35651E38458442D1B913FF3765CCC86E6789FEC5CCD7E25D795CE3";
                break;
            case -4022:
                message = "39BE2D35670821599E42D1B90AF43775CAD66E678FEBC5D1D1F11C7456F32F0E9DCCAE8091C18FA93DEA7E83F592661065FD9F427956AF1E4095F3EFE6B123721279E49EECDEAB1ACDC45FBB1B6CC24591591FB72CFB1DE348F8F3";
                break;
            case -4021:
                message = "39BE2D355C381E6FD245CAA211F06326CADF2B2E8EEE8AD7CBF15F61";
                break;
            case -4020:
                message = "39BE2D355C381E6FD24FC0BE1BE57F26CADF2B2E8EEE8AD7CBF15F61";
                break;
            case -4019:
                message = "39BE2D355C3B0D68D245CAA211F06326CADF2B2E8EEE8AD7CBF15F61";
                break;
            case -4018:
                message = "39BE2D355C3B0D68D24FC0BE1BE57F26CADF2B2E8EEE8AD7CBF15F61";
                break;
            case -4017:
                message = "39BE2D355C3B0D68D24AD6F012E47B6A";
                break;
            case -4016:
                message = "39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F566118F98AE81898093A12A";
                break;
            case -4015:
                message = "39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F5661E93CAAA8E8BC196BB6EF0678FE884341468ED";
                break;
            case -4014:
                message = "39BE2D35610B29428603D7B51DF2636FD5CD7F2E8FE3C5C6D6E1526150F5661499D6A09B97C196BB6EF0678FE884341468ED";
                break;
            case -4013:
                message = "39BE2D35651E38458442D1B913FF3765CCC86E6786E297C8D8E01C7C46A72F169FD7B59D9A828B";
                break;
            case -4012:
                message = "39BE2D35651E38458442D1B913FF3765CCC86E678CE88BC2CDFC1C7C46A72F169FD7B59D9A828B";
                break;
            case -4011:
                message = "39BE2D35651E38458442D1B913FF3765CCC86E6789FEC5CBCCF850";
                break;
            case -4010:
                message = "39BE2D3577183E45934F85BE09FC7563D18C67228EEA91CD99FD4F355CE925178ECAA28C8B";
                break;
            case -4009:
                message = "39BE2D3577183E45934F85BE09FC7563D18C6234C0E390C9D5";
                break;
            case -4008:
                message = "39BE2D3561132F5E8B53D1B913FF376DC6D52B2B85E382D1D1B4556615EE281B93CAB58A9C95";
                break;
            case -4007:
                message = "39BE2D3561132F5E8B53D1B913FF376DC6D52B2E93AD8BD0D5F8";
                break;
            case -4006:
                message = "39BE2D356004224D9F4AC6F00AF47472CCDE2B218FFF88C4CDB4556615EE281B93CAB58A9C95DF";
                break;
            case -4005:
                message = "39BE2D356004224D9F4AC6F00AF47472CCDE2B2B85E382D1D1B4556615EE281B93CAB58A9C95";
                break;
            case -4004:
                message = "39BE2D356004224D9F4AC6F00AF47472CCDE2B2E93AD8BD0D5F8";
                break;
            case -4003:
                message = "39BE2D3577092D589B4085A619F26369D18C6D2892E084D199FD4F355CE925178ECAA28C8B";
                break;
            case -4002:
                message = "39BE2D3577092D589B4085A619F26369D18C67228EEA91CD99FD4F355CE925178ECAA28C8B";
                break;
            case -4001:
                message = "39BE2D3577092D589B4085A619F26369D18C6234C0E390C9D5";
                break;
            default:
                message = "38B8237B6B0A220C9751D7BF0EB17469C7C9";
                break;
        }

        return UtilitiesSDK.xsVUhL4q6C(message);
    }

    // ===================================================================
    // Internal helpers
    // ===================================================================

    private static ProtocolResult errorResult(int code) {
        // Code-only result without serialized state, used for every rejection that does not report
        // retry or lock state.
        return new ProtocolResult(code);
    }

    /**
     * A null slot yields an empty SlotInfo rather than null.
     */
    private static ProtocolInfo.SlotInfo toSlotInfo(SlotState internal) {
        ProtocolInfo.SlotInfo slot = new ProtocolInfo.SlotInfo();
        if (internal == null) {
            return slot;
        }
        
        slot.setId(internal.id);
        slot.setChannel(internal.channel);
        slot.setActive(internal.active);
        slot.setSecondary(internal.secondary);
        slot.setTokenA(internal.tokenA);
        slot.setResetFlag(internal.resetFlag);
        slot.setResetCount(internal.resetCount);
        slot.setMode(internal.mode);
        slot.setKeyA(internal.keyA);
        slot.setKeyB(internal.keyB);
        slot.setCounter(internal.counter);
        slot.setOffset(internal.offset);
        slot.setLength(internal.config.length);
        slot.setPresent(internal.config.present);
        slot.setWindow(internal.window);
        slot.setRawType(internal.config.rawType);

        long bitsCount = internal.config.bits;
        // With hexFormat and bits above 7 the length is 15 << (bits % 8); otherwise it is 8 <<
        // bits. For example, bits 2 give 32, and hexFormat with bits 9 gives 30.
        int length = internal.config.hexFormat && bitsCount > 7L ? 15 << (int) (bitsCount % 8L) : 8 << (int) bitsCount;
        slot.setBits(length);

        String type;
        // Variants 1 to 4 get a label from UtilitiesSDK.xsVUhL4q6C; other variants leave the label
        // unset.
        switch (internal.variant) {
            case 1:
                type = "3F99";
                break;
                
            case 2:
                type = "2E84";
                break;
                
            case 3:
                type = "3E91";
                break;
                
            case 4:
                type = "209B";
                break;
            
            default:
                type = null;
        }
        
        if (type != null)
            slot.setLabel(UtilitiesSDK.xsVUhL4q6C(type));
        slot.setExtraInfo(internal.config.extraInfo);
        
        return slot;
    }

    /**
     * Returns the decoded header. For long layouts its length is 4 plus the big-endian 16-bit
     * value in bytes 2 and 3; short layouts use a fixed 56 bytes. For example, "00080064…" gives 4
     * + 100 = 104 bytes, so 208 hex characters are needed, else -4018.
     */
    private static byte[] parseHeaderLength(String text) throws ProtocolException {
        int requiredLength;
        
        if ((byte) (text.charAt(0x03) - '0') >= 8) {
            byte[] buffer = UtilitiesSDK.hexaToBytes(text.substring(0, 8));
            int pos = 4;
            pos += ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
            requiredLength = pos;
        } else {
            requiredLength = 56;
        }
        
        if (text.length() < (requiredLength << 1))
            throw new ProtocolException(-4018);
        
        return UtilitiesSDK.hexaToBytes(text.substring(0, requiredLength << 1));
    }

    // ===================================================================
    // Internal state accessors
    // ===================================================================
    
    private boolean hasFlaggedSlot() {
        // True when any slot in use is flagged; generateOtpChecked uses this to decide on the
        // second block.
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].flagged) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 100 selects extraSlot. Other ids are matched against the slots in use, and null is
     * returned when none matches.
     */
    public final SlotState getSlot(int idx) {
        if (idx == 100) {
            return extraSlot;
        }
        for (int i = 0; i < slotCount; i++) {
            if (slots[i].id == idx) {
                return slots[i];
            }
        }
        return null;
    }

    /**
     * Resets the key and every option buffer that holds secrets or outputs. The buffers are reset
     * in place, not replaced, so callers keep references to the reset arrays.
     */
    public final void resetSecrets() {
        UtilitiesSDK.resetBytesArray(options.challenge);
        UtilitiesSDK.resetBytesArray(options.primaryOutput);
        UtilitiesSDK.resetBytesArray(options.sessionSeed);
        UtilitiesSDK.resetBytesArray(options.secondaryOutput);
        UtilitiesSDK.resetBytesArray(state.key);
        UtilitiesSDK.resetBytesArray(options.pinHash);
        UtilitiesSDK.resetBytesArray(options.pinHashAlt);
        UtilitiesSDK.resetBytesArray(options.keyMaterial);
        UtilitiesSDK.resetBytesArray(options.keyMaterialAlt);
    }

    /**
     * Status 1 comes from a passing parity check and 3 from the lock-disabled branch of
     * checkSequenceNumber; setSlotFlag needs one of them.
     */
    public final boolean isReady() {
        return options.status == 1 || options.status == 3;
    }

    /**
     * Returns the internal array itself, so changes through it change this engine.
     */
    public final SlotState[] getSlots() {
        return slots;
    }
    
    // ===================================================================
    // Inner Classes
    // ===================================================================
    
    static final class Result {

        /**
         * The default constructor gives -4020 with no text, the failure code decryptResponse
         * returns.
         */
        int code;
        String text;

        public Result() {
            this(-4020, null);
        }

        public Result(int code, String text) {
            this.code = code;
            this.text = text;
        }
    }

    static final class ChainResult {

        /**
         * Carries an error code alone, or the plain and ciphered strings after optional
         * decryption; generateOtpChecked nulls them before returning.
         */
        int code;
        String first;
        String second;

        public ChainResult(int code) {
            this(code, null, null);
        }

        public ChainResult(int code, String first, String second) {
            this.code = code;
            this.first = first;
            this.second = second;
        }
    }

    static final class TextPair {

        /**
         * Holds the prepared plain and ciphered strings until generateOtpChecked nulls them.
         */
        String first;
        String second;

        public TextPair(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }

    static final class ByteResult {

        /**
         * Carries an error code alone, or code 0 with the decoded carrier bytes.
         */
        int code;
        byte[] data;

        public ByteResult(int code) {
            this(code, null);
        }

        public ByteResult(int code, byte[] data) {
            this.code = code;
            this.data = data;
        }
    }
    
    static final class ParsedMessage {
        /**
         * On success it holds the header bytes, the 7 picked characters and the payload; on
         * failure only the code is set.
         */
        int code;
        byte[] bytes;
        String digits;
        String payload;

        public ParsedMessage(int code) {
            this(code, null, null, null);
        }

        public ParsedMessage(int code, byte[] bytes, String digits, String payload) {
            this.code = code;
            this.bytes = bytes;
            this.digits = digits;
            this.payload = payload;
        }
    }
 
}
