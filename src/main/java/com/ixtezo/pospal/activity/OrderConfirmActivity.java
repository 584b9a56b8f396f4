/*
 * Shows a verification order that arrives in the verifyOrder extra and lets the operator confirm
 * or cancel it. Confirming sends the verifyCode and deviceCode extras, together with the login
 * user, to AppAction.sendVerfiyRequest. Success opens VerifyResultActivity with the returned order
 * and closes this screen. Failure shows the returned message and keeps the screen open, so the
 * operator can try again. Cancel just closes the screen.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.model.VerifyOrder;

public class OrderConfirmActivity extends BaseActivity {

	private TextView order_name_text;
	
	private TextView order_amount_text;
	
	private TextView order_count_text;
	
	private TextView order_desc_text;
	
	private ImageView order_confirm;
	
	private ImageView order_cancel;
	
	private AppAction appAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_confirm);
		
		toolbar = (Toolbar)findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		
		initView();
		// appAction is created after initView. This works because it is first read inside the
		// confirm click handler, which can only run after onCreate returns.
		appAction = new AppActionImpl(this);
	}

	public void initView(){
		Intent intent = getIntent();
		// The caller must put a VerifyOrder under verifyOrder, because its fields are read right
		// away. The three values are final so the click handlers below can capture them.
		final VerifyOrder order = (VerifyOrder)intent.getSerializableExtra("verifyOrder");
		final String verifyCode = intent.getStringExtra("verifyCode");
		final String deviceCode = intent.getStringExtra("deviceCode");
		
		order_name_text = (TextView)findViewById(R.id.order_name_text);
		order_amount_text = (TextView)findViewById(R.id.order_amount_text);
		order_count_text = (TextView)findViewById(R.id.order_count_text);
		order_desc_text = (TextView)findViewById(R.id.order_desc_text);
		order_confirm = (ImageView)findViewById(R.id.order_confirm);
		order_cancel = (ImageView)findViewById(R.id.order_cancel);
		
		order_name_text.setText(order.getGoodsName());
		order_amount_text.setText(order.getAmount());
		order_count_text.setText(order.getGoodsCount());
		order_desc_text.setText(order.getRemarks());
		
		order_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Uses the login user at the time of the click, not at screen creation.
				appAction.sendVerfiyRequest(getLoginUser(), verifyCode, deviceCode, "0",
						new ActionCallbackListener<VerifyOrder>() {
							@Override
							public void onSuccess(VerifyOrder data) {
								Intent intent = new Intent(OrderConfirmActivity.this, VerifyResultActivity.class);
								intent.putExtra("data", data);
								startActivity(intent);
								// Finishing here means back from the result screen goes to
								// whatever opened this one, not back to this confirmation.
								OrderConfirmActivity.this.finish();
							}

							@Override
							public void onFailure(String errorEvent, String message) {
								Toast.makeText(OrderConfirmActivity.this, message, Toast.LENGTH_LONG).show();
							}

						});
			}
		});
		
		order_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderConfirmActivity.this.finish();
			}
		});
	}
	
	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(getText(R.string.title_activity_info));
		toolbarTitle.setText(getText(R.string.title_activity_info));
	}
}
