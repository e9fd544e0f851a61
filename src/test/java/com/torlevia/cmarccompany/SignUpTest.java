/*
 * Robolectric tests of company sign-up, driven through the real screens against the in-memory
 * StubServer. The sign-in screen opens the company-type picker, a card opens the sign-up form,
 * sending the form leads to the code screen, and a right code leads to the waiting screen. The
 * private helpers follow that order: openSignUp, then fill, then toConfirm and enter. The e-mail
 * codes they type are read back from the server's outbox with lastCode. The post helper plays a
 * second device calling the server directly, so one test can race the app.
 */
package com.torlevia.cmarccompany;

import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevia.cmarccompany.activity.SelectCompanyTypeActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SignUpActivity;
import com.torlevia.cmarccompany.activity.SignUpWaitActivity;
import com.torlevia.cmarccompany.dialog.DialogTerms;
import com.torlevia.cmarccompany.fragment.Fragment_ConfirmNumber;
import com.torlevia.cmarccompany.fragment.Fragment_SignUp_Company;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class SignUpTest extends AppTestBase {

    @Test
    public void fourCompanyTypesAndSignUpByEmailCodeEndsWaitingForApproval() {
        SignInActivity signIn = launchTo(SignInActivity.class);
        click(signIn, R.id.activity_signin_bt_signup);
        SelectCompanyTypeActivity select = next(signIn, SelectCompanyTypeActivity.class);
        int[] cards = {R.id.activity_selectusertype_cv_factory, R.id.activity_selectusertype_cv_wholesales,
                R.id.activity_selectusertype_cv_retail_shop, R.id.activity_selectusertype_cv_distribution};
        int[] titles = {R.string.factory, R.string.wholeSaleShop, R.string.retailShop, R.string.distribution};
        SignUpActivity signUp = null;
        // Each pass clicks one card on the same picker and checks the title of the form it opens,
        // with titles paired to cards by index; only the last form, from the distribution card, is
        // kept and carried on.
        for (int i = 0; i < cards.length; i++) {
            click(select, cards[i]);
            signUp = next(select, SignUpActivity.class);
            assertEquals(str(titles[i]), ((TextView) signUp.findViewById(R.id.tv_title)).getText().toString());
        }
        fill(signUp, "new_shop", "shop@example.com");
        // Ticking all-agree accepts both terms at once; without it the send button only raises the
        // terms alert, as the next test shows.
        click(signUp, R.id.fragment_signup_LL_AllAgree);
        toConfirm(signUp);
        // lastCode matches the address exactly, so it must be spelled as it was in fill.
        enter(signUp, server.lastCode("shop@example.com"));
        next(signUp, SignUpWaitActivity.class);

        // Signing in with the pending account shows the waiting screen. (signIn(id) could read
        // the e-mail code, still newest in the outbox; wait for the phone's own.)
        SignInActivity again = launchTo(SignInActivity.class);
        requestCode(again, "new_shop", "test1234");
        // fill put 13900000001 in the call field, and StubServer's signUp stores the decrypted
        // call value as the account's phone, so that number, not 02100000000, gets the sign-in
        // code; the lambda gives null until such a code is in the outbox.
        enterCode(waitFor(() -> server.lastCode("13900000001")));
        next(again, SignUpWaitActivity.class);
    }

    @Test
    public void formChecksTermsDialogsAndSendButton() {
        SignUpActivity a = openSignUp();
        fill(a, "new_shop", "shop@example.com");
        // Every field is valid but no term is agreed, so the button keeps the dark-grey,
        // not-sendable tint.
        assertSendable(a, false);
        click(a, R.id.fragment_signup_bt_sendConfirm);
        alert("请对服务协议进行同意操作");

        // Agreeing to one term checks only its own icon; all-agree turns on only once both are
        // agreed, as the next asserts show.
        terms(a, R.id.fragment_signup_TV_OperationTerm, R.id.dialog_terms_BT_Agree);
        assertChecked(a, true, R.id.fragment_signup_IV_OperationTerm);
        assertChecked(a, false, R.id.fragment_signup_IV_AllAgree);
        terms(a, R.id.fragment_signup_TV_UserInfoTerm, R.id.dialog_terms_BT_Agree);
        assertChecked(a, true, R.id.fragment_signup_IV_AllAgree);
        assertSendable(a, true);
        // Disagreeing after agreeing unchecks that term and all-agree together, and the button is
        // not sendable again.
        terms(a, R.id.fragment_signup_TV_UserInfoTerm, R.id.dialog_terms_BT_Disagree);
        assertChecked(a, false, R.id.fragment_signup_IV_UserInfoTerm);
        assertChecked(a, false, R.id.fragment_signup_IV_AllAgree);
        assertSendable(a, false);
        // Agrees to both again, so the sends below get past the terms check to the field checks.
        click(a, R.id.fragment_signup_LL_AllAgree);

        // The first failing check raises its alert, and nothing is sent.
        set(a, R.id.fragment_signup_et_email, "shop.example.com");
        click(a, R.id.fragment_signup_bt_sendConfirm);
        alert("请确认邮箱格式.");
        set(a, R.id.fragment_signup_et_passwdconfirm, "other");
        click(a, R.id.fragment_signup_bt_sendConfirm);
        alert("两次密码输入不一致");
        set(a, R.id.fragment_signup_et_id, "");
        click(a, R.id.fragment_signup_bt_sendConfirm);
        alert("请确认用户名");
        assertEquals(0, server.outbox().size());
    }

    @Test
    public void emailCodeIsCheckedWithinItsTimeAndCanBeResent() throws Exception {
        SignUpActivity a = openSignUp();
        // The expected overrapEmail alert means this address must already belong to an account;
        // StubServer's confirmMail then answers 409 (comparing ignoring case) and sends no code.
        fill(a, "new_shop", "mf_admin@example.com");
        click(a, R.id.fragment_signup_LL_AllAgree);
        click(a, R.id.fragment_signup_bt_sendConfirm);
        ok(str(R.string.overrapEmail));

        set(a, R.id.fragment_signup_et_email, "shop@example.com");
        Fragment_ConfirmNumber confirm = toConfirm(a);
        String first = server.lastCode("shop@example.com");
        // Five digits never equal a server code, which send always formats as six digits (%06d).
        enter(a, "12345");
        alert(str(R.string.invalidInput));

        // Moves the screen's private start field back 180 000 ms, the same span as StubServer's
        // CODE_LIFE, so the code counts as expired without waiting; the still correct first code
        // then gets invalidTime.
        Field start = Fragment_ConfirmNumber.class.getDeclaredField("start");
        start.setAccessible(true);
        start.setLong(confirm, start.getLong(confirm) - 180 * 1000);
        enter(a, first);
        alert(str(R.string.invalidTime));

        // Resending replaces the server's stored code for the address, so the first code now fails
        // as not matching and only the second completes sign-up.
        click(a, R.id.fragment_confirmcertification_bt_resend);
        alert(str(R.string.success_SendCertificationNumber));
        String second = server.lastCode("shop@example.com");
        assertNotEquals(first, second);
        enter(a, first);
        alert(str(R.string.notMatchedCertification));
        enter(a, second);
        next(a, SignUpWaitActivity.class);
    }

    @Test
    public void takenIdAndEmailRegisteredMeanwhileAreRefused() throws Exception {
        SignUpActivity a = openSignUp();
        // mf_admin is an id the server already holds, so after a right code SignUp answers 409.
        // The capital S matters below: byEmail compares addresses ignoring case, but mail codes
        // and lastCode match exact strings.
        fill(a, "mf_admin", "Shop@example.com");
        click(a, R.id.fragment_signup_LL_AllAgree);
        toConfirm(a);
        enter(a, server.lastCode("Shop@example.com"));
        ok(str(R.string.overrapId));
        waitFor(() -> fragment(a) instanceof Fragment_SignUp_Company);

        set(a, R.id.fragment_signup_et_id, "new_shop");
        toConfirm(a);
        // Another device signs up with the same address before this code is entered.
        post("ConfirmMail", "email=shop@example.com");
        post("Confirm", "email=shop@example.com&confirmNumber=" + server.lastCode("shop@example.com"));
        post("SignUp", "id=other_shop&email=shop@example.com&type=RT");
        // lastCode still finds the app's code, since the other device's code went to the lowercase
        // address.
        enter(a, server.lastCode("Shop@example.com"));
        ok(str(R.string.overrapEmail));
        waitFor(() -> fragment(a) instanceof Fragment_SignUp_Company);
    }

    private static SignUpActivity openSignUp() {
        SignInActivity signIn = launchTo(SignInActivity.class);
        click(signIn, R.id.activity_signin_bt_signup);
        SelectCompanyTypeActivity select = next(signIn, SelectCompanyTypeActivity.class);
        click(select, R.id.activity_selectusertype_cv_factory);
        return next(select, SignUpActivity.class);
    }

    /** Fills every field of the company form validly (password test1234, phone 13900000001). */
    private static void fill(SignUpActivity a, String id, String email) {
        int[] ids = {R.id.fragment_signup_et_id, R.id.fragment_signup_et_passwd, R.id.fragment_signup_et_passwdconfirm,
                R.id.fragment_signup_et_companyname, R.id.fragment_signup_et_companynum,
                R.id.fragment_signup_et_companynamelaw, R.id.fragment_signup_et_phone, R.id.fragment_signup_et_address,
                R.id.fragment_signup_et_homepage, R.id.fragment_signup_et_email, R.id.fragment_signup_et_call};
        // Values pair with ids by index; both passwords match, and the last value, in the call
        // field, becomes the account's phone on the server.
        String[] values = {id, "test1234", "test1234", "新店", "91310000", "新店有限公司", "02100000000", "上海市",
                "shop.example.com", email, "13900000001"};
        for (int i = 0; i < ids.length; i++) set(a, ids[i], values[i]);
    }

    private static void set(SignUpActivity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    private static Fragment fragment(SignUpActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.activity_signup_fl_fragment);
    }

    /** Sends the form and waits for the code screen. */
    private static Fragment_ConfirmNumber toConfirm(SignUpActivity a) {
        click(a, R.id.fragment_signup_bt_sendConfirm);
        // The lambda gives null until the fragment container holds a Fragment_ConfirmNumber, then
        // that fragment, which is cast and returned.
        return (Fragment_ConfirmNumber) waitFor(() -> fragment(a) instanceof Fragment_ConfirmNumber ? fragment(a) : null);
    }

    private static void enter(SignUpActivity a, String code) {
        ((EditText) fragment(a).getView().findViewById(R.id.fragment_confirmcertification_et_confirmNumber)).setText(code);
        click(a, R.id.fragment_confirmcertification_bt_signup);
    }

    private static void ok(String alert) {
        press(alert(alert), Dialog.BUTTON_POSITIVE);
    }

    /** Opens a terms dialog from its link and answers it. */
    private static void terms(SignUpActivity a, int link, int answer) {
        click(a, link);
        // The newest dialog must be a DialogTerms, so the link is shown to have opened the terms
        // and not another dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(DialogTerms.class, dialog.getClass());
        dialog.findViewById(answer).performClick();
    }

    private static void assertChecked(SignUpActivity a, boolean checked, int icon) {
        int c = color(checked ? R.color.colorAccent : R.color.colorDarkGray);
        ImageView view = a.findViewById(icon);
        // PorterDuffColorFilter compares by colour and mode, so a freshly built filter can stand
        // for the expected tint.
        assertEquals(new PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP), view.getBackground().getColorFilter());
    }

    private static void assertSendable(SignUpActivity a, boolean sendable) {
        int c = color(sendable ? R.color.colorAccent : R.color.colorDarkGray);
        assertEquals(c, a.findViewById(R.id.fragment_signup_bt_sendConfirm).getBackgroundTintList().getDefaultColor());
    }


    /** A form post to the server, as another device's app sends it. */
    private static void post(String call, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "appInterface/" + call).openConnection();
        c.setDoOutput(true);
        // The ids field is prefixed because StubServer's handle answers 400 to any request without
        // it.
        c.getOutputStream().write(("ids=other&" + form).getBytes("UTF-8"));
        // Reading the response makes the request go through; the reply body is not looked at.
        c.getInputStream().close();
    }
}
