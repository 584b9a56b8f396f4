/*
 * Builds the home screen's toolbar and two buttons, and sends each click to a new screen: the pay
 * button opens CodePayActivity and any other click opens VerifyActivity. Setup stops early when
 * BaseActivity has already finished the screen, so no layout or listeners exist then.
 */
package com.ixtezo.pospal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixtezo.pospal.activity.BaseActivity;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.VerifyActivity;
import com.ixtezo.pospal.view.CommonDialogs;

/**
 * Home screen after login: the way to payments and to voucher verification.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nobody logged in: BaseActivity has already sent the user to the login screen.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_main);
        // The toolbar fields belong to BaseActivity and must be set here, before onPostCreate,
        // where restoreActionBar writes the title into toolbarTitle.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        Button pay = (Button) findViewById(R.id.main_pay_btn);
        Button verify = (Button) findViewById(R.id.main_verify_btn);
        pay.setOnClickListener(this);
        verify.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // Only the two buttons register this listener, so any id other than the pay button means
        // the verify button.
        if (v.getId() == R.id.main_pay_btn) {
            intent.setClass(this, CodePayActivity.class);
        } else {
            intent.setClass(this, VerifyActivity.class);
        }
        startActivity(intent);
    }

    /**
     * Back asks whether to log out.
     */
    @Override
    public void onBackPressed() {
        CommonDialogs.onBackPressed(this);
    }
}
