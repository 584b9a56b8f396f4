/*
 * Shows one payment record, passed in the intent as the serializable "charge", and lets the
 * operator cancel or refund it and print receipts for it. initView fills the views from that
 * ChargeInfo and calls parseState to pick the status icon and which buttons show. For a partial
 * refund it also asks the server for the amount already refunded. The refund button leads either
 * to a cancel-request dialog and sendCancelTradeRequest, or to a credential dialog followed by
 * sendGetAccountRequest and then sendRefundRequest; a successful result ends in showAlert, which
 * finishes with RESULT_OK. Receipts print through the GpService bound in onCreate and unbound in
 * onDestroy, or, on Liandi terminals, through a device service bound in onResume and released in
 * onPause.
 */
package com.ixtezo.pospal.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gprinter.aidl.GpService;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.util.DateUtils;
import com.ixtezo.pospal.util.LiandiPrintReceipt;
import com.ixtezo.pospal.util.PrintReceipt;
import com.ixtezo.pospal.util.StringUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TradeDetailActivity extends BaseActivity implements OnClickListener {
	public static final int REFUND_DATA = 4000;
	public static final int GET_ACCOUNT = 4001;
	public static final int CANCELTRADE_DATA = 4002;
	public static final String CANCEL_ORDER = "CO";
	public static final String APPLY_CANCEL_ORDER = "ACO";
	/**
	 * Factor between the amounts stored on ChargeInfo in minor units and two-decimal amounts, for
	 * example 1234 and 12.34.
	 */
	private static final BigDecimal UNIT = new BigDecimal(100);
	private TextView tradedetail_order_id, tradedetail_trade_id, tradedetail_order_id_old, tradedetail_order_date;
	private TextView tradedetail_money, tradedetail_money_detail, tradedetail_trade_status;
	private ImageView pay_status_image;
	private TextView tradedetail_bank_type, tradedetail_busi_id, tradedetail_busi_name;
	private Button tradedetail_refund_btn, detail_print_receipt;
	private TextView tradedetail_memo;
	private LinearLayout tradedetail_money_layout, tradedetail_money_detail_layout;
	private LinearLayout tradedetail_refund_layout, tradedetail_order_id_old_layout, tradedetail_trade_id_layout;
	private TextView tradedetail_refund_money;
	private TextView tradedetail_receive_name, tradedetail_comple_date;
	private TextView tradedetail_account_name;
	/**
	 * The record being shown; set once in initView, then updated in place by the partial-refund
	 * query, the print button and the success callbacks.
	 */
	private ChargeInfo charge;
	/**
	 * Starts as the display text built in initView, with an optional currency prefix. Later it is
	 * replaced by the refund dialog's amount text, and that value is what goes into the refund
	 * request.
	 */
	private String refundAmt;
	private String defaultCurrency;
	private EditText dName, dPass;
	/**
	 * Holds whichever dialog was opened last; each show method overwrites it, so its button
	 * listeners dismiss the dialog that is currently open.
	 */
	private Dialog dialog;
	private AppAction appAction;
	/**
	 * Chosen in onClick before any dialog opens and read later by the cancel callback to pick its
	 * success message.
	 */
	private boolean isRefundAtScene = false;

	/**
	 * Only non-null between onServiceConnected and onServiceDisconnected, so a print started
	 * before the connection arrives gets null.
	 */
	protected GpService mGpService = null;
	protected PrinterServiceConnection conn = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.transaction_details);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		appAction = new AppActionImpl(this);
		initView();
		// Binding starts here, so the printer service is usually connected by the time the user
		// taps print.
		connection();	//蓝牙打印需要连接打印机
	}

	protected void connection() {
		conn = new PrinterServiceConnection();
		Intent intent = new Intent();
		// Action and package must both match, so only a print service declared in this app's own
		// package can be bound.
		intent.setAction("com.gprinter.aidl.GpPrintService");
		intent.setPackage(getPackageName());
		// Keeps the result of bindService so that onDestroy unbinds only a binding that was
		// actually requested.
		flag = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(getText(R.string.transaction_detail));
		toolbarTitle.setText(getText(R.string.transaction_detail));
	}

	private void initView() {
		Intent intent = getIntent();
		// Every later step dereferences charge, so the activity needs this extra to start.
		charge = (ChargeInfo) intent.getSerializableExtra("charge");
		intent.getBooleanExtra("refund", false);

		tradedetail_order_id = (TextView) findViewById(R.id.tradedetail_order_id);
		tradedetail_trade_id = (TextView) findViewById(R.id.tradedetail_trade_id);
		tradedetail_order_id_old = (TextView) findViewById(R.id.tradedetail_order_id_old);
		tradedetail_order_date = (TextView) findViewById(R.id.tradedetail_order_date);
		tradedetail_money = (TextView) findViewById(R.id.tradedetail_money);
		tradedetail_money_detail = (TextView) findViewById(R.id.tradedetail_money_detail);
		tradedetail_trade_status = (TextView) findViewById(R.id.tradedetail_trade_status);
		pay_status_image = (ImageView) findViewById(R.id.pay_status_image);
		tradedetail_bank_type = (TextView) findViewById(R.id.tradedetail_bank_type);
		tradedetail_busi_id = (TextView) findViewById(R.id.tradedetail_busi_id);
		tradedetail_busi_name = (TextView) findViewById(R.id.tradedetail_busi_name);
		tradedetail_refund_btn = (Button) findViewById(R.id.tradedetail_refund_btn);
		tradedetail_memo = (TextView) findViewById(R.id.tradedetail_memo);
		detail_print_receipt = (Button) findViewById(R.id.detail_print_receipt);

		tradedetail_money_layout = (LinearLayout) findViewById(R.id.tradedetail_money_layout);
		tradedetail_money_detail_layout = (LinearLayout) findViewById(R.id.tradedetail_money_detail_layout);
		tradedetail_refund_layout = (LinearLayout) findViewById(R.id.tradedetail_refund_layout);
		tradedetail_order_id_old_layout = (LinearLayout) findViewById(R.id.tradedetail_order_id_old_layout);
		tradedetail_trade_id_layout = (LinearLayout) findViewById(R.id.tradedetail_trade_id_layout);

		tradedetail_refund_money = (TextView) findViewById(R.id.tradedetail_refund_money);

		// getChangeDownCode is shown as the order number and is also the order key for the refund
		// query and the refund request.
		tradedetail_order_id.setText(charge.getChangeDownCode());
		tradedetail_trade_id.setText(charge.getTrade_no());
		tradedetail_order_date.setText(charge.getBEGIN_TIME_STR());
		// The amount is formatted from total_fee in minor units. The same text fills both amount
		// views and, when a refund applies, the refund amount view.
		refundAmt = SysHelp.strToAMT(charge.getTotal_fee());
		defaultCurrency = getLoginUser().getDefaultCurrency();
		if (StringUtils.isNotBlank(defaultCurrency)) {
			// Two spaces separate the currency from the amount, so "X" and 12.34 show as "X
			// 12.34".
			refundAmt = defaultCurrency + "  " + refundAmt;
		}
		tradedetail_money.setText(refundAmt);
		tradedetail_money_detail.setText(refundAmt);

		// Sets the status icon and the visibility of the refund and print buttons. Its returned
		// text is not used here, because the next line sets the status text from SysHelp instead.
		parseState(charge.getSTATE());
		tradedetail_trade_status.setText(SysHelp.getPayStatus(getApplicationContext(), charge.getSTATE()));
		tradedetail_bank_type.setText(SysHelp.toChannelNameByType(context, charge.getPAYMENT_TERM()));

		tradedetail_busi_id.setText(getLoginUser().getCode());
		tradedetail_busi_name.setText(getLoginUser().getBusiName());
		// Sets the trade id again or hides its whole row, so a blank trade number never leaves an
		// empty labelled row.
		if (StringUtils.isNotBlank(charge.getTrade_no())) {
			tradedetail_trade_id.setText(charge.getTrade_no());
		} else {
			tradedetail_trade_id_layout.setVisibility(View.GONE);
		}
		switchByPaymentTerm(charge.getPAYMENT_TERM());

		tradedetail_memo.setText(charge.getMerchantPara());
		tradedetail_refund_btn.setOnClickListener(this);
		// State codes above 9 are shown as refund records: the refund amount row replaces both
		// normal amount rows. A non-numeric state makes parseInt throw here.
		if (Integer.parseInt(charge.getSTATE()) > 9) {
			tradedetail_refund_layout.setVisibility(View.VISIBLE);
			tradedetail_money_layout.setVisibility(View.GONE);
			tradedetail_money_detail_layout.setVisibility(View.GONE);
			tradedetail_refund_money.setText(refundAmt);
			if (StringUtils.isNotBlank(charge.getChargeOldCode())) {
				tradedetail_order_id_old_layout.setVisibility(View.VISIBLE);
				tradedetail_order_id_old.setText(charge.getChargeOldCode());
			}
		}
		if (String.valueOf(CommonConstant.REFUNDED).equals(charge.getSTATE())) {
			tradedetail_refund_layout.setVisibility(View.VISIBLE);
			tradedetail_refund_money.setText(refundAmt);
		}

		// For a partial refund the list shows only the total, so the amount already refunded is
		// fetched from the server.
		if (String.valueOf(CommonConstant.PART_REFUND).equals(charge.getSTATE())) {
			tradedetail_refund_layout.setVisibility(View.VISIBLE);

			try {
				// BEGIN_TIME must have the form yyyy-MM-dd HH:mm:ss. If it cannot be parsed, no
				// query is sent and the refund row keeps the full amount.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date beginTime = sdf.parse(charge.getBEGIN_TIME());
				String beginDate = DateFormat.format("yyyy-MM-dd", beginTime).toString();
				String endDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
				// Queries records in state REFUNDED_SUCCESS for this order code, from the order's
				// day up to today.
				appAction.sendQueryTradesRequest(getLoginUser(), beginDate, endDate, Integer.valueOf(CommonConstant.REFUNDED_SUCCESS), null, null,
						charge.getChangeDownCode(), new ActionCallbackListener<List<StatisticalChargeInfo>>() {

							@Override
							public void onSuccess(List<StatisticalChargeInfo> data) {
								// Sums the amount of every matching record and stores the sum as
								// refunded_fee. For example, amounts "300" and "200" give "500".
								// showVerifyDialog subtracts this from total_fee, so until this
								// reply arrives the dialog offers the full amount. An empty list
								// leaves the view unchanged.
								if (data.size() > 0) {
									BigDecimal totalRefunded = new BigDecimal(0);
									for (StatisticalChargeInfo c : data) {
										if (StringUtils.isNotBlank(c.getAmount())) {
											totalRefunded = totalRefunded.add(new BigDecimal(c.getAmount()));
										}
									}
									charge.setRefunded_fee(totalRefunded.toPlainString());
									if (StringUtils.isNotBlank(defaultCurrency)) {
										tradedetail_refund_money.setText(defaultCurrency + "  "
												+ SysHelp.strToAMT(charge.getRefunded_fee()));
									} else {
										tradedetail_refund_money.setText(SysHelp.strToAMT(charge.getRefunded_fee()));
									}
								}
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								// A failed query only shows the message; the refund row keeps the
								// amount set earlier in initView.
								Toast.makeText(TradeDetailActivity.this, message, Toast.LENGTH_LONG).show();
							}

						});
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		// Runs after parseState, so this check decides the print button's final visibility and
		// overrides what parseState chose.
		if (CommonConstant.BLUETOOTH_PRINT_OPEN.equals(getLoginUser().getBluetooth()) || CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()) {
			detail_print_receipt.setVisibility(View.VISIBLE);
		} else {
			detail_print_receipt.setVisibility(View.GONE);
		}

		detail_print_receipt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fills in the merchant code, device IMEI and operator name from the login user,
				// so the receipt carries the current operator.
				charge.setBUSI_ID(getLoginUser().getCode());
				charge.setOP_IMEI(getLoginUser().getImei());
				charge.setOP_ID(getLoginUser().getOpName());
				charge.setOP_NAME(getLoginUser().getOpName());
				/* 联迪设备，支持打印签名存根和商户联 */
				if(CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()){
					LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(TradeDetailActivity.this, charge
						,getResources().getText(R.string.client_stub).toString());
					printReceipt.startPrint();
					
					TimerTask task = new TimerTask() {  
					    public void run() {  
							LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(TradeDetailActivity.this, charge
									, getResources().getText(R.string.merchant_stub).toString());
							printReceipt.startPrint();  
					    }  
					};
					
					Timer timer = new Timer();	
					timer.schedule(task, 5000);//5秒后自动打印商户联
				}else{
					// Other devices print one receipt through the bound GpService, which is still
					// null if onServiceConnected has not run yet.
					PrintReceipt printReceipt = new PrintReceipt(TradeDetailActivity.this, mGpService);
					printReceipt.sendReceipt(charge);
				}
			}
		});
	}

	
	@Override
    protected void onDestroy() {
        super.onDestroy();
       
        // flag is set once bindService succeeds, so a binding still waiting for its connection is
        // released too.
        if (flag) {
            unbindService(conn); // bindService 和 unbindService地方要成对出现，不然抛异常。
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		
		/* 联迪设备 */ 
		if(CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()){
			unbindDeviceService();//停止联迪打印服务并解绑
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		/* 联迪设备 */ 
		if(CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()){
			bindDeviceService();//启动联迪打印服务
		}
	}
	
	/**
	 * Stores the binder as a GpService proxy when the connection arrives and clears it when the
	 * service disconnects. onServiceConnected also sets flag so that onDestroy unbinds.
	 */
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
	
	
    /**
     * True once bindService has returned true or the service has connected. onDestroy unbinds only
     * when it is set.
     */
    private boolean flag;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tradedetail_refund_btn:
			// A refund-at-scene value of 0 means this operator can only send a cancellation
			// request. Any other value allows a direct refund after a credential check, limited by
			// the refund period.
			if (getLoginUser().getRefundAtScene() == 0) {
				isRefundAtScene = false;
				showCanclDialog(getText(R.string.cancellation_tips).toString(), "1");
			} else {
				try {
					Integer refundPeroid = getLoginUser().getRefundPeroid();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date beginTime = sdf.parse(charge.getBEGIN_TIME());
					// 比较当前时间和订单时间，如果大于可退款时间则返回错误信息
					if (refundPeroid != null) {
						// The distance between the order time and now is cut to an int before the
						// comparison. For example, 2.9 against a period of 3 is allowed, while 3.0
						// is refused and hides the refund button.
						Double diff = DateUtils.getDistanceOfTwoDateTime(beginTime, new Date());
						if (diff.intValue() >= refundPeroid) {
							tradedetail_refund_btn.setVisibility(View.GONE);
							Toast.makeText(this, getText(R.string.cancellation_and_refund_failure).toString() + ":"
									+ getText(R.string.exceed_refund_period).toString(), Toast.LENGTH_LONG).show();
						} else { // 未超可退款时间段则验证并撤销退款
							isRefundAtScene = true;
							showVerifyDialog(getText(R.string.cancellation_and_refund).toString(),
									tradedetail_money.getText().toString());
						}
					} else {
						isRefundAtScene = true;
						showVerifyDialog(getText(R.string.cancellation_and_refund).toString(),
								tradedetail_money.getText().toString());
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, getText(R.string.begin_time_is_error), Toast.LENGTH_LONG).show();
				}
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Called once from initView with the payment term; its body is empty, so the call changes
	 * nothing.
	 */
	private void switchByPaymentTerm(String payment_term) {
	}

	/**
	 * Confirmation dialog for operators who cannot refund directly: yes sends an apply-cancel
	 * request for the charge code, and no only closes the dialog.
	 */
	private void showCanclDialog(String msg, final String opType) {
		dialog = new Dialog(this, R.style.dialog_exit_style);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_prompt, null);
		TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_prompt_content);
		Button noBtn = (Button) dialogView.findViewById(R.id.dialog_prompt_back);
		Button yesBtn = (Button) dialogView.findViewById(R.id.dialog_prompt_exit);

		contentView.setText(msg);

		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				sendCancelTradeRequest(charge.getChargeCode(), charge.getBUSI_ID(), APPLY_CANCEL_ORDER);
			}

		});

		dialog.setContentView(dialogView);
		
		// The dialog cannot be cancelled, so it closes only through its two buttons.
		dialog.setCancelable(false);
		
		dialog.show();

		WindowManager m = this.getWindowManager();
		Display dis = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		Point p1 = new Point();
		p1 = SysHelp.getDisplaySize(dis);
		// Sized after show, from the display size: 30% of the height and 80% of the width. On a
		// 1080x1920 screen that is 864 by 576, centred.
		p.height = (int) (p1.y * 0.3);
		p.width = (int) (p1.x * 0.8);
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
	}

	/**
	 * Credential dialog for a direct refund. It shows the remaining refundable amount, checks the
	 * amount and that both fields are filled, then hands the typed account to
	 * sendGetAccountRequest.
	 */
	private void showVerifyDialog(String msg, final String money) {
		dialog = new Dialog(this, R.style.dialog_exit_style);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.refund_dialog, null);
		TextView titleView = (TextView) dialogView.findViewById(R.id.dialog_tradedetail_title);
		final TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_tradedetail_content);
		dName = (EditText) dialogView.findViewById(R.id.dialog_tradedetail_name);
		dPass = (EditText) dialogView.findViewById(R.id.dialog_tradedetail_pass);
		Button noBtn = (Button) dialogView.findViewById(R.id.activity_exit_back);
		Button yesBtn = (Button) dialogView.findViewById(R.id.dialog_tradedetail_button);
		titleView.setText(getLoginUser().getBusiName());
		// Remaining amount equals total_fee minus refunded_fee, in minor units. For example, 1000
		// minus 300 shows as the amount for 700.
		BigDecimal refund = new BigDecimal(charge.getTotal_fee());
		if(StringUtils.isNotBlank(charge.getRefunded_fee())){
			refund = new BigDecimal(charge.getTotal_fee()).subtract(new BigDecimal(charge.getRefunded_fee()));;
		}
		contentView.setText(SysHelp.strToAMT(refund.toPlainString()));
		dName.requestFocus();

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date tradeDate = sdf.parse(charge.getBEGIN_TIME());
			c.setTime(tradeDate);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		noBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String name = dName.getText().toString();
				String pass = dPass.getText().toString();
				// The amount text is read again from the dialog at click time and saved in
				// refundAmt for the refund request that follows account verification.
				refundAmt = contentView.getText().toString();
				//验证金额合法性
				try {
					BigDecimal refund = new BigDecimal(refundAmt);
					// The total is turned into a two-decimal amount, rounding half up: 1234
					// becomes 12.34. A refund of zero or one above the total, such as 12.35, shows
					// the amount error. Text that is not a number throws and shows the
					// invalid-amount message.
					BigDecimal total = new BigDecimal(charge.getTotal_fee()).divide(UNIT, 2, BigDecimal.ROUND_HALF_UP);;
					if(refund.compareTo(new BigDecimal(0))==0 || total.compareTo(refund)<0){
						Toast.makeText(TradeDetailActivity.this, getResources().getText(R.string.refund_amount_error), Toast.LENGTH_LONG).show();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(TradeDetailActivity.this, getResources().getText(R.string.refund_amount_invalid), Toast.LENGTH_LONG).show();
					return;
				}
				
				// An empty name or password keeps the dialog open with a prompt, and nothing is
				// sent.
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)) {
					Toast.makeText(TradeDetailActivity.this, getResources().getText(R.string.authorization_account_tips),
							Toast.LENGTH_LONG).show();
				} else {
					dialog.dismiss();
					// Credentials are sent as a form string, each typed value encoded.
					StringBuffer sb = new StringBuffer();
					sb.append("username=").append(Uri.encode(name));
					sb.append("&password=").append(Uri.encode(pass));
					// The merchant code comes from the login user and is appended without
					// encoding.
					sb.append("&busiCode=").append(getLoginUser().getCode());
					Log.d("ixtezo", "get account for refunding:username=" + name);
					// The typed name is passed on as the operator id for the refund request.
					sendGetAccountRequest(sb.toString(), name);
				}
			}
		});

		dialog.setContentView(dialogView);

		dialog.show();
		// Made non-cancellable after show; only the two buttons close it. The width is set to 80%
		// of the screen and the height follows the layout.
		dialog.setCancelable(false);
		
		Display dis = this.getWindowManager().getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		Point p1 = new Point();
		p1 = SysHelp.getDisplaySize(dis);
		p.width = (int) (p1.x * 0.8);
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (toolbar != null) {
			// The menu is inflated and the title set only when a toolbar exists; otherwise the
			// default menu handling is used.
			getMenuInflater().inflate(R.menu.code_pay, menu);
			restoreActionBar();
			return true;
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_return) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps a state code to an icon and decides whether the refund and print buttons show. Any code
	 * that is not listed hides both buttons and leaves the icon unchanged. Apply-refund keeps the
	 * icon but hides both buttons.
	 */
	private String parseState(String state) {
		String str = "";
		if (String.valueOf(CommonConstant.WAIT_PAY).equals(state)) {
			str = getText(R.string.pending).toString();
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_waiting, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_waiting));
			}
		} else if (String.valueOf(CommonConstant.PAIED).equals(state)) {
			str = getText(R.string.paid).toString();
			tradedetail_refund_btn.setVisibility(View.VISIBLE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok));
			}
		} else if (String.valueOf(CommonConstant.CANCELED).equals(state)) {
			str = getText(R.string.cancellation).toString();
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund));
			}
		} else if (String.valueOf(CommonConstant.APPLY_REFUND).equals(state)) {
			str = getText(R.string.apply_for_refund).toString();
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);
		} else if (String.valueOf(CommonConstant.PART_REFUND).equals(state)) {
			str = getText(R.string.partial_refund).toString();
			// Partial refunds keep the refund button, so the rest of the amount can still be
			// refunded.
			tradedetail_refund_btn.setVisibility(View.VISIBLE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_ok));
			}
		} else if (String.valueOf(CommonConstant.REFUNDED).equals(state)) {
			str = getText(R.string.refunded).toString();
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.VISIBLE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund));
			}
		} else if (String.valueOf(CommonConstant.REFUNDED_SUCCESS).equals(state)) {
			str = getText(R.string.refund_success).toString();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund, context.getTheme()));
			} else {
				pay_status_image.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_refund));
			}
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.VISIBLE);
		} else {
			tradedetail_refund_btn.setVisibility(View.GONE);
			detail_print_receipt.setVisibility(View.GONE);
		}
		return str;
	}

	/**
	 * The server is asked to check the typed account first; the refund request is sent only from
	 * its success callback, with refundAmt as set by the dialog.
	 */
	private void sendGetAccountRequest(String param, final String name) {
		final String operator_id = name;
		appAction.sendGetAccountRequest(getLoginUser(), param, new ActionCallbackListener<String>() {

			@Override
			public void onSuccess(String data) {
				try {
					Calendar c = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					sendRefundRequest(operator_id, charge.getChangeDownCode(), refundAmt, charge.getBUSI_ID(),
							charge.getPAYMENT_TERM(), charge.getFEE_TYPE());
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(String errorEvent, String message) {
				Toast.makeText(TradeDetailActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	private void sendRefundRequest(String operator_id, String out_trade_no, String amt, String busiId, String payment, String feeType) {
		
		// Converts the dialog amount to minor units: "12.34" times 100 is 1234. intValue drops any
		// fraction beyond two decimals.
		final String amount = String.valueOf(new BigDecimal(amt).multiply(UNIT).intValue());

		appAction.sendRefundRequest(getLoginUser(), operator_id, out_trade_no, amount, payment, feeType,
				new ActionCallbackListener<String>() {
					@Override
					public void onSuccess(String data) {
						// When receipt printing is enabled, the charge is marked REFUND and
						// total_fee is set to the refunded amount before the print button is
						// clicked in code, so the receipt shows the refund rather than the sale.
						if(CommonConstant.BLUETOOTH_PRINT_OPEN.equals(getLoginUser().getBluetooth()) || CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()){
							charge.setSTATE(String.valueOf(CommonConstant.REFUND));
							charge.setTotal_fee(amount);
							detail_print_receipt.performClick();
						}
						// The success alert is created after the print is started; its OK button
						// finishes the activity with RESULT_OK.
						showAlert(getResources().getText(R.string.cancellation_and_refund_success).toString(), true);
					}

					@Override
					public void onFailure(String errorEvent, String message) {
						showAlert(getResources().getText(R.string.cancellation_and_refund_failure).toString() + ":" + message,
								false);
					}

				});
	}

	private void sendCancelTradeRequest(String out_trade_no, String busiCode, String opType) {
		appAction.sendCancelTradeRequest(getLoginUser(), out_trade_no, opType, new ActionCallbackListener<String>() {

			@Override
			public void onSuccess(String data) {
				// Same print-before-alert order as the refund path, but total_fee is left as it
				// is, so the receipt shows the original amount.
				if(CommonConstant.BLUETOOTH_PRINT_OPEN.equals(getLoginUser().getBluetooth()) || CommonConstant.TE_TYPE_LIANDI == getLoginUser().getTeType()){
					charge.setSTATE(String.valueOf(CommonConstant.REFUND));
					detail_print_receipt.performClick();
				}
				// isRefundAtScene, set in onClick, chooses between the refund-success text and the
				// cancellation-request text.
				showAlert(isRefundAtScene?getResources().getText(R.string.cancellation_and_refund_success).toString():
						getResources().getText(R.string.apply_for_cancellation_success).toString(), true);
			}

			@Override
			public void onFailure(String errorEvent, String message) {
				showAlert(getResources().getText(R.string.cancellation_and_refund_failure).toString() + ":" + message, false);
			}
		});
	}

	/**
	 * Result dialog: isEnd selects the success or failure icon. OK always dismisses the dialog,
	 * and only on success does it set RESULT_OK and finish the activity.
	 */
	private void showAlert(String msg, final boolean isEnd) {
		dialog = new Dialog(this, R.style.dialog_exit_style);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_confirm, null);
		TextView contentView = (TextView) dialogView.findViewById(R.id.dialog_confirm_trade_content);
		ImageView imageView = (ImageView) dialogView.findViewById(R.id.dialog_confirm_image);
		Button close = (Button) dialogView.findViewById(R.id.activity_exit_back);
		// The close button is hidden, so OK is the only way out; its listener below stays attached
		// but cannot be reached.
		close.setVisibility(View.GONE);
		Button okBtn = (Button) dialogView.findViewById(R.id.dialog_confirm_apply);
		if(isEnd){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_success, context.getTheme()));
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_success));
			}
		}else{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_failed, context.getTheme()));
			} else {
				imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pay_failed));
			}
		}
		
		contentView.setText(msg);

		okBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isEnd) {
					setResult(RESULT_OK);
					finish();
				}
			}
		});

		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.show();
		
		WindowManager m = this.getWindowManager();
		Display dis = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		Point p1 = new Point();
		p1 = SysHelp.getDisplaySize(dis);
		// Same 80% by 30% centred size as the confirmation dialog, applied after show.
		p.height = (int) (p1.y * 0.3);
		p.width = (int) (p1.x * 0.8);
		p.gravity = Gravity.CENTER;
		dialog.getWindow().setAttributes(p);
	}

}
