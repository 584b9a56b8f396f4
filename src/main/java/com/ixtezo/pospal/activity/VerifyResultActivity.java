/*
 * Shows the goods name of the VerifyOrder passed in the "data" extra and prints its receipt
 * through LiandiPrintReceipt as soon as the screen opens, by clicking the print text in code;
 * tapping it later prints again. onCreate sets up the toolbar, then initView finds the views and
 * initData fills them, wires the listener and triggers the print. The base class's
 * bindDeviceService is called in initData and on every resume, and unbindDeviceService on pause.
 */
package com.ixtezo.pospal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.util.LiandiPrintReceipt;

public class VerifyResultActivity extends BaseActivity {

    private TextView order_name_text;
    private TextView print_receipt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_result);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);//添加toolbar
        setSupportActionBar(toolbar);

        initView();
    }
    private void initView() {
        print_receipt = (TextView) findViewById(R.id.pay_print_receipt);
        order_name_text = (TextView) findViewById(R.id.order_name_text);

        // Runs after both views are found, since it writes into them and attaches the listener.
        initData();
    }

    private void initData() {
        // Declared final so the click listener can capture it; a missing extra leaves it null and
        // the next line throws.
        final VerifyOrder order = (VerifyOrder) getIntent().getSerializableExtra("data");

        order_name_text.setText(order.getGoodsName());
        print_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(VerifyResultActivity.this, order,
                        getApplicationContext().getText(R.string.client_HX).toString());
                printReceipt.startPrint3();
            }

        });

        // The device service bind is requested before the automatic print below starts.
        bindDeviceService();
       // performClick runs the listener at once, on this thread, so the first receipt is printed
       // without a tap.
       print_receipt.performClick();

    }
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);//隐藏原有的TITLE
        actionBar.setTitle(getText(R.string.title_activity_verify));
        toolbarTitle.setText(getText(R.string.title_activity_verify));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindDeviceService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindDeviceService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * Requests the device service binding again after it crashes.
     */
    public void onDeviceServiceCrash() {
        bindDeviceService();
    }
}
