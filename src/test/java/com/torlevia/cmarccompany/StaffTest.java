/*
 * Robolectric tests of staff management and own-account editing against StubServer. A manager
 * opens the staff list from the menu, adds staff through DIalogStaffAdd, and changes, disables or
 * enables them through DialogStaffModify; a staff member edits their own details in
 * MyAccountActivity. Rows and their colours are read from the RecyclerView through ListsTest's row
 * and text. Passwords and phone numbers are judged by assertCodeSent, which asks the server for a
 * sign-in code and checks where the outbox sent it. Each dialog is taken as the latest dialog
 * right after the click that opens it.
 */
package com.torlevia.cmarccompany;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torlevia.cmarccompany.activity.ManageStaffActivity;
import com.torlevia.cmarccompany.activity.MenuActivity;
import com.torlevia.cmarccompany.activity.MyAccountActivity;
import com.torlevia.cmarccompany.activity.MyMenuActivity;
import com.torlevia.cmarccompany.activity.SignInActivity;
import com.torlevia.cmarccompany.dialog.DIalogStaffAdd;
import com.torlevia.cmarccompany.dialog.DialogStaffModify;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torlevia.cmarccompany.ListsTest.row;
import static com.torlevia.cmarccompany.ListsTest.text;

public class StaffTest extends AppTestBase {

    @Test
    public void staffAreListedAndANewOneIsAdded() {
        ManageStaffActivity staff = manageStaff();
        // StubServer's staffList leaves out the caller and keeps the stored account order, so
        // these four rows are the manager's company's other accounts.
        RecyclerView rv = list(staff, 4);
        assertEquals("mf_staff1", text(row(rv, 0), R.id.item_staff_tv_id));
        // Row colour shows state: white for an active account, grey for mf_disabled.
        assertEquals(Color.WHITE, colour(row(rv, 0)));
        assertEquals("mf_disabled", text(row(rv, 2), R.id.item_staff_tv_id));
        assertEquals(color(R.color.colorGray), colour(row(rv, 2)));

        Dialog add = openAdd(staff);
        fillAdd(add, "mf_staff3", "孙丽", "pass5678", "pass5678", "13900000009");
        add.findViewById(R.id.dialog_addstaff_bt_add).performClick();
        // The add dialog closes on success and stays open on a refused id, as the next test shows,
        // so waiting for it to close waits for the server's answer.
        waitFor(() -> !add.isShowing());
        list(staff, 5);
        // StubServer's newAccount appends, so the server lists mf_staff3 last; it is at row 0
        // here, in accent, because the screen puts the new row on top.
        assertEquals("mf_staff3", text(row(rv, 0), R.id.item_staff_tv_id));
        assertEquals("孙丽", text(row(rv, 0), R.id.item_staff_tv_name));
        assertEquals(color(R.color.colorAccent), colour(row(rv, 0)));

        // The new account signs in with its password and gets the code on its phone.
        assertCodeSent("mf_staff3", "pass5678", "13900000009");
    }

