/*
 * Shows the login form, prefills the account field with the first stored user, and on each login
 * tap builds a request map from the trimmed inputs, a device identifier and the app version code,
 * then passes it to AppAction.login. On success the stored user and pay-channel tables are
 * replaced by the returned user and its channels, that user becomes the current login, and
 * MainActivity starts while this screen finishes. An update task starts at creation and is
 * cancelled in onDestroy.
 */
package com.ixtezo.pospal.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.MainActivity;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.User;
import com.ixtezo.pospal.task.UpdateSynTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static int REQUEST_CODE_SETTINGS = 2;

    private boolean isFirst = true;

    private UpdateSynTask task;

    private EditText account_input, password_input;
    private Button login_btn;
    private AppAction appAction;
    private boolean isDefault = true;
    private TextView version_name_tv;
    private String versionName;
    private int dialogHeight = 0;
    private String imei = "";
    /**
     * Holds -1 until getVersionName runs, and 0 if the package lookup fails; it is sent as the
     * appVer request value.
     */
    private int versionCode = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before initView, because initView puts versionName into the version label.
        getVersionName();
        initView();
        appAction = new AppActionImpl(this);
        checkUpdate();
    }

    /**
     * Reads versionCode and versionName from this app's own package info. On NameNotFoundException
     * it sets 0 and an empty name, so the label keeps its layout text and the request sends appVer
     * "0".
     */
    private void getVersionName() {
        try {
            this.versionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
            this.versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.versionCode = 0;
            this.versionName = "";
        }
    }

    private void initView() {
        account_input = (EditText) this.findViewById(R.id.account_input);
        password_input = (EditText) this.findViewById(R.id.password_input);
        login_btn = (Button) this.findViewById(R.id.login_btn);
        version_name_tv = (TextView) this.findViewById(R.id.version_name_tv);
        if (!TextUtils.isEmpty(this.versionName))
            version_name_tv.setText(versionName);
        // Runs once on the first pre-draw and then removes itself so it is not repeated every
        // frame. It takes the button's on-screen top plus its height, e.g. a top of 800 px and a
        // height of 96 px gives 896. Returning true lets that frame draw.
        login_btn.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int[] location = new int[2];
                LoginActivity.this.login_btn.getLocationOnScreen(location);
                dialogHeight = location[1] + login_btn.getHeight();
                LoginActivity.this.login_btn.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        login_btn.setOnClickListener(this);

        initData();
    }

    private void initData() {
        isDefaultUser();
        checkIsFirst();
        // Prefills the account with the first stored user; login refills this table with the user
        // who has just logged in.
        List<User> users = dbHelper.getAllUsers();
        if (users != null && users.size() > 0) {
            account_input.setText(users.get(0).getLoginName());
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that come too soon after the previous one are dropped, so one quick double tap
        // sends one login request.
        if (!SysHelp.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.login_btn:
                    boolean isNetworkConnected = NetWorkHelper.isNetworkConnected(this);
                    Map<String, String> paramsList;
                    // With no network the tap does nothing and shows no message.
                    if (isNetworkConnected) {
                        paramsList = sendLoginRequestParams();
                        // A null map means a field was empty and a toast has already been shown.
                        if (paramsList != null) {
                            login(paramsList);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void login(Map<String, String> paramsList) {
        appAction.login(paramsList, new ActionCallbackListener<User>() {
            @Override
            public void onSuccess(User u) {
                // Both tables are cleared before the new data is written, so they hold this
                // login's user and channels. A user with a null or empty channel list leaves the
                // pay-channel table empty.
                dbHelper.clearUser();
                dbHelper.clearPayChannel();
                dbHelper.addUser(u);
                if (u.getChannels() != null && u.getChannels().size() > 0) {
                    for (PayChannel channel : u.getChannels()) {
                        dbHelper.addPayChannel(channel);
                    }
                }
                setUser(u);
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                // Finishing removes the login screen, so back from MainActivity does not return
                // here.
                LoginActivity.this.finish();

            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Returns null when the trimmed account or password is empty, so input of only spaces counts
     * as empty. Otherwise it returns the five request values.
     */
    private Map<String, String> sendLoginRequestParams() {
        Map<String, String> paramsList = null;
        String LOGIN_NAME = account_input.getText().toString().trim();
        if (TextUtils.isEmpty(LOGIN_NAME)) {
            Toast.makeText(LoginActivity.this, getText(R.string.please_enter_account), Toast.LENGTH_LONG).show();
            return paramsList;
        }
        String LOGIN_PWD = password_input.getText().toString().trim();

        if (TextUtils.isEmpty(LOGIN_PWD)) {
            Toast.makeText(LoginActivity.this, getText(R.string.please_enter_password), Toast.LENGTH_LONG).show();
            return paramsList;
        }

        //获取设备imei号
        try {
            // getDeviceId can throw SecurityException without phone permission. The finally block
            // then uses ANDROID_ID whenever imei is null or empty.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (imei == null || "".equals(imei)) {
                imei = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }

        paramsList = new HashMap<String, String>();
        paramsList.put("username", LOGIN_NAME);
        paramsList.put("password", LOGIN_PWD);
        paramsList.put("imei", imei);
        paramsList.put("appVer", String.valueOf(this.versionCode));
        paramsList.put("isPay", "false");
        Log.d("ixtezo", "IMEI : " + imei + "----------");

        return paramsList;
    }

    @Override
    public void onBackPressed() {
        // Back has no effect on this screen.
        return;
    }

    private Boolean checkIsFirst() {
        return isFirst;
    }


    private void isDefaultUser() {
        if (isDefault) {
        }

    }

    private void checkUpdate() {
        task = new UpdateSynTask(this);
        task.execute("");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel(true) also interrupts the update task if it is still running.
        if (task != null) {
            task.cancel(true);
        }
    }

}
