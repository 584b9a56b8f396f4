/*
 * Hosts the verification screen, whose navigation drawer switches between fragments tagged "pay_"
 * plus a 1-based position. Drawer item 2 opens VerifyRecordActivity instead of a fragment. A scan
 * result returned under REQUEST_VERIFY_SCAN carries a code that is sent with the device's IMEI
 * through AppAction. A match opens OrderConfirmActivity; a failure shows the error message.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.fragment.VerifyFragment;
import com.ixtezo.pospal.model.VerifyOrder;

public class VerifyActivity extends BaseActivity
        implements VerifyNavigationDrawerFragment.NavigationDrawerCallbacks {

    @InjectView(R.id.toolbar)
    Toolbar mToolbar;

    @InjectView(R.id.toolbar_title)
    TextView toolbarTitle;

    /**
     * Fragment managing the behaviors, interactions and presentation of the navigation drawer.
     */
    private VerifyNavigationDrawerFragment mNavigationDrawerFragment;

    /**
     * Used to store the last screen title. For use in {@link #restoreActionBar()}.
     */
    private CharSequence mTitle;

    private AppAction appAction;

    /**
     * Position of the fragment last shown; it stays 0 until the first fragment is added, and the
     * item-2 case leaves it unchanged.
     */
    private int lastFragment = 0;

    private static final int REQUEST_VERIFY_SCAN = 6001;

    /**
     * Intent extra key under which the scan result carries the decoded text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify);
        ButterKnife.inject(this);
        setSupportActionBar(mToolbar);

        mNavigationDrawerFragment = (VerifyNavigationDrawerFragment)
                getSupportFragmentManager().findFragmentById(R.id.verify_navigation_drawer);
        mTitle = getTitle();
        mToolbar.setTitle(mTitle);

        appAction = new AppActionImpl(this);
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Drawer positions start at 0 while tags and section numbers start at 1. For example,
        // position 0 gives tag "pay_1" and builds VerifyFragment.newInstance(1).
        position = position + 1;
        String tag = "pay_" + position;

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment nextFragment = fragmentManager.findFragmentByTag(tag);
        Fragment currentFragment = fragmentManager.findFragmentByTag("pay_" + lastFragment);
        // Hides the current fragment before any other is shown or added, so at most one stays
        // visible in the container.
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }
        if (nextFragment == null) {

            // Each missing fragment is created once and kept under its tag. Later selections find
            // it by that tag and only show it again.
            switch (position) {
                case 1:
                    nextFragment = VerifyFragment.newInstance(position);
                    fragmentTransaction.add(R.id.container, nextFragment, tag);
                    lastFragment = position;
                    break;
                case 2:
                    // The records are their own screen; onResume shows the hidden fragment again.
                    startActivity(new Intent(this, VerifyRecordActivity.class));
                    break;
                default:
                    nextFragment = VerifyFragment.newInstance(position);
                    fragmentTransaction.add(R.id.container, nextFragment, tag);
                    lastFragment = position;
                    break;
            }
        } else {
            fragmentTransaction.show(nextFragment);
            // Only re-showing a fragment goes on the back stack, so Back undoes that hide and
            // show; the first add of each fragment is not recorded.
            fragmentTransaction.addToBackStack(tag);
            lastFragment = position;
        }
        fragmentTransaction.commit();
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(mTitle);
        toolbarTitle.setText(mTitle);
    }

    /**
     * Maps a section number to its title; any other number leaves mTitle unchanged.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 1:
                mTitle = getString(R.string.pay_title_section5);
                break;
            case 2:
                mTitle = getString(R.string.pay_title_section6);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("ixtezo", "VerifyActivity onResume");
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Shows the last fragment again after resuming, which makes it visible once more after
        // returning from VerifyRecordActivity.
        Fragment fragment = fragmentManager.findFragmentByTag("pay_" + lastFragment);

        Log.d("ixtezo", "VerifyActivity onResume " + lastFragment + " " + (fragment == null));
        if (fragment != null) {
            fragmentManager.beginTransaction().show(fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!mNavigationDrawerFragment.isDrawerOpen()) {
            // Only show items in the action bar relevant to this screen
            // if the drawer is not showing. Otherwise, let the drawer
            // decide what to show in the action bar.
            getMenuInflater().inflate(R.menu.code_pay, menu);
            restoreActionBar();
            return true;
        }
        // While the drawer is open, the code_pay menu is not inflated and the title is not
        // refreshed.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (item.getItemId()) {
            case R.id.action_return:
                finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only a scan that returns RESULT_OK under this request code is handled; a null intent is
        // ignored.
        if (requestCode == REQUEST_VERIFY_SCAN
                && resultCode == RESULT_OK) {

            if (data != null) {
                String verifyCode = data.getStringExtra(DECODED_CONTENT_KEY);
                Log.d("ixtezo", verifyCode);
                // The IMEI stored on the logged-in user serves as the device code sent with the
                // verify request.
                final String deviceCode = getLoginUser().getImei();
                sendVerifyRequest(verifyCode, deviceCode);

            }

        }

    }

    private void sendVerifyRequest(final String verifyCode, final String deviceCode) {
        // The callback's success path passes both codes and the returned VerifyOrder to
        // OrderConfirmActivity, while failure only shows the message.
        appAction.sendVerfiyRequest(getLoginUser(), verifyCode, deviceCode, "1", new ActionCallbackListener<VerifyOrder>() {
            @Override
            public void onSuccess(VerifyOrder data) {
                Intent intent = new Intent();
                intent.putExtra("verifyCode", verifyCode);
                intent.putExtra("deviceCode", deviceCode);
                intent.putExtra("verifyOrder", data);
                intent.setClass(VerifyActivity.this, OrderConfirmActivity.class);
                startActivity(intent);
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(VerifyActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });

    }
}