    @Test
    public void addDialogChecksItsFieldsAndRefusesATakenId() {
        ManageStaffActivity staff = manageStaff();
        RecyclerView rv = list(staff, 4);
        Dialog add = openAdd(staff);
        // Empty name and phone are refused with invalidInput.
        fillAdd(add, "mf_staff3", "", "pass5678", "pass5678", "");
        add.findViewById(R.id.dialog_addstaff_bt_add).performClick();
        alert(str(R.string.invalidInput)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Passwords that differ by one character are refused the same way.
        fillAdd(add, "mf_staff3", "孙丽", "pass5678", "pass567", "");
        add.findViewById(R.id.dialog_addstaff_bt_add).performClick();
        alert(str(R.string.invalidInput)).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The phone is still empty, yet this try gets the taken-id alert, so an empty phone alone
        // does not stop the dialog; addStaff answers 409 for mf_staff1, the dialog stays and the
        // list keeps four rows.
        fillAdd(add, "mf_staff1", "孙丽", "pass5678", "pass5678", "");
        add.findViewById(R.id.dialog_addstaff_bt_add).performClick();
        alert(str(R.string.overrapId));
        assertTrue(add.isShowing());
        assertEquals(4, rv.getAdapter().getItemCount());
    }

    @Test
    public void modifyChangesNameAndPhoneAndThePasswordOnlyWhenTicked() {
        ManageStaffActivity staff = manageStaff();
        RecyclerView rv = list(staff, 4);
        Dialog modify = openModify(rv, 0);
        // The dialog opens with the row's stored phone.
        assertEquals("13800000002", field(modify, R.id.dialog_modifystaff_et_phone).getText().toString());
        field(modify, R.id.dialog_modifystatff_et_name).setText("李明明");
        field(modify, R.id.dialog_modifystaff_et_phone).setText("13900000002");
        // These passwords are typed without ticking the checkbox and are not applied: the assert
        // below still signs in with test1234. StubServer's modify keeps the old password when the
        // password field is empty or missing.
        field(modify, R.id.dialog_modifystaff_et_passwd).setText("ignored1");
        field(modify, R.id.dialog_modifystaff_et_passwdconfirm).setText("ignored1");
        modify.findViewById(R.id.dialog_modifystatff_bt_modify).performClick();
        waitFor(() -> !modify.isShowing());
        assertEquals("李明明", text(row(rv, 0), R.id.item_staff_tv_name));
        // The old password still works and the code goes to the new number, so both edits reached
        // the server.
        assertCodeSent("mf_staff1", "test1234", "13900000002");

        Dialog again = openModify(rv, 0);
        assertEquals("13900000002", field(again, R.id.dialog_modifystaff_et_phone).getText().toString());
        // Ticking the checkbox makes the typed passwords count, so afterwards only newpass1 gets a
        // code.
        again.findViewById(R.id.dialog_modifystaff_tv_checkbox).performClick();
        field(again, R.id.dialog_modifystaff_et_passwd).setText("newpass1");
        field(again, R.id.dialog_modifystaff_et_passwdconfirm).setText("newpass1");
        again.findViewById(R.id.dialog_modifystatff_bt_modify).performClick();
        waitFor(() -> !again.isShowing());
        assertCodeSent("mf_staff1", "newpass1", "13900000002");
    }

    @Test
    public void disableAndEnableMoveTheRowToTheTopWithItsColour() {
        ManageStaffActivity staff = manageStaff();
        RecyclerView rv = list(staff, 4);
        // Row 1 is mf_staff2; disabling it moves it to row 0 in pink and pushes mf_staff1 down to
        // row 1, and confirming also closes the modify dialog.
        Dialog modify = openModify(rv, 1);
        modify.findViewById(R.id.dialog_modifystatff_bt_disable).performClick();
        alert(str(R.string.confirmDisable)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "mf_staff2".equals(text(row(rv, 0), R.id.item_staff_tv_id)));
        assertEquals(color(R.color.colorPinkAlpha), colour(row(rv, 0)));
        assertEquals("mf_staff1", text(row(rv, 1), R.id.item_staff_tv_id));
        assertFalse(modify.isShowing());

        // After that move the order is mf_staff2, mf_staff1, mf_disabled, so row 2 is the disabled
        // account; its dialog hides the modify button and offers enable.
        Dialog disabled = openModify(rv, 2);
        assertEquals(View.GONE, disabled.findViewById(R.id.dialog_modifystatff_bt_modify).getVisibility());
        disabled.findViewById(R.id.dialog_modifystatff_bt_enable).performClick();
        alert(str(R.string.confirmEnable)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "mf_disabled".equals(text(row(rv, 0), R.id.item_staff_tv_id)));
        assertEquals(color(R.color.colorGreenAlpha), colour(row(rv, 0)));

        // The server keeps the change: a fresh list shows each in its new state.
        RecyclerView fresh = list(Robolectric.buildActivity(ManageStaffActivity.class).setup().get(), 4);
        // A new screen shows the server's stored order again, so mf_staff2 is back at row 1, grey
        // now that DisableStaff set its auth to AU03, and mf_disabled at row 2 is white after
        // EnableStaff set AU02.
        assertEquals("mf_staff2", text(row(fresh, 1), R.id.item_staff_tv_id));
        assertEquals(color(R.color.colorGray), colour(row(fresh, 1)));
        assertEquals(Color.WHITE, colour(row(fresh, 2)));
    }

    @Test
    public void myAccountEditReachesTheServerAndIsKeptForTheNextLaunch() {
        // Signed in as mf_staff1, the screen shows the id as text and the phone in an editable
        // field.
        MyAccountActivity account = myAccount(menu("mf_staff1"));
        assertEquals("mf_staff1", ((TextView) account.findViewById(R.id.activity_myaccount_tv_id)).getText().toString());
        assertEquals("13800000002", field(account, R.id.activity_myaccount_et_phone).getText().toString());
        // Ticked with passwords that differ, or an empty name: refused.
        click(account, R.id.activity_myaccount_tv_checkbox);
        field(account, R.id.activity_myaccount_et_passwd).setText("newpass1");
        // Only the first password field is filled, so the pair differ and the edit is refused.
        click(account, R.id.activity_myaccount_bt_modify);
        alert(str(R.string.invalidInput)).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The passwords now match but the name is empty: refused again, so an empty name alone is
        // enough.
        field(account, R.id.activity_myaccount_et_name).setText("");
        field(account, R.id.activity_myaccount_et_passwdconfirm).setText("newpass1");
        click(account, R.id.activity_myaccount_bt_modify);
        alert(str(R.string.invalidInput)).getButton(Dialog.BUTTON_POSITIVE).performClick();

        field(account, R.id.activity_myaccount_et_name).setText("李小明");
        field(account, R.id.activity_myaccount_et_phone).setText("13900000002");
        // The checkbox is still ticked, so this save also sends newpass1; the screen finishing
        // shows the edit was accepted.
        click(account, R.id.activity_myaccount_bt_modify);
        waitFor(account::isFinishing);

        // A new menu and account screen still show the saved name and phone.
        MyAccountActivity reopened = myAccount(launchTo(MenuActivity.class));
        assertEquals("李小明", field(reopened, R.id.activity_myaccount_et_name).getText().toString());
        assertEquals("13900000002", field(reopened, R.id.activity_myaccount_et_phone).getText().toString());
        assertCodeSent("mf_staff1", "newpass1", "13900000002");
    }

    /**
     * Signs in as the manager; StubServer answers 401 to GetStaffList and AddStaff unless the
     * caller's auth is AU01.
     */
    private static ManageStaffActivity manageStaff() {
        MenuActivity menu = menu("mf_admin");
        click(menu, R.id.activity_menu_ll_managestaff);
        return next(menu, ManageStaffActivity.class);
    }

    private static MyAccountActivity myAccount(MenuActivity menu) {
        click(menu, R.id.activity_menu_ll_settings);
        MyMenuActivity myMenu = next(menu, MyMenuActivity.class);
        click(myMenu, R.id.activity_mymenu_ll_myaccont);
        return next(myMenu, MyAccountActivity.class);
    }

    private static Dialog openAdd(ManageStaffActivity staff) {
        click(staff, R.id.activity_managestaff_fab_add);
        Dialog add = ShadowDialog.getLatestDialog();
        assertTrue(add instanceof DIalogStaffAdd && add.isShowing());
        return add;
    }

    /**
     * All five fields are set on every call, so each call replaces whatever an earlier call left
     * in the same dialog.
     */
    private static void fillAdd(Dialog add, String id, String name, String pw, String confirm, String phone) {
        field(add, R.id.dialog_addstaff_et_id).setText(id);
        field(add, R.id.dialog_addstaff_et_name).setText(name);
        field(add, R.id.dialog_addstaff_et_passwd).setText(pw);
        field(add, R.id.dialog_addstaff_et_passwdconfirm).setText(confirm);
        field(add, R.id.dialog_addstaff_et_phone).setText(phone);
    }

    private static Dialog openModify(RecyclerView rv, int position) {
        // The click goes to the row's item layout, the same view whose background colour carries
        // the state.
        row(rv, position).findViewById(R.id.item_staff_ll_item).performClick();
        Dialog modify = ShadowDialog.getLatestDialog();
        assertTrue(modify instanceof DialogStaffModify && modify.isShowing());
        return modify;
    }

    /** A password is right when the sign-in screen gets a code sent to the phone for it. */
    private static void assertCodeSent(String id, String password, String phone) {
        // Counting first means only messages sent by this request are looked at; a wrong password
        // gets 412 from certificationCode and no message, so the outbox does not grow.
        int before = server.outbox().size();
        requestCode(Robolectric.buildActivity(SignInActivity.class).setup().get(), id, password);
        waitFor(() -> server.outbox().size() > before);
        // With, say, 7 messages before, index 7 is the first new one; it must read phone:code with
        // the newest code sent to that phone, which ties it to the expected number.
        assertEquals(phone + ":" + server.lastCode(phone), server.outbox().get(before));
    }

    private static EditText field(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /**
     * Dialog and Activity each have their own findViewById, hence two overloads.
     */
    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    private static RecyclerView list(Activity a, int count) {
        // count is the number of rows the caller expects, passed on to ListsTest.list.
        return ListsTest.list(a, R.id.activity_managestaff_rv_recyclerview, count);
    }

    private static int colour(View row) {
        // A row background that is not a plain ColorDrawable fails here with ClassCastException.
        return ((ColorDrawable) row.findViewById(R.id.item_staff_ll_item).getBackground()).getColor();
    }

}
