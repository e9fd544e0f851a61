/*
 * Robolectric tests that go from the my-menu screen to the app info screen and check what it shows
 * and opens: the version labels, the open-licence list, the terms screen with its two agreement
 * switches and its terms dialogs (one open at a time), and the logout after the server drops
 * tokens. Each test signs in and reaches app info through the appInfo helper. It then drives the
 * screens with the base class's click and next, which idle the main looper and pick up the next
 * started activity. The stub server is reset before each test, so version names and token state
 * set here last for one test only.
 */
package com.torlevia.cmarccompany;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.torlevia.cmarccompany.activity.AppInfoActivity;
import com.torlevia.cmarccompany.activity.MyMenuActivity;
import com.torlevia.cmarccompany.activity.OpenLicenseActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.activity.TermsAgreeActivity;
import com.torlevia.cmarccompany.app.AppController;
import com.torlevia.cmarccompany.dialog.DialogTerms;
import com.torlevia.cmarccompany.model.User;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppInfoTest extends AppTestBase {

    @Test
    public void appInfoShowsVersionsAndOpensTermsAndLicences() {
        // The stub server reports 2.0.1 as the latest version while the installed label reads
        // 1.0.0, so the two labels cannot be confused.
        server.setCurrentVersionName("2.0.1");
        AppInfoActivity appInfo = appInfo("mf_admin");
        assertEquals("1.0.0", text(appInfo, R.id.activity_appinfo_tv_currentVersion));
        // The latest version comes from a server call answered on another thread, so the label is
        // polled until it changes instead of read at once.
        waitFor(() -> "2.0.1".equals(text(appInfo, R.id.activity_appinfo_tv_lastVersion)));

        click(appInfo, R.id.activity_appinfo_ll_openLicense);
        OpenLicenseActivity licences = next(appInfo, OpenLicenseActivity.class);
        RecyclerView list = licences.findViewById(R.id.activity_openliecense_RV_RecyclerView);
        // A header, eleven libraries and the licence text.
        assertEquals(13, list.getAdapter().getItemCount());

        // next already took the licence screen's intent, so this picks up only the intent the
        // terms row starts.
        click(appInfo, R.id.activity_appinfo_ll_terms);
        next(appInfo, TermsAgreeActivity.class);
    }

    @Test
    public void termsScreenShowsAgreementsAndOpensOneTermsDialogAtATime() {
        AppInfoActivity appInfo = appInfo("mf_staff1");
        // Clearing the personal-info agreement before the screen opens makes the two switches
        // differ: operation checked, user info unchecked.
        AppController.getInstance().getCurrentUser().setPersonalInfoYn(User.YESNO.N);
        click(appInfo, R.id.activity_appinfo_ll_terms);
        TermsAgreeActivity terms = next(appInfo, TermsAgreeActivity.class);
        assertTrue(((Switch) terms.findViewById(R.id.activity_termsagrm_SW_Operation)).isChecked());
        assertFalse(((Switch) terms.findViewById(R.id.activity_termsagrm_SW_UserInfo)).isChecked());
        // The token is still good: the check leaves the screen as it is.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The screen is still open after the token check's dialog has closed.
        assertFalse(terms.isFinishing());

        click(terms, R.id.activity_termsagrm_TV_Operation);
        Dialog service = ShadowDialog.getLatestDialog();
        assertTrue(service instanceof DialogTerms && service.isShowing());
        assertEquals(str(R.string.operationTerms), text(service, R.id.dialog_terms_TV_Title));
        // Opening the second terms dialog closes the first, so the first one no longer shows.
        click(terms, R.id.activity_termsagrm_TV_UserInfo);
        Dialog personal = ShadowDialog.getLatestDialog();
        assertFalse(service.isShowing());
        assertTrue(personal.isShowing());
        assertEquals(str(R.string.personalInfoTerms), text(personal, R.id.dialog_terms_TV_Title));
        // A page that ends with no title (it failed to load) gives way to the local terms page.
        WebView page = personal.findViewById(R.id.dialog_terms_WV_Webview);
        // onPageFinished is called with a new WebView that has loaded nothing and so has no title,
        // which sends the dialog's page to the bundled asset.
        shadowOf(page).getWebViewClient().onPageFinished(new WebView(terms), "about:blank");
        assertEquals("file:///android_asset/CN/personal.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void expiredTokenOnTheTermsScreenLogsOut() {
        AppInfoActivity appInfo = appInfo("mf_admin");
        // Dropping every token on the stub server makes the terms screen's token check fail.
        server.dropTokens();
        click(appInfo, R.id.activity_appinfo_ll_terms);
        TermsAgreeActivity terms = next(appInfo, TermsAgreeActivity.class);
        // Confirming the expiry alert logs out: both screens finish, the current user is cleared
        // and the sign-in screen starts.
        press(alert("登录已过期，请重新登录"), DialogInterface.BUTTON_POSITIVE);
        next(terms, SignInActivity.class);
        assertTrue(terms.isFinishing() && appInfo.isFinishing());
        assertNull(AppController.getInstance().getCurrentUser());

        // launchTo asserts that a new launch after the logout now opens sign-in.
        launchTo(SignInActivity.class);
    }

    /**
     * Signs in as the given id, opens my menu through MenuTest, taps its app info row and returns
     * the started screen.
     */
    static AppInfoActivity appInfo(String id) {
        MyMenuActivity myMenu = MenuTest.myMenu(menu(id));
        click(myMenu, R.id.activity_mymenu_ll_appInfo);
        return next(myMenu, AppInfoActivity.class);
    }

    /**
     * Reads a TextView's text from either a dialog or an activity; an id that finds no view fails
     * with a NullPointerException.
     */
    static String text(Object screen, int id) {
        TextView view = screen instanceof Dialog ? ((Dialog) screen).findViewById(id)
                : ((android.app.Activity) screen).findViewById(id);
        return view.getText().toString();
    }
}
