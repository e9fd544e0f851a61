package com.torlevia.cmarccompany.model;

/**
 * Reply of the app info call. encryptedKey is the hex of the AES key, itself AES-encrypted; see
 * AESModule.aesDecryptKey.
 */
public class AppInitialInfo extends BaseResponse {
    boolean forceUpdate;
    String currentVersionName;
    String encryptedKey;

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getCurrentVersionName() {
        return currentVersionName;
    }

    public String getEncryptedKey() {
        return encryptedKey;
    }
}
