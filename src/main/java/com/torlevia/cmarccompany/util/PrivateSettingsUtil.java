/*
 * Stores and restores the auto-login user in the private file account.dat. setAutoLogin writes
 * either "0", or "1" followed by a newline and the hex AES ciphertext of the user's Gson JSON.
 * getLoginUser reads that layout back and resets the file to "0" on any failure. isLogin checks
 * only AppController's in-memory current user, not the file.
 */
package com.torlevia.cmarccompany.util;

import android.content.Context;

import com.google.gson.Gson;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.model.User;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

public class PrivateSettingsUtil {

    public static final String settings = "settings";
    public static final String account = "account.dat";
    public static final String lefthand = "lefthand";
    public static final String sound = "sound";
    public static final String vibrate = "vibrate";

    public static void setAutoLogin(boolean status, Context mContext, User user) {
        try {
            // Any exception, including encryption failing before the key is available, is only
            // printed; because the file is opened after encryption, such a failure leaves the file
            // as it was.
            if (status) {
                String buf = "1" + "\n";

                // encryption
                buf += AESModule.aesEncrypt(new Gson().toJson(user));

                FileOutputStream fos = mContext.openFileOutput(account, Context.MODE_PRIVATE);
                // getBytes with no charset uses the platform default; the content is ASCII digits
                // and hex, so it reads back the same way in getLoginUser.
                fos.write(buf.getBytes());
                fos.close();

            } else {
                FileOutputStream fos = mContext.openFileOutput(account, Context.MODE_PRIVATE);
                fos.write("0".getBytes());
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isLogin() {
        if(AppController.getInstance().getCurrentUser() != null) {
            return true;
        }
        else return false;
    }

    public static User getLoginUser(Context mContext) {
        User user = null;

        try {
            FileInputStream fis = mContext.openFileInput(account);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufReader = new BufferedReader(isr);
            StringBuilder buffer = new StringBuilder();
            String line;

            int idx = 0;
            try {
                while ((line = bufReader.readLine()) != null) {
                    // A first line of "0" means auto-login is off, and the loop stops with an
                    // empty buffer; any other first line is skipped without checking that it is
                    // "1", and every later line is joined.
                    if (idx == 0 && line.equals("0"))
                    {
                        break;
                    }
                    if(idx > 0) {
                        buffer.append(line);
                    }
                    idx++;
                }

                // Decrypting and parsing both happen inside this try, so a failure in either is
                // caught below.
                user =  new Gson().fromJson(AESModule.aesDecrypt(buffer.toString()), User.class);

            } catch (Exception e) {
                // Rewriting the file as "0" discards an undecryptable or corrupt entry, so the
                // next read stops at the first line.
                setAutoLogin(false, mContext, null);
            } finally {
                fis.close();
                isr.close();
                bufReader.close();
            }
        } catch (Exception e) {
            // Also reached when account.dat does not exist yet, since openFileInput throws;
            // setAutoLogin then creates the file holding "0".
            setAutoLogin(false, mContext, null);
        }

        return user;
    }

}
