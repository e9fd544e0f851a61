/*
 * A dialog that asks for a certification code and hands the entered text to the onClickLogin
 * listener set through setListener; the close icon only dismisses. The login tap dismisses the
 * dialog only when some text was entered.
 */
package com.torlevia.cmarccompany.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torlevia.cmarccompany.R;

public class DialogCertification extends Dialog implements View.OnClickListener {

    Context context;
    EditText et_certification;
    TextView tv_login;
    ImageView iv_close;
    onClickLogin listener;
    public DialogCertification(@NonNull Context context) {
        super(context);
        this.context= context;

        setContentView(R.layout.dialog_logincertficiation);
        et_certification= (EditText)findViewById(R.id.dialog_certification_et_code);
        iv_close= (ImageView)findViewById(R.id.dialog_certification_iv_close);
        tv_login= (TextView)findViewById(R.id.dialog_certification_tv_login);
        tv_login.setOnClickListener(this);
        iv_close.setOnClickListener(this);
    }

    /**
     * The listener is optional; without one, a login tap does nothing more than dismiss the dialog
     * when a code was entered.
     */
    public void setListener(onClickLogin listener){
        this.listener= listener;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dialog_certification_iv_close:
                dismiss();
                break;
            case R.id.dialog_certification_tv_login:
                // Dismissal depends on the text, but the listener call below does not, so an empty
                // entry still reaches onClickLogin while the dialog stays open.
                if(et_certification.getText().toString().length()>0){
                    dismiss();
                }
                if(null!=listener)
                    listener.onClickLogin(et_certification.getText().toString());
                break;
        }
    }

    public interface onClickLogin{

        public void onClickLogin(String code);

    }
}
