/*
 * Takes a six-digit confirmation code during sign-up and passes it to the hosting SignUpActivity.
 * The code is only accepted within 180 seconds of the view being created or the resend button last
 * being pressed. onCreateView records the start time and wires both buttons to onClick. The
 * sign-up branch checks the elapsed time, then that the text is all digits and exactly six long,
 * and otherwise shows an alert through BaseActivity. The resend branch restarts the clock before
 * asking the activity to resend.
 */
package com.torlevia.cmarccompany.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torlevia.cmarccompany.R;
import com.torlevia.cmarccompany.activity.BaseActivity;
import com.torlevia.cmarccompany.activity.SignUpActivity;

import java.util.regex.Pattern;

public class Fragment_ConfirmNumber extends Fragment implements View.OnClickListener {

    Button bt_signup, bt_resend;
    EditText et_confirm;
    /**
     * Millisecond timestamp from System.currentTimeMillis() that opens the current code window; it
     * stays zero until onCreateView runs.
     */
    long start = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_confirmcertification, container, false);
        start = System.currentTimeMillis();
        init_Bt_SignUp(v);
        init_Bt_Resend(v);
        init_Et_Confirm(v);
        return v;
    }

    private void init_Bt_SignUp(View v) {
        bt_signup = (Button) v.findViewById(R.id.fragment_confirmcertification_bt_signup);
        bt_signup.setOnClickListener(this);
    }

    private void init_Bt_Resend(View v) {
        bt_resend = (Button) v.findViewById(R.id.fragment_confirmcertification_bt_resend);
        bt_resend.setOnClickListener(this);
    }

    private void init_Et_Confirm(View v) {
        et_confirm = (EditText) v.findViewById(R.id.fragment_confirmcertification_et_confirmNumber);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_confirmcertification_bt_signup:
                // Whole seconds elapsed, cut down by integer division: 179999 ms gives 179 and
                // still passes, while 180000 ms gives 180 and is rejected.
                long term = (System.currentTimeMillis() - start) / 1000;
                if(term>=180) {
                    ((BaseActivity) getActivity()).showAlert(getActivity().getResources().getString(R.string.invalidTime), null, null);
                    return;
                }

                // The regex alone accepts an empty string, because * allows zero digits, so the
                // length test below is what requires input. "12345a" fails here; "12345" passes
                // here but fails the length check. Both cases show the same invalidInput alert.
                if (Pattern.compile("(^[0-9]*$)").matcher(et_confirm.getText()).matches()) {
                    if (et_confirm.getText().toString().length() == 6) {
                        ((SignUpActivity) getActivity()).request_ConfirmNumber(et_confirm.getText().toString());
                        return;
                    }
                    ((BaseActivity) getActivity()).showAlert(getActivity().getResources().getString(R.string.invalidInput), null, null);
                } else {
                    ((BaseActivity) getActivity()).showAlert(getActivity().getResources().getString(R.string.invalidInput), null, null);
                }
                break;

            case R.id.fragment_confirmcertification_bt_resend:
                // Restarting the clock before the request gives the new code a fresh 180-second
                // window.
                start = System.currentTimeMillis();
                ((SignUpActivity) getActivity()).request_ResendConfirm();
                break;
        }
    }
}
