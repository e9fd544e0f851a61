/*
 * Holds one scan outcome and, in the constructor, derives a version code and a sequence number
 * from it. A non-empty detect result is parsed as "version&sequence". Otherwise a non-empty
 * barcode is matched against a regex taken from resources, and on a match its third group is
 * AES-decrypted and parsed the same way. Both numbers default to 0, and getVersionAndSeq formats
 * them back into text.
 */
package com.torlevia.cmarccompany.model;

import android.content.Context;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.util.AESModule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DetectData {
    String detectResult;
    byte[] image;
    String QRBarcode;
    int barcodetype;
    boolean isICSQR;
    long sequence = 0;
    int versionCode = 0;
    String decodeQRSeq;

    public DetectData(String detectResult, byte[] image, String barcode, int barcodetype, Context context){
        this.detectResult = detectResult;
        this.image = image;
        this.QRBarcode = barcode;
        this.barcodetype = barcodetype;

        // The barcode is only consulted when detectResult is null or empty, so a detect result
        // always takes priority.
        if(detectResult != null && detectResult.length() > 0) {
            try {
                // Without an "&" both values stay 0. A non-numeric part makes a parse throw, and
                // the catch resets both to 0, even if versionCode was already parsed.
                if (detectResult.contains("&")) {
                    String[] splitDetectResult = detectResult.split("&");
                    this.versionCode = Integer.parseInt(splitDetectResult[0]);
                    this.sequence = Long.parseLong(splitDetectResult[1]);
                }
            } catch (Exception e) {
                versionCode = 0;
                sequence = 0;
            }
        }else if(barcode != null && barcode.length() > 0){
            //QR
            Pattern step2Pattern = Pattern.compile(context.getResources().getString(R.string.step2regex));
            Matcher step2Matcher = step2Pattern.matcher(QRBarcode);
            // isICSQR is true only when the whole barcode matches; group 3 of that match is the
            // text handed to aesDecryptQR.
            isICSQR = step2Matcher.matches();
            if(isICSQR == true){
                try {
                    decodeQRSeq = AESModule.aesDecryptQR(step2Matcher.group(3), context);
                    if (decodeQRSeq.contains("&")) {
                        this.versionCode = Integer.parseInt(decodeQRSeq.split("&")[0]);
                        this.sequence = Long.parseLong(decodeQRSeq.split("&")[1]);
                    }else{
                        this.versionCode = 0;
                        this.sequence = Long.parseLong(decodeQRSeq);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public String getVersionAndSeq(){
        String versionAndSeq = "";
        // Versions below 10 get one leading zero: version 3 with sequence 42 gives "03&42", while
        // version 12 gives "12&42".
        versionAndSeq = versionCode<10?(versionAndSeq + "0"):"";
        versionAndSeq = versionAndSeq + versionCode + "&" + sequence;
        return versionAndSeq;
    }

    public long getSequence() {
        return sequence;
    }

    public int getVersionCode(){ return  versionCode; }

    public String getDetectResult() {
        return detectResult;
    }

    public void setDetectResult(String detectResult) {
        this.detectResult = detectResult;
    }

    public byte[] getImage() {
        return image;
    }

    public void setImage(byte[] image) {
        this.image = image;
    }

    public int getBarcodetype() {
        return barcodetype;
    }

    public void setBarcodetype(int barcodetype) {
        this.barcodetype = barcodetype;
    }

    public String getQRBarcode() {
        return QRBarcode;
    }

    public void setQRBarcode(String QRBarcode) {
        this.QRBarcode = QRBarcode;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public boolean isICSQR() {
        return isICSQR;
    }

    public void setICSQR(boolean ICSQR) {
        isICSQR = ICSQR;
    }
}
