/*
 * Represents one distribution record whose latitude, longitude and full address arrive as
 * AES-encrypted strings. The Dec getters decrypt lazily and cache the result in the matching
 * field. getModifiedLat and getModifiedLng build a single ConvertLocation from the decrypted pair
 * and reuse it for both coordinates. Decrypted values can also be injected through the setters, in
 * which case no decryption happens.
 */
package com.torlevia.cmarccompany.model;

import android.content.Context;

import com.torlevia.cmarccompany.util.AESModule;

public class Distribution {
    String enterpriseName;
    String latitude;
    String longitude;
    double DecLatitude;
    double DecLongitude;
    ConvertLocation convertLocation;
    String time;
    Menu productDistributionType;
    String enterpriseUserName;
    String fullAddress;
    String DecFullAddress;
    String locationCd;

    public String getLocationCd() {
        return locationCd;
    }

    /**
     * The Context argument is unused. Whichever modified getter runs first creates
     * convertLocation; if decrypting or parsing throws, 0 is returned, the field stays null and
     * the next call tries again.
     */
    public double getModifiedLat(Context context) {
        if (convertLocation != null) {
            return convertLocation.getWgLat();
        } else {
            try {
                convertLocation = new ConvertLocation(getDecLatitude(), getDecLongitude());
                return convertLocation.getWgLat();

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

    }

    public double getModifiedLng(Context context) {
        if (convertLocation != null) {
            return convertLocation.getWgLon();
        } else {
            try {
                convertLocation = new ConvertLocation(getDecLatitude(), getDecLongitude());
                return convertLocation.getWgLon();

            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

    }


    public String getEnterpriseName() {
        return enterpriseName;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Menu getProductDistributionType() {
        return productDistributionType;
    }

    public void setProductDistributionType(Menu productDistributionType) {
        this.productDistributionType = productDistributionType;
    }

    public String getEnterpriseUserName() {
        return enterpriseUserName;
    }

    public void setEnterpriseUserName(String enterpriseUserName) {
        this.enterpriseUserName = enterpriseUserName;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public String getDecFullAddress() {
        return DecFullAddress;
    }

    public void setDecFullAddress(String decFullAddressString) {
        DecFullAddress = decFullAddressString;
    }

    public void setDecLatitude(double decLatitude) {
        DecLatitude = decLatitude;
    }

    public void setDecLongitude(double decLongitude) {
        DecLongitude = decLongitude;
    }

    /**
     * A cached value of 0 is treated as not yet decrypted, so a stored coordinate of exactly 0 is
     * decrypted again on each call. Parse errors propagate to the caller.
     */
    public double getDecLatitude() throws Exception {
        if (DecLatitude == 0d)
            DecLatitude = Double.parseDouble(AESModule.aesDecrypt(getLatitude()));
        return DecLatitude;
    }

    public double getDecLongitude() throws Exception {
        if (DecLongitude == 0d)
            DecLongitude = Double.parseDouble(AESModule.aesDecrypt(getLongitude()));
        return DecLongitude;
    }

    /**
     * Decrypts fullAddress on first use when the cache is null or empty, and ignores its Context
     * argument. The no-argument getDecFullAddress only returns the cache and never decrypts.
     */
    public String getDecFullAddress(Context context) throws Exception {
        if (DecFullAddress == null || DecFullAddress.isEmpty())
            DecFullAddress = AESModule.aesDecrypt(fullAddress);
        return DecFullAddress;
    }

    /**
     * Distribution kind, also used as the type of a History entry.
     */
    public enum Menu {
        WH(),
        RL(),
        SL(),
        TB()
    }

}
