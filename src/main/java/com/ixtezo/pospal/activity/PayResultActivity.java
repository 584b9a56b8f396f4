/*
 * Shows a finished payment: the amount taken from total_fee, the funding bill lines in a list, and
 * a print-receipt button. Printing depends on the terminal type. TE_TYPE_LIANDI prints through
 * LiandiPrintReceipt, with a client stub at once and a merchant stub 5 seconds later. Other types
 * bind the GpService printer service and print through PrintReceipt. The handler turns message 100
 * into a click on the print button; it is posted on the first resume for TE_TYPE_LIANDI and on
 * each printer-service connect for other types. A scheduled task closes the screen once 30 seconds
 * have passed since the data loaded.
 */
package com.ixtezo.pospal.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.adapter.FundListAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.TradeFundBill;
import com.ixtezo.pospal.util.LiandiPrintReceipt;
import com.ixtezo.pospal.util.PrintReceipt;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PayResultActivity extends BaseActivity {

    private TextView pay_sucess_money;

    private TextView renminbi_text;

    private FundListAdapter fundListAdapter;

    private ListView pay_result_listView;

    private TextView print_receipt;

    private ImageView pay_success;

    /**
     * A single-thread executor that runs the timeout check. It is shut down and cleared on pause
     * and rebuilt on resume.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private static final int intervalTime = 30 * 1000; // 页面自动关闭的超时时间
    private Runnable task; // 计时器运行内容
    private long startTime; // 记录页面打开时的时间戳
    private boolean autoPrinted; // the type 5 receipt has printed on its own
    private Timer timer; // runs the merchant stub's delayed print; cancelled at destroy

    /**
     * mGpService is set when the printer service connects and cleared on disconnect. flag records
     * that bindService succeeded, so onDestroy unbinds only then.
     */
    private GpService mGpService = null;
    private PrinterServiceConnection conn = null;
    private boolean flag;

    /**
     * Binds with an explicit action limited to this app's package. BIND_AUTO_CREATE starts the
     * service if needed. flag keeps the bindService result for onDestroy.
     */
    private void connection() {
        conn = new PrinterServiceConnection();
        Intent intent = new Intent();
        intent.setAction("com.gprinter.aidl.GpPrintService");
        intent.setPackage(getPackageName());
        flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        // 终端类型5（联迪设备）使用自带打印，不连接蓝牙打印服务
        if (CommonConstant.TE_TYPE_LIANDI != getLoginUser().getTeType().intValue()) {
            connection();
        }
        // The bind is asynchronous, and its onServiceConnected callback arrives after onCreate has
        // returned, so the views that the posted click uses already exist.
        initView();
    }

    private void initView() {
        pay_sucess_money = (TextView) findViewById(R.id.pay_sucess_money);
        print_receipt = (TextView) findViewById(R.id.pay_print_receipt);
        renminbi_text = (TextView) findViewById(R.id.renminbi);
        pay_result_listView = (ListView) findViewById(R.id.pay_result_listView);
        pay_success = (ImageView) findViewById(R.id.pay_success_image);
        initData();
    }

    private void initData() {
        // Set once here and not reset on resume, so time spent paused counts toward the timeout.
        // For example, after 40 seconds in the background, the first check 2 seconds after resume
        // closes the screen.
        startTime = System.currentTimeMillis();
        final ChargeInfo chargeInfo = (ChargeInfo) this.getIntent().getSerializableExtra("chargeInfo");
        // The caller must supply chargeInfo. Its BUSI_ID is overwritten with the login user's code
        // before any receipt is printed.
        chargeInfo.setBUSI_ID(getLoginUser().getCode());
        String amt = chargeInfo.getTotal_fee();
        BigDecimal amtBd = new BigDecimal(amt);
        // total_fee must be a numeric string, or the BigDecimal constructor throws. The quotient
        // by UNIT is rounded half-up to two places, so 12.345 shows as 12.35.
        amtBd = amtBd.divide(CommonConstant.UNIT, 2, BigDecimal.ROUND_HALF_UP);
        pay_sucess_money.setText(amtBd.toString());
        List<TradeFundBill> bills = chargeInfo.getTradeFundBills();
        fundListAdapter = new FundListAdapter(PayResultActivity.this);
        pay_result_listView.setAdapter(fundListAdapter);
        // A missing bill list becomes an empty one, so the adapter always gets a list.
        if (bills == null) {
            bills = new ArrayList<TradeFundBill>();
        }
        fundListAdapter.setItems(bills);
        fundListAdapter.notifyDataSetChanged();

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pay_success);
        Log.d("ixtezo", bitmap.getHeight() + " : " + bitmap.getWidth());
        String defaultCurrency = getLoginUser().getDefaultCurrency();
        // The currency label and its 30sp size change only when the user has a non-empty default
        // currency; otherwise the layout text stays.
        if (defaultCurrency != null && !defaultCurrency.isEmpty()) {
            renminbi_text.setText(defaultCurrency);
            renminbi_text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
        }

        print_receipt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType().intValue()) {
                    final LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(PayResultActivity.this, chargeInfo, PayResultActivity.this.getApplicationContext().getText(R.string.client_stub).toString());
                    printReceipt.startPrint();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(PayResultActivity.this, chargeInfo, PayResultActivity.this.getApplicationContext().getText(R.string.merchant_stub).toString());
                            printReceipt.startPrint();
                        }
                    };

                    // One Timer is reused for every tap. Each tap adds another merchant stub,
                    // which runs 5000 ms later on the Timer's thread. Cancelling it in onDestroy
                    // drops any stub still waiting.
                    if (timer == null) {
                        timer = new Timer();
                    }
                    timer.schedule(task, 5000);
                } else {
                    // mGpService holds whatever the connection last set: null before the service
                    // connects or after it disconnects.
                    PrintReceipt printReceipt = new PrintReceipt(PayResultActivity.this, mGpService);
                    printReceipt.sendReceipt(chargeInfo);
                }

            }
        });


    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle(getText(R.string.pay_title_section1));
        toolbarTitle.setText(getText(R.string.pay_title_section1));
    }

    @Override
    protected void onPause() {
        shutDownTimer();
        super.onPause();
        // Unbinding here pairs with the bind in onResume, so the device service is bound only
        // while the screen is in the foreground.
        if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType().intValue()) {
            unbindDeviceService();
        }
    }

    @Override
    protected void onResume() {
        createNewTimer();
        super.onResume();
        // For type 5, each resume binds the device service, and the first one posts message 100,
        // so a receipt prints automatically once. Other types trigger that print from
        // onServiceConnected.
        if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType().intValue()) {
            bindDeviceService();
            if (!autoPrinted) {
                autoPrinted = true;
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timeout task, drops pending merchant stubs, and unbinds the printer service
        // only if the bind had succeeded.
        shutDownTimer();
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        if (flag) {
            unbindService(conn);
        }
    }

    /**
     * Created when the activity is constructed, so messages are handled on the main thread, where
     * the button click and printing are started.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100: {
                    // This is the only case; any other message value is ignored.
                    print_receipt.performClick();
                }
            }
        }
    };

    class PrinterServiceConnection implements ServiceConnection {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i("ServiceConnection", "onServiceDisconnected() called");
            mGpService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Each connect posts message 100, so a reconnect after a disconnect prints another
            // receipt.
            mGpService = GpService.Stub.asInterface(service);
            flag = true;
            Message msg = new Message();
            msg.what = 100;
            handler.sendMessage(msg);
        }
    }

    /**
     * Rebinds the device service when called, and only for TE_TYPE_LIANDI terminals.
     */
    public void onDeviceServiceCrash() {
        if (CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType().intValue()) {
            bindDeviceService();
        }
    }

    /**
     * 关闭计时器
     */
    private synchronized void shutDownTimer() {
        // Shutting down and clearing the reference lets createNewTimer build a fresh executor. The
        // timer's own runnable also calls this, from the executor thread, before finishing, so
        // the check and the clearing run under the activity's lock.
        if (scheduledExecutorService != null
                && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
            // Clearing task and the executor reference is what makes createNewTimer see that it
            // must build new ones.
            task = null;
        }
    }

    /**
     * 创建计时器
     */
    private void createNewTimer() {
        // Builds a new executor only when none is running, so repeated resumes without a pause do
        // not stack timeout tasks.
        if (scheduledExecutorService == null
                || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            task = new Runnable() {
                @Override
                public void run() {
                    Log.d("ixtezo", "PayResultActivity => : timer is running!");
                    long endTime = System.currentTimeMillis();
                    // Checks run 2 seconds after resume and then every 5 seconds. If resumed at
                    // load time, the checks at 2, 7, up to 27 seconds pass, and the one at 32
                    // seconds closes the screen.
                    if (endTime - startTime > intervalTime) {
                        shutDownTimer();
                        PayResultActivity.this.finish();
                    }
                }
            };

            // 将runnable装入scheduledExecutorService，2秒后开始，每5秒调度一次
            scheduledExecutorService.scheduleAtFixedRate(task, 2, 5,
                    TimeUnit.SECONDS);
        }
    }

}
