package com.torlevia.cmarccompany.model;

/**
 * The signed-in account, as the login call returns it. mobilePhoneNumber holds the encrypted
 * phone. The *ChgYn flags are Y when the terms changed since the account agreed to them.
 */
public class User extends BaseResponse {
    String id;
    String name;
    String token;
    int enterpriseUserKey;
    String mobilePhoneNumber;
    Auth auth;
    Type type;
    YESNO manageYn;
    YESNO personalInfoYn;
    YESNO manageChgYn;
    YESNO personalInfoChgYn;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public int getEnterpriseUserKey() {
        return enterpriseUserKey;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public Auth getAuth() {
        return auth;
    }

    public Type getType() {
        return type;
    }

    public YESNO getManageYn() {
        return manageYn;
    }

    public void setManageYn(YESNO manageYn) {
        this.manageYn = manageYn;
    }

    public YESNO getPersonalInfoYn() {
        return personalInfoYn;
    }

    public void setPersonalInfoYn(YESNO personalInfoYn) {
        this.personalInfoYn = personalInfoYn;
    }

    public YESNO getManageChgYn() {
        return manageChgYn;
    }

    public void setManageChgYn(YESNO manageChgYn) {
        this.manageChgYn = manageChgYn;
    }

    public YESNO getPersonalInfoChgYn() {
        return personalInfoChgYn;
    }

    public void setPersonalInfoChgYn(YESNO personalInfoChgYn) {
        this.personalInfoChgYn = personalInfoChgYn;
    }

    public enum YESNO {
        Y, N
    }

    /**
     * AU00 waits for approval, AU01 manages a company, AU02 is its staff, AU03 is disabled and
     * AU04 was rejected.
     */
    public enum Auth {
        AU00, AU01, AU02, AU03, AU04
    }

    /**
     * Company type: manufacturer, wholesaler, distributor, retailer.
     */
    public enum Type {
        MF, WS, DST, RT
    }
}
