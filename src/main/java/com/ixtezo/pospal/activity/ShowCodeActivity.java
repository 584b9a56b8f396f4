/*
 * Shows a payment QR code built from the launching intent's extras and polls a payment gateway for
 * the trade result. onResume starts a one-thread scheduled executor that calls
 * sendPrepaidResultRequest with charge_code after 2 seconds and then every 5 seconds. HttpUtil
 * hands each response to MyHandler, which parses it; on success it stops polling and opens
 * PayResultActivity with the ChargeInfo. createNewTimer and shutDownTimer share
 * scheduledExecutorService and task, and onPause and onDestroy stop polling. Cancel and refund
 * requests come back through the same handler under CANCELTRADE_SMS_DATA, which shows a dialog
 * that cannot be cancelled and closes the screen.
 */
package com.ixtezo.pospal.activity;

import android.app.Dialog;
import android.arch.lifecycle.Lifecycle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.NetWorkHelper;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.CancelTradeAlipay;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.ServiceResult;
import com.ixtezo.pospal.util.FontUtil;
import com.ixtezo.pospal.util.HttpUtil;
import com.ixtezo.pospal.util.ImageUtil;
import com.ixtezo.pospal.util.JsonHelper;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ShowCodeActivity extends BaseActivity {
    /**
     * Request codes handed to HttpUtil with each request; they come back as msg.what and pick the
     * branch in MyHandler.handleMessage.
     */
    public static final int PREPAID_SMS_RESULT_DATA = 10001;
    public static final int PREPAID_SMS_FOREACH_DATA = 10002;
    public static final int CANCELTRADE_SMS_DATA = 100003;
    private Button continue_trade_commit_btn;

    private TextView pay_text;
    private ImageView pay_code;
    private TextView pay_money;
    private View pay_code_layout;
    private View pay_code_oval;
    /**
     * Holds the QR bitmap made on the first pre-draw pass; it stays null if no frame was drawn,
     * and onDestroy recycles it.
     */
    private Bitmap bitmap;

    private String qr_code;

    private String memo;
    private String bank;
    private String money;
    private String operator_id;
    private String out_trade_no;
    /**
     * Each poll sends this value, not out_trade_no, as the trade number in the query URL.
     */
    private String charge_code;
    /**
     * Built while the activity is constructed on the main thread, so the handler uses the main
     * Looper and handleMessage may touch views.
     */
    private Handler mHandler = new MyHandler(this);

    private Dialog dialog;

    TextView toolbarTitle;

    /**
     * Null or shut down whenever no poll is scheduled; createNewTimer builds one only in that
     * state, so at most one schedule runs.
     */
    private ScheduledExecutorService scheduledExecutorService;

    private Runnable task;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_code);
        initView();

    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout; it
     * fills the inherited toolbar field before initData uses the views.
     */
    private void initView() {

        pay_text = (TextView) findViewById(R.id.pay_text);
        pay_code = (ImageView) findViewById(R.id.pay_code);
        pay_money = (TextView) findViewById(R.id.pay_money);
        pay_code_layout = findViewById(R.id.pay_code_layout);
        pay_code_oval = findViewById(R.id.pay_code_oval);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        initData();

    }

    /**
     * Hides the action bar's own title and writes the text into the custom toolbar TextView, which
     * initView must have set.
     */
    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setTitle("收银");
        toolbarTitle.setText("收银");
    }

    /**
     * A missing extra reads as null, and the string concatenation below then shows the text "null"
     * in the labels.
     */
    private void initData() {
        getLoginUser();
        Intent intent = getIntent();
        bank = intent.getStringExtra("bank");
        money = intent.getStringExtra("money");
        operator_id = intent.getStringExtra("operator_id");
        out_trade_no = intent.getStringExtra("out_trade_no");
        charge_code = intent.getStringExtra("charge_code");
        qr_code = intent.getStringExtra("qr_code");
        memo = intent.getStringExtra("memo");

        pay_text.setText(Html.fromHtml("请使用<font color='#333333'>" + bank + "</font>扫一扫支付"));
        pay_money.setText(Html.fromHtml("<font color='#000000'>￥" + money + "</font> "));
        // The QR size depends on the layout's measured height, which exists only after layout, so
        // the work waits for the first pre-draw pass.
        ViewTreeObserver vto = pay_code_layout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = pay_code_layout.getMeasuredHeight();

                ViewGroup.LayoutParams layoutParams = pay_code_oval.getLayoutParams();
                // Makes the round frame a square of side equal to the layout height, so its
                // circle's diameter is that height.
                layoutParams.width = height;
                layoutParams.height = height;
                pay_code_oval.setLayoutParams(layoutParams);

                // The QR code is the square inscribed in the round frame
                Double length = height * Math.sqrt(0.5);

                // For example, a height of 400 px gives 400 × 0.7071 ≈ 282.8, which intValue
                // truncates to 282. The 282 × 282 code then has a diagonal of about 399 px and
                // fits inside the 400 px circle.
                bitmap = ImageUtil.Create2DCode(qr_code, length.intValue(), length.intValue(), Color.BLACK);
                pay_code.setImageBitmap(bitmap);

                // Both changes above ask for another layout, so a listener left registered would
                // redraw the code before every frame without end: it runs once. Returning true
                // lets the current frame draw.
                pay_code_layout.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isRecycled check and the reset to null let this run only once per bitmap, and skip
        // it when no bitmap was ever made.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }

        Log.d("ixtezo", "TradeActivity : onDestroy");
        // Stops polling here as well as in onPause, so no request is scheduled after the screen is
        // destroyed.
        shutDownTimer();
    }

    /**
     * Static nested class with no implicit outer reference; it still reads the activity's private
     * fields such as bank and dialog, and calls its private timer methods.
     */
    static class MyHandler extends Handler {
        private WeakReference<ShowCodeActivity> mActivity;
        private ShowCodeActivity activity;

        public MyHandler(ShowCodeActivity activity) {
            mActivity = new WeakReference<ShowCodeActivity>(activity);
            this.activity = mActivity.get();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // HttpUtil puts the response body under this key; a missing key gives null, which the
            // emptiness check below treats like an empty body.
            String msgContent = msg.getData().getString("NetWorkHelperResult");
            // This runs before any check. Any response, even an empty one, restarts polling if it
            // was stopped while the screen is in the foreground; one arriving after onPause or
            // onDestroy leaves it stopped. The success branches below stop it again.
            if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                activity.createNewTimer();
            }
            if (TextUtils.isEmpty(msgContent)) {
                return;
            }
            // Once the screen is finishing, no response is parsed and no toast or navigation
            // happens.
            if (activity.isFinishing()) {
                return;
            }
            Log.d("ixtezo", msgContent);
            // The generic result decides success for both branches; each branch then parses its
            // own typed body from the same text.
            ServiceResult serviceResult = JsonHelper.getServiceResponse(msgContent);
            switch (msg.what) {
                case PREPAID_SMS_RESULT_DATA:
                    Log.d("ixtezo", "预下单结果查询：" + msgContent);
                    // A success whose ChargeInfo parses to null leaves polling running with no
                    // message. A failure shows the server's error, and the next poll still fires.
                    if (serviceResult.getIsSucc()) {
                        ChargeInfo chargeInfo = JsonHelper.getPrepaidResultResponse(msgContent);
                        if (chargeInfo != null) {
                            Log.d("ixtezo", "chargeinfo:total_fee:" + chargeInfo.getTotal_fee() + ":coupon_fee:" + chargeInfo.getCoupon_fee());
                            // Polling stops before the next screen opens, so no query is sent for
                            // a trade that is already settled.
                            activity.shutDownTimer();
                            Intent intent = new Intent();
                            intent.putExtra("chargeInfo", chargeInfo);
                            intent.putExtra("bank", activity.bank);

                            intent.setClass(activity, PayResultActivity.class);
                            activity.startActivity(intent);
                            activity.finish();
                        }

                    } else {
                        Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                    }

                    break;

                case CANCELTRADE_SMS_DATA:
                    Log.d("ixtezo", "test");
                    if (serviceResult.getIsSucc()) {
                        CancelTradeAlipay cancelTradeAlipay = JsonHelper.getCancelTradeAlipayResponse(msgContent);
                        if (cancelTradeAlipay != null) {
                            // Only a SUCCESS result code opens the dialog; any other code gives no
                            // visible response, and polling goes on until onPause.
                            if ("SUCCESS".equals(cancelTradeAlipay.getCancelTradeResponse().getResult_code())) {
                                activity.shutDownTimer();
                                activity.dialog = new Dialog(activity,
                                        R.style.dialog_exit_style);
                                View layout = LayoutInflater.from(activity).inflate(
                                        R.layout.dialog_confirm, null);
                                TextView dialog_confirm_title = (TextView) layout.findViewById(R.id.dialog_confirm_trade_content);
                                TextView dialog_content = (TextView) layout.findViewById(R.id.dialog_confirm_trade_content);
                                Button back_btn = (Button) layout.findViewById(R.id.dialog_confirm_trade_back);

                                FontUtil.changeFontsMSYH(dialog_confirm_title, activity);
                                FontUtil.changeFontsMSYH(dialog_content, activity);
                                FontUtil.changeFontsMSYH(back_btn, activity);

                                dialog_content.setText("取消订单成功！");

                                back_btn.setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        activity.dialog.dismiss();
                                        activity.finish();
                                    }

                                });

                                activity.dialog.setContentView(layout);
                                // Back cannot dismiss the dialog, so its button is the only way
                                // out, and that button also finishes the activity.
                                activity.dialog.setCancelable(false);
                                activity.dialog.show();
                                Display d = activity.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高度
                                WindowManager.LayoutParams p = activity.dialog.getWindow().getAttributes(); // 对话框

                                Point size = new Point();
                                size = SysHelp.getDisplaySize(d);

                                // The size is set after show(). For example, a 1080 × 1920 display
                                // gives a dialog 864 px wide and 576 px tall.
                                p.height = (int) (size.y * 0.3); // 高度设置为屏幕的0.3
                                p.width = (int) (size.x * 0.8); // 宽度设置为屏幕的0.8

                                p.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER;

                                activity.dialog.getWindow().setAttributes(p);
                            }
                        } else {
                            Toast.makeText(activity, "取消订单失败！", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(activity, serviceResult.getErrMsg(), Toast.LENGTH_LONG).show();
                    }

                    break;

            }
        }
    }

    /**
     * Runs on the executor's thread, not the UI thread. It builds the query URL from the trade
     * number and the logged-in user's code, and sends nothing once the screen is finishing.
     */
    private void sendPrepaidResultRequest(String out_trade_no) {
        if (!isFinishing()) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("https://www.pay-gateway.example/openGateway/openService/query/")
                    .append(out_trade_no).append("/").append(getLoginUser().getCode()).append("?_type=json");
            HttpUtil httpUtil = HttpUtil.getInstance(mHandler, this);
            httpUtil.getDataFromServer(stringBuilder.toString(), null,
                    "JSON", NetWorkHelper.HTTP_GET, PREPAID_SMS_RESULT_DATA, false);
        }
    }

    /*发送取消订单*/
    private void sendCancelTrade(String out_trade_no, String amt) {
        // The response comes back under CANCELTRADE_SMS_DATA, so a SUCCESS result opens the
        // cancellation dialog.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://www.pay-gateway.example/openGateway/openService/busiService/cancelTrade/")
                .append(out_trade_no).append("?_type=json");
        HttpUtil httpUtil = HttpUtil.getInstance(mHandler, this);
        httpUtil.getDataFromServer(stringBuilder.toString(), null,
                "JSON", NetWorkHelper.HTTP_GET, CANCELTRADE_SMS_DATA, true);
    }

    /*发送退款*/
    private void sendRefundTrade(String out_trade_no, String amt) {
        // Uses the same request code as a cancel, so its response goes through the cancel branch
        // and shows the same dialog text.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("https://www.pay-gateway.example/openGateway/openService/busiService/refundTrade/")
                .append(out_trade_no).append("?_type=json");
        HttpUtil httpUtil = HttpUtil.getInstance(mHandler, this);
        httpUtil.getDataFromServer(stringBuilder.toString(), null,
                "JSON", NetWorkHelper.HTTP_GET, CANCELTRADE_SMS_DATA, true);
    }

    /**
     * shutdownNow interrupts any poll in progress and drops the ones still to come. Clearing the
     * fields lets createNewTimer build a fresh executor, and a second call does nothing.
     */
    private void shutDownTimer() {
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdownNow();
            scheduledExecutorService = null;
            task = null;
        }
    }


    /**
     * Does nothing while an executor is live, so repeated calls from onResume and from each
     * response never stack schedules. A fixed rate runs polls at 2, 7, 12 … seconds.
     */
    private void createNewTimer() {
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
            task = new Runnable() {
                @Override
                public void run() {

                    sendPrepaidResultRequest(charge_code);

                }
            };

            scheduledExecutorService.scheduleAtFixedRate(task, 2, 5, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onResume() {
        Log.d("ixtezo", "TradeActivity : onResume");
        // Polling happens only while the screen is in the foreground; onPause stops it again.
        createNewTimer();
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("ixtezo", "TradeActivity : onPause");
        shutDownTimer();
        super.onPause();

    }

}
