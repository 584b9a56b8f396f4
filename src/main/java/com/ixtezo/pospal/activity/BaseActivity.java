package com.ixtezo.pospal.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.provider.DbHelper;
import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.exception.RequestException;

/**
 * Common base of the screens: toolbar fields, the database, the logged-in user and the Landi
 * device service. Every screen but the login screen sends a caller without a user to log in.
 */
public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected TextView toolbarTitle;
    protected Context context;
    protected DbHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        dbHelper = KApplication.getInstance().getDbHelper();
        if (!(this instanceof LoginActivity) && getLoginUser() == null) {
            SysHelp.redirectToLogin(this, LoginActivity.class);
            finish();
        }
    }

    /**
     * Shows the title once the screen has set its support action bar in onCreate.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            restoreActionBar();
        }
    }

    /**
     * Hides the built-in title and shows the screen's title in the toolbar's own TextView.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        if (toolbarTitle != null) {
            toolbarTitle.setText(getTitle());
        }
    }

    /**
     * The logged-in user. There is no getUser() returning User here: it would clash with
     * Context.getUser(), which returns UserHandle and is visible in the android-all jar.
     */
    public User getLoginUser() {
        return KApplication.getInstance().getLoginUser();
    }

    public void setUser(User user) {
        KApplication.getInstance().setUser(user);
    }

    /**
     * Opens the Landi device service session that the built-in printer needs.
     */
    public void bindDeviceService() {
        try {
            DeviceService.login(this);
        } catch (RequestException e) {
            e.printStackTrace();
        }
    }

    public void unbindDeviceService() {
        DeviceService.logout();
    }
}
