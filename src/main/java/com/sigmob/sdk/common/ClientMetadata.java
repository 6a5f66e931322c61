package com.sigmob.sdk.common;

/**
 * What the SDK knows of this client. The uid is handed out by the strategy server and sent back
 * with the next request.
 */
public class ClientMetadata {
    private static final ClientMetadata instance = new ClientMetadata();

    private String uid = "";
    // "0": unknown, as nothing has set a consent status.
    private String gdprConsentStatus = "0";

    public static ClientMetadata getInstance() {
        return instance;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGdprConsentStatus() {
        return gdprConsentStatus;
    }
}
