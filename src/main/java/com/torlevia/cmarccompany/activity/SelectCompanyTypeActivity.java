/*
 * Lets the user pick one of four company kinds and opens SignUpActivity with the matching
 * SignUpType under the extra key "type". Each card is looked up and given this activity as click
 * listener in onCreate, and onClick maps the tapped card's id to its type.
 */
package com.torlevia.cmarccompany.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.View;

import com.torlevia.cmarccompany.R;

public class SelectCompanyTypeActivity extends BaseActivity implements View.OnClickListener {

    CardView cv_factory, cv_wholesales, cv_retail, cv_distribution;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectcompanytype);
        initTitle(getResources().getString(R.string.signInCompany));
        initBackbutton();
        init_Cv_Factory();
        init_Cv_Wholesales();
        init_Cv_Retail();
        init_Cv_Distribution();
    }

    private void init_Cv_Factory(){
        cv_factory = (CardView) findViewById(R.id.activity_selectusertype_cv_factory);
        cv_factory.setOnClickListener(this);
    }

    private void init_Cv_Wholesales(){
        cv_wholesales = (CardView) findViewById(R.id.activity_selectusertype_cv_wholesales);
        cv_wholesales.setOnClickListener(this);
    }

    private void init_Cv_Retail(){
        cv_retail = (CardView) findViewById(R.id.activity_selectusertype_cv_retail_shop);
        cv_retail.setOnClickListener(this);
    }

    private void init_Cv_Distribution(){
        cv_distribution = (CardView) findViewById(R.id.activity_selectusertype_cv_distribution);
        cv_distribution.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The intent is built before the switch; only the four cards use this listener, so every
        // click adds exactly one type.
        Intent intent = new Intent(this, SignUpActivity.class);
        switch (view.getId()){
            case R.id.activity_selectusertype_cv_factory:
                // Cards map one to one: factory to MF, wholesales to WS, retail shop to RT and
                // distribution to DST; the ids keep the selectusertype prefix used in the init
                // methods.
                intent.putExtra("type", SignUpActivity.SignUpType.MF);
                break;
            case R.id.activity_selectusertype_cv_wholesales:
                intent.putExtra("type", SignUpActivity.SignUpType.WS);
                break;
            case R.id.activity_selectusertype_cv_retail_shop:
                intent.putExtra("type", SignUpActivity.SignUpType.RT);
                break;
            case R.id.activity_selectusertype_cv_distribution:
                intent.putExtra("type", SignUpActivity.SignUpType.DST);
                break;
        }
        // Started after the switch, so all four cases share this single launch.
        startActivity(intent);
    }

}
