// Stand-in for the one-time-password SDK utilities library secure-channel message (vendor library, not served).
package com.cyvevex.digipass.sdk.utils.utilities.sc;

/** Hex fields; rawData is the whole message as read or written on the wire. */
public class UtilitiesSDKSecureChannelMessage {

    public int protocolVersion;
    public int messageType;
    public int protectionType;
    public boolean encrypted;
    public String serialNumber;
    public String nonce;
    public String body;
    public String authenticationTag;
    public String rawData;
}
