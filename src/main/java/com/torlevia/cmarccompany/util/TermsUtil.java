/*
 * Records whether the non-user terms were accepted, in the SharedPreferences file "Terms", and
 * builds relative paths to the terms pages for each DialogTerms.Type.
 */
package com.torlevia.cmarccompany.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.torlevia.cmarccompany.dialog.DialogTerms;

// 약관 관련
public class TermsUtil {

    public static final String NAME = "Terms";
    public static final String NONEUSER = "NONEUSER";

    public static boolean isConfirmNoneUserTerms(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);

        // Returns false until agreeNoneUserTerms has run, since no value is stored before then.
        return settings.getBoolean(NONEUSER, false);
    }

    public static void agreeNoneUserTerms(Context mContext) {
        SharedPreferences settings = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(NONEUSER, true);

        // commit writes to storage before returning, so the agreement is saved before the caller
        // continues.
        editor.commit();

    }

    public static String getTermsURL(DialogTerms.Type termsType, Context mContext) {
        String enterpriseTermsSubDomain = "/terms_ent/";
        String result = "";
        // SERVICE and NONEUSER share the manage page, PERSONAL gives
        // "/terms_ent/CN/personal.html", and any other type returns ""; the path carries no
        // domain.
        switch (termsType) {
            case SERVICE:
            case NONEUSER:

                result = (enterpriseTermsSubDomain + "CN" + "/manage.html");
                break;
            case PERSONAL:
                result = (enterpriseTermsSubDomain + "CN" + "/personal.html");
                break;
        }
        return result;
    }
}
