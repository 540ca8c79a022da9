package otp.engine.core.impl.model;

/** A secure channel message; the string fields are hex except serialNumber. */
public class SecureChannelFrame {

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
