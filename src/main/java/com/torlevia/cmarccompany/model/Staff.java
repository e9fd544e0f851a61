/*
 * Mutable record for one staff member. The id, name and authority level are set at construction; a
 * numeric enterprise user key, a phone number and three flags are set later. The flags start false
 * and change only through their setters.
 */
package com.torlevia.cmarccompany.model;

public class Staff {

    String id;
    String name;
    User.Auth auth;
    int enterpriseUserKey;
    /**
     * newStaff, newDisable and newEnable are independent booleans; nothing here keeps them
     * mutually exclusive.
     */
    boolean newStaff;
    boolean newDisable;
    boolean newEnable;
    String mobilePhoneNumber;

    /**
     * Only id, name and auth are set here; enterpriseUserKey stays 0 and mobilePhoneNumber stays
     * null until their setters are called.
     */
    public Staff(String id, String name, User.Auth auth){
        this.id = id;
        this.name = name;
        this.auth = auth;
    }

    public boolean isNewStaff() {
        return newStaff;
    }

    public void setNewStaff(boolean newStaff) {
        this.newStaff = newStaff;
    }

    public int getEnterpriseUserKey() {
        return enterpriseUserKey;
    }

    public void setEnterpriseUserKey(int enterpriseUserKey) {
        this.enterpriseUserKey = enterpriseUserKey;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public User.Auth getAuth() {
        return auth;
    }

    public void setAuth(User.Auth auth) {
        this.auth = auth;
    }

    public boolean isNewDisable() {
        return newDisable;
    }

    public void setNewDisable(boolean newDisable) {
        this.newDisable = newDisable;
    }

    public boolean isNewEnable() {
        return newEnable;
    }

    public void setNewEnable(boolean newEnable) {
        this.newEnable = newEnable;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }
}
