/*
 * Exercises sign-in with a verification code read from the fake server's outbox. A good login
 * reaches the menu with the user's id and authority. Alerts cover a wrong password, a missing
 * phone number, a wrong code and an SMS outage. Pending, disabled and rejected accounts each take
 * their own path. Changed terms are offered again as DialogTerms dialogs, where refusing, a
 * dropped login and agreeing each end differently.
 */
package com.torlevia.cmarccompany;

import android.app.Dialog;
import android.content.DialogInterface;

import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.SignUpRejectActivity;
import com.torlevia.cmarccompany.activity.SignUpWaitActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogTerms;
import com.torlevia.cmarccompany.model.User;
import com.torlevia.cmarccompany.util.PrivateSettingsUtil;

import org.junit.Test;

import static com.torlevia.cmarccompany.AppInfoTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTestBase {

    @Test
    public void outboxCodeLogsInToMenu() {
        SignInActivity signIn = launchTo(SignInActivity.class);
        requestCode(signIn, "mf_staff1", "test1234");
        // The code sent to the account's phone number is polled from the outbox until it appears,
        // then entered.
        enterCode(waitFor(() -> server.lastCode("13800000002")));
        next(signIn, MenuActivity.class);
        assertTrue(signIn.isFinishing());
        User user = AppController.getInstance().getCurrentUser();
        assertEquals("mf_staff1", user.getId());
        assertEquals(User.Auth.AU02, user.getAuth());
    }

    @Test
    public void wrongInputsShowTheirAlerts() {
        SignInActivity signIn = launchTo(SignInActivity.class);
        requestCode(signIn, "mf_admin", "wrong");
        alert(str(R.string.invalidLoginInfo));
        requestCode(signIn, "mf_nophone", "test1234");
        alert(str(R.string.notExistPhoneNumber));

        requestCode(signIn, "mf_admin", "test1234");
        int code = Integer.parseInt(lastCode());
        // Adding one modulo 1000000 and padding to six digits gives a well-formed code that always
        // differs from the sent one; for example, 999999 wraps to 000000.
        enterCode(String.format("%06d", (code + 1) % 1000000));
        alert(str(R.string.notMatchedCertification));

        // With SMS off, the server's own message is shown unchanged, so it is matched literally.
        server.setSmsAvailable(false);
        requestCode(signIn, "mf_admin", "test1234");
        alert("短信服务暂时不可用，请稍后再试");
    }

    @Test
    public void accountStatesBranchAfterLogin() {
        SignInActivity signIn = launchTo(SignInActivity.class);
        login(signIn, "pending");
        next(signIn, SignUpWaitActivity.class);
        login(signIn, "mf_disabled");
        alert(str(R.string.forbiddenAuthId));
        login(signIn, "rejected");
        next(signIn, SignUpRejectActivity.class);
        // A rejected account leaves no saved login, so the next launch cannot skip sign-in.
        assertNull(PrivateSettingsUtil.getLoginUser(signIn));
    }

    @Test
    public void changedTermsAskForReAgreement() {
        // Both changed, personal agreed and service refused: the next sign-in asks for the service terms alone.
        server.setTermsVersions(2, 2);
        SignInActivity signIn = launchTo(SignInActivity.class);
        login(signIn, "ws_admin");
        Dialog personal = shown(DialogTerms.class);
        assertEquals(str(R.string.personalInfoTerms), text(personal, R.id.dialog_terms_TV_Title));
        personal.findViewById(R.id.dialog_terms_BT_Agree).performClick();
        Dialog service = shown(DialogTerms.class);
        assertEquals(str(R.string.operationTerms), text(service, R.id.dialog_terms_TV_Title));
        service.findViewById(R.id.dialog_terms_BT_Disagree).performClick();
        // Confirming the refusal ends this sign-in. The personal agreement is kept, so the next
        // login asks only for the service terms and opens no screen.
        press(alert(str(R.string.requiredPrerequisites)), DialogInterface.BUTTON_POSITIVE);
        login(signIn, "ws_admin");
        assertEquals(str(R.string.operationTerms), text(shown(DialogTerms.class), R.id.dialog_terms_TV_Title));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        // The versions change again, and mf_admin is then offered a single terms dialog.
        server.setTermsVersions(2, 1);

        // Refusing: the alert's cancel keeps the terms open, its OK closes them on sign-in.
        login(signIn, "mf_admin");
        Dialog terms = shown(DialogTerms.class);
        terms.findViewById(R.id.dialog_terms_BT_Disagree).performClick();
        press(alert(str(R.string.requiredPrerequisites)), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(terms.isShowing());
        terms.findViewById(R.id.dialog_terms_BT_Disagree).performClick();
        press(alert(str(R.string.requiredPrerequisites)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(terms.isShowing());

        // A login dropped by the server before agreeing (403) is not taken as an agreement.
        login(signIn, "mf_admin");
        terms = shown(DialogTerms.class);
        // Tokens are dropped while the dialog is open, so agreeing is refused (403), reported as
        // an unknown error, and no screen opens.
        server.dropTokens();
        terms.findViewById(R.id.dialog_terms_BT_Agree).performClick();
        alert(str(R.string.unknownError));
        assertNull(shadowOf(signIn).getNextStartedActivity());

        login(signIn, "mf_admin");
        // Agreeing with a live login goes on to the menu and saves the login.
        shown(DialogTerms.class).findViewById(R.id.dialog_terms_BT_Agree).performClick();
        next(signIn, MenuActivity.class);
        assertEquals("mf_admin", PrivateSettingsUtil.getLoginUser(signIn).getId());
    }
}
