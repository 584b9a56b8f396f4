package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.fragment.ChargeListFragment;
import com.ixtezo.pospal.fragment.CodePayFragment;
import com.ixtezo.pospal.fragment.SettingsFragment;
import com.ixtezo.pospal.fragment.StatisticsFragment;

/**
 * The pay screens picked in the navigation drawer: 1 pay, 2 trades, 3 statistics, 4 settings.
 * Another app may start it with ACTION_PAY, an amount and its own order number; CodePayFragment then
 * opens the scanner at once and hands the result back. It binds the printer AIDL service for the
 * sections that print.
 */
public class CodePayActivity extends BaseActivity
        implements VerifyNavigationDrawerFragment.NavigationDrawerCallbacks {

    /**
     * The action another app starts this screen with, and the String extras it passes.
     */
    public static final String ACTION_PAY = "com.ixtezo.pospal.action.PAY";
    public static final String EXTRA_AMOUNT = "amount";
    public static final String EXTRA_ORDER_NO = "orderNo";
    public static final String EXTRA_BUSI_ID = "busiId";

    /**
     * Set in onCreate for a call from another app and read by CodePayFragment, which clears them
     * after a payment.
     */
    public static boolean fromThirdAPP = false;
    public static String amount;
    public static String orderNo;
    public static String busiId;

    private VerifyNavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    /**
     * Number in the tag of the visible fragment; 0 means nothing has been shown yet.
     */
    private int lastFragment = 0;

    private boolean flag; //设备连接成功标志
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nobody logged in: BaseActivity has already sent the user to the login screen.
        if (isFinishing()) {
            return;
        }
        // A normal start clears what an earlier call from another app left behind.
        Intent intent = getIntent();
        fromThirdAPP = ACTION_PAY.equals(intent.getAction());
        amount = fromThirdAPP ? intent.getStringExtra(EXTRA_AMOUNT) : null;
        orderNo = fromThirdAPP ? intent.getStringExtra(EXTRA_ORDER_NO) : null;
        busiId = fromThirdAPP ? intent.getStringExtra(EXTRA_BUSI_ID) : null;
        Log.d("ixtezo", "CodePayActivity fromThirdAPP:" + fromThirdAPP);

        setContentView(R.layout.activity_code_pay);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        mNavigationDrawerFragment = (VerifyNavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.code_pay_navigation_drawer);
        mTitle = getTitle();
        connection();
    }

    /**
     * Binds to the print service in this app's own package; mGpService stays null until
     * onServiceConnected runs.
     */
    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    public GpService getmGpService() {
        return mGpService;
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drawer positions start at 0 while tags start at 1, so position 0 maps to "pay_1".
        position = position + 1;
        String tag = "pay_" + position;

        // Fragments are hidden and shown rather than replaced, so each section keeps its state.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment nextFragment = fragmentManager.findFragmentByTag(tag);
        Fragment currentFragment = fragmentManager.findFragmentByTag("pay_" + lastFragment);
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        if (nextFragment == null) {
            switch (position) {
                case 2:
                    nextFragment = ChargeListFragment.newInstance(position);
                    break;
                case 3:
                    nextFragment = StatisticsFragment.newInstance(position);
                    break;
                case 4:
                    nextFragment = SettingsFragment.newInstance(position);
                    break;
                default:
                    nextFragment = CodePayFragment.newInstance(position);
                    break;
            }
            fragmentTransaction.add(R.id.container, nextFragment, tag);
        } else {
            fragmentTransaction.show(nextFragment);
        }
        lastFragment = position;
        fragmentTransaction.commit();
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(mTitle);
        toolbarTitle.setText(mTitle);
    }

    /**
     * Called by the section fragments when they attach or are shown again.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.pay_title_section1);
                break;
            case 2:
                mTitle = getString(R.string.pay_title_section2);
                break;
            case 3:
                mTitle = getString(R.string.pay_title_section3);
                break;
            case 4:
                mTitle = getString(R.string.pay_title_section4);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            getMenuInflater().inflate(R.menu.code_pay, menu);
            restoreActionBar();
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_return) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The Landi printer (teType 5) prints only while a device service session is open; the
     * statistics section prints from here.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()) {
            bindDeviceService();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()) {
            unbindDeviceService();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flag is set once bindService succeeds, so a binding still waiting for its connection is
        // released too.
        if (flag)
            unbindService(conn);
    }

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mGpService = GpService.Stub.asInterface(service);
            flag = true;
        }
    }
}
