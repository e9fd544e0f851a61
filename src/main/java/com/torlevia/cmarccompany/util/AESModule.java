/*
 * Encrypts and decrypts strings with AES in two schemes. aesEncrypt and aesDecrypt use ECB with a
 * key that aesDecryptKey first recovers by decrypting the hex key stored in AppController's
 * initial info under a fixed built-in key, and they carry ciphertext as lowercase hex through
 * toHexString and hexToByte. aesEncryptQR and aesDecryptQR use CBC with a key and IV taken from
 * string resources, and they carry ciphertext as Base64. The cipher methods throw on failure
 * rather than returning a marker, so callers must catch.
 */
package com.torlevia.cmarccompany.util;

import android.content.Context;
import android.util.Base64;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.app.AppController;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESModule {

    public static String aesEncrypt(String plainText) throws Exception{
        // The key is recovered again on every call, so AppController's initial info must already
        // hold the encrypted key; its UTF-8 bytes must be 16, 24 or 32 long or cipher.init throws.
        byte[] secureKey = aesDecryptKey().getBytes("UTF-8");

        //암호화할 평문을 UTF-8 형식의 바이트 배열로 변환
        byte[] text = plainText.getBytes("UTF-8");
        //AES/ECB/PKCS5Padding 의 인스턴스를 암호화용으로 생성
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        //암호화용 키 설정
        SecretKeySpec newKey = new SecretKeySpec(secureKey,"AES");
        cipher.init(Cipher.ENCRYPT_MODE, newKey);
        //평문 암호화
        byte[] encrypted = cipher.doFinal(text);
        // Hex doubles the length, so 16 bytes of ciphertext give a 32-character string; PKCS5
        // padding means doFinal never returns an empty array here, so toHexString does not return
        // null on this path.
        String hexEncrypt = toHexString(encrypted);
        return hexEncrypt;
    }

    public static String aesDecrypt(String encryptedInHex) throws Exception{

        String CHARSET="UTF-8";

        byte[] secureKey = aesDecryptKey().getBytes(CHARSET);

        // Hex 로 저장된 데이터를 다시 바이트 배열로 변환
        byte[] encrypted = hexToByte(encryptedInHex);

        //AES/ECB/PKCS5Padding 의 인스턴스를 복호화 용으로 생성
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec newKey = new SecretKeySpec(secureKey, "AES");
        cipher.init(Cipher.DECRYPT_MODE, newKey);
        //암호화 된 문장 복호화
        byte[] decrypted = cipher.doFinal(encrypted);
        // A wrong key or altered hex usually surfaces as a padding exception from doFinal rather
        // than as garbled text.
        String plainText = new String(decrypted, CHARSET);
        return plainText;
    }

    public static String aesDecryptKey() throws  Exception {
        final String CHARSET = "UTF-8";
        // The stored key arrives as hex and is itself AES ciphertext.
        final String keyword = AppController.getInstance().getAppInitialInfo().getEncryptedKey();
        // A fixed 16-byte literal serves as the 128-bit key that unwraps the stored key.
        byte[] plainText = "AES_KEY_16_BYTES".getBytes(CHARSET);
        byte[] keyData = hexToByte(keyword);

        //AES 알고리즘(128비트 키)/ECB/PKCS5Padding 의 인스턴스를 복호화 용으로 생성
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        SecretKeySpec newKey = new SecretKeySpec(plainText, "AES");
        cipher.init(Cipher.DECRYPT_MODE, newKey);
        //암호화 된 문장 복호화
        byte[] decrypted = cipher.doFinal(keyData);
        // Both aesEncrypt and aesDecrypt use this string as raw key text, so its byte length fixes
        // the AES key size.
        String plainKey = new String(decrypted, CHARSET);

        return plainKey;
    }

    //바이트 배열을 16진수 문자열로 변환
    static public String toHexString(byte[] buf)
    {
        // Null or empty input gives null, not an empty string.
        if (buf == null || buf.length == 0)
            return null;
        StringBuffer result = new StringBuffer(2*buf.length);
        for (int i = 0; i < buf.length; i++) {
            // Prefixing "0" and keeping the last two characters pads each byte to two digits: 0x05
            // gives "05" and 0xff gives "0ff", cut to "ff"; the & 0xff stops negative bytes from
            // sign-extending.
            String tmp = "0" + Integer.toHexString((int) buf[i] & 0xff);
            result.append(tmp.substring(tmp.length() - 2));
        }
        return result.toString();
    }

    //16진수 문자열을 바이트 배열로 변환
    static public byte[] hexToByte(String hexStr)
    {
        if (hexStr == null || hexStr.length() == 0)
            return null;
        // An odd-length string drops its last character, and a non-hex pair throws
        // NumberFormatException; for "ff0a" the loop yields {-1, 10}.
        byte[] buffer = new byte[hexStr.length() / 2];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = (byte) Integer.parseInt(hexStr.substring(2*i, 2*i+2), 16);
        }
        return buffer;
    }

    public static String aesDecryptQR(String encryptedStr, Context mContext) throws Exception {
        // Mapping "_" to "/" and "-" to "+" turns URL-safe Base64 back into the standard alphabet;
        // standard input passes through unchanged, so output from aesEncryptQR also decodes.
        String newStr = encryptedStr.replace("_", "/");
        newStr = newStr.replace("-", "+");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        String key = mContext.getString(R.string.AesKey);
        String iv = mContext.getString(R.string.AesIvKey);
        // Key and IV are fixed at 16 bytes: longer resource strings are cut to 16, and shorter
        // ones leave trailing zero bytes.
        byte[] keyBytes = new byte[16];
        byte[] ivBytes = new byte[16];

        byte[] b = key.getBytes("UTF-8");
        byte[] c = iv.getBytes("UTF-8");

        int len = b.length;
        if (len > keyBytes.length) {
            len = keyBytes.length;
        }

        System.arraycopy(b, 0, keyBytes, 0, len);
        // Both copies use len, the key's clamped length.
        System.arraycopy(c, 0, ivBytes, 0, len);
        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        // Base64 로 인코딩된 데이터를 바이트 배열로 변환
        byte[] decStr = Base64.decode(newStr, Base64.DEFAULT);
        byte[] plainText = cipher.doFinal(decStr);
        String plainStr = new String(plainText, "UTF-8");
        return plainStr;
    }

    public static String aesEncryptQR(String text, Context mContext) throws Exception{
        Cipher cipher  = Cipher.getInstance("AES/CBC/PKCS5Padding");

        String key = mContext.getString(R.string.AesKey);
        String iv = mContext.getString(R.string.AesIvKey);
        byte[] keyBytes = new byte[16];
        byte[] ivBytes = new byte[16];

        byte[] b = key.getBytes("UTF-8");
        byte[] c = iv.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) {
            len = keyBytes.length;
        }

        System.arraycopy(b,0, keyBytes, 0, len);
        System.arraycopy(c,0, ivBytes, 0, len);

        SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        cipher.init(Cipher.ENCRYPT_MODE,secretKey, ivSpec);
        byte[] plainBytes = text.getBytes("UTF-8");
        byte[] encryptBytes = cipher.doFinal(plainBytes);
        // NO_WRAP keeps the Base64 on one line, with the standard "+" and "/" characters.
        String nwStr = Base64.encodeToString(encryptBytes, Base64.NO_WRAP);

        return nwStr;
    }

}
