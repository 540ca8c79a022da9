/*
 * Plain holder for four string settings: an access key, a secret key, a region and an endpoint.
 * Every accessor logs its entry, and every setter stores its argument as given and returns true.
 */
package jp.co.norrevia.jibunmain.model;

public class PushCredentials {

    private String accessKey;
    private String secretKey;
    private String region;
    private String endpoint;

    public PushCredentials() {
        DebugLog.logEnter();
        // Region and endpoint start empty, while accessKey and secretKey stay null until they are
        // set.
        region = "";
        endpoint = "";
    }

    public String getAccessKey() {
        DebugLog.logEnter();
        return accessKey;
    }

    public boolean setAccessKey(String accessKey) {
        DebugLog.logEnter();
        this.accessKey = accessKey;
        return true;
    }

    public String getSecretKey() {
        DebugLog.logEnter();
        return secretKey;
    }

    public boolean setSecretKey(String secretKey) {
        DebugLog.logEnter();
        this.secretKey = secretKey;
        return true;
    }


    public String getEndpoint() {
        DebugLog.logEnter();
        return this.endpoint;
    }

    public boolean setEndpoint(String endpoint) {
        DebugLog.logEnter();
        this.endpoint = endpoint;
        return true;
    }


    public String getRegion() {
        DebugLog.logEnter();
        return region;
    }

    public boolean setRegion(String region) {
        DebugLog.logEnter();
        this.region = region;
        return true;
    }

}
