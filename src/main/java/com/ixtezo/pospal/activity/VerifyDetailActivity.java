/*
 * Shows one verification order passed in the "verifyOrder" extra, along with the logged-in user's
 * code and business name, and prints its receipt through LiandiPrintReceipt when the print text is
 * tapped. onCreate sets up the toolbar and fills the views. It then binds to the GpPrintService
 * action in this app's package, and PrinterServiceConnection keeps the resulting GpService in
 * mGpService. Separately, onResume and onPause call the base class's bindDeviceService and
 * unbindDeviceService. The return menu item closes the screen.
 */
package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.util.LiandiPrintReceipt;

public class VerifyDetailActivity extends BaseActivity
        implements  View.OnClickListener {
   /**
    * Set once in initView from the intent extra that VerifyRecordActivity.openItem puts there; the
    * print listener reads it later.
    */
   private VerifyOrder order;
    private TextView verifySerial;
    private TextView verifyCode;

    private TextView busi_id;
    private TextView goodsName;
    private TextView goodsCount;
    private TextView amount;
    private TextView verifyDate;
    private TextView busi_name;
    private TextView print_receipt;
    private AppAction appAction;
    private ImageView pay_status_image;
    /**
     * Starts as bindService's return value and is set true again in onServiceConnected; onDestroy
     * unbinds only when it is true.
     */
    private boolean flag; //设备连接成功标志
    /**
     * Null until onServiceConnected, and null again after onServiceDisconnected.
     */
    protected GpService mGpService = null;
    protected PrinterServiceConnection conn = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_details);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);//添加toolbar
        setSupportActionBar(toolbar);
        // initView runs after setContentView so its findViewById calls find the layout's views.
        initView();
        appAction = new AppActionImpl(this);
        connection();
    }
    /**
     * Binds by action name; setPackage limits the match to this app, which Android 5.0 and later
     * require for bindService with an implicit intent. BIND_AUTO_CREATE starts the service if it
     * is not already running.
     */
    protected void connection(){
        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called from onCreateOptionsMenu: hides the action bar's own title and puts the text into the
     * custom toolbarTitle view instead.
     */
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);//隐藏原有的TITLE
        actionBar.setTitle(getText(R.string.verify_detail));
        toolbarTitle.setText(getText(R.string.verify_detail));
    }

    private void initView() {

        // If the extra is missing this is null, and the setText calls below throw a
        // NullPointerException.
        order = (VerifyOrder) getIntent().getSerializableExtra("verifyOrder");
        verifySerial = (TextView) findViewById(R.id.verifySerial);
        verifyCode = (TextView) findViewById(R.id.verifyCode);
        busi_id = (TextView) findViewById(R.id.busi_id);
        goodsName = (TextView) findViewById(R.id.goodsName);
        goodsCount = (TextView) findViewById(R.id.goodsCount);
        amount = (TextView) findViewById(R.id.amount);
        busi_name = (TextView) findViewById(R.id.busi_name);
        print_receipt = (TextView) findViewById(R.id.pay_print_receipt);
        pay_status_image = (ImageView) findViewById(R.id.pay_status_image);
        verifyDate = (TextView) findViewById(R.id.verifyDate);

        verifySerial.setText(order.getVerifySerial());
        verifyCode.setText(order.getVerifyCode());
        // The business code and name come from the logged-in user, not from the order.
        busi_id.setText(getLoginUser().getCode());
        goodsName.setText(order.getGoodsName());
        goodsCount.setText(order.getGoodsCount());
        amount.setText(order.getAmount());
        verifyDate.setText(order.getVerifyDate());
        busi_name.setText(getLoginUser().getBusiName());

        print_receipt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                // A new LiandiPrintReceipt is built on every tap from the order and the client_HX
                // text, then startPrint3 is called on it.
                LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(VerifyDetailActivity.this, order,
                        getApplicationContext().getText(R.string.client_HX).toString());
                printReceipt.startPrint3();
            }

        });

    }


    @Override
    public void onClick(View view) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // flag is set once bindService succeeds, so a binding still waiting for its connection is
        // released too.
        if(flag)
        unbindService(conn);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // With a toolbar present, the code_pay menu is inflated and the titles are set here;
        // otherwise the default handling decides.
        boolean result = false;
        if (toolbar != null) {
            getMenuInflater().inflate(R.menu.code_pay, menu);
            restoreActionBar();
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (item.getItemId() == R.id.action_return) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    protected void onPause() {
        // The device service binding follows the foreground period: it is released on pause and
        // requested again on resume. It is separate from the printer binding made in connection.
        super.onPause();
        unbindDeviceService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindDeviceService();
    }
    /**
     * Requests the device service binding again after it crashes.
     */
    public void onDeviceServiceCrash() {
        bindDeviceService();
    }

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder in a GpService proxy, or returns the local object when
            // the service runs in this process.
            mGpService = GpService.Stub.asInterface(service);
            flag = true;
        }
    }

}
