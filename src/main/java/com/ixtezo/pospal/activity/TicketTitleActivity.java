/*
 * Lets the user view and change the receipt title saved in the default shared preferences under
 * CommonConstant.PREF_TICKET_TITLE.
 */
package com.ixtezo.pospal.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;

public class TicketTitleActivity extends BaseActivity {

    /* 修改小票抬头 */

    private String title;
    /**
     * These are the app-wide default preferences, so any other code reading the same key sees the
     * saved title.
     */
    private SharedPreferences sp;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_title);

        // toolbarTitle is inherited rather than declared here; restoreActionBar writes the screen
        // title into it.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        final TextView title_edit = (TextView) findViewById(R.id.title_edit);
        final Button confirm_title_btn = (Button) findViewById(R.id.confirm_title_btn);

        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Shows an empty field when no title has been saved yet.
        title = sp.getString(CommonConstant.PREF_TICKET_TITLE, "");
        title_edit.setText(title);

        confirm_title_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                title = title_edit.getText().toString();
                // apply writes to disk in the background. Empty text is saved as an empty string
                // rather than removing the key.
                sp.edit().putString(CommonConstant.PREF_TICKET_TITLE, title).apply();
                Toast.makeText(TicketTitleActivity.this, getApplicationContext().getText(R.string.modify_ticket_title_success), Toast.LENGTH_LONG).show();
            }
        });
    }


    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(getText(R.string.ticket_title));
        toolbarTitle.setText(getText(R.string.ticket_title));
    }
}
