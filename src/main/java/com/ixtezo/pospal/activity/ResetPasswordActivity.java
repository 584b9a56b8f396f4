/*
 * Changes the logged-in user's password. The confirm button checks the current, new and
 * confirmation fields in that order. It stops at the first empty one and shows a prompt in that
 * field's hint, not a toast. It then requires the new password and the confirmation to match
 * exactly. Only then does it call AppAction.reset with the login name and the old and new
 * passwords. Success goes back through CommonDialogs.onBackPressed and shows a success toast;
 * failure shows the returned message.
 */
package com.ixtezo.pospal.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.view.CommonDialogs;

public class ResetPasswordActivity extends BaseActivity {

	private AppAction appAction;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
		setSupportActionBar(toolbar);
		
		appAction = new AppActionImpl(this);
		
		final TextView current_password_edit = (TextView) findViewById(R.id.current_password_edit);
		final TextView new_password_edit = (TextView) findViewById(R.id.new_password_edit);
		final TextView confirm_password_edit = (TextView) findViewById(R.id.confirm_password_edit);
		Button confirm_password_btn = (Button)findViewById(R.id.confirm_password_btn);
		
		confirm_password_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fields are not trimmed, so spaces count as characters. "abc " and "abc" are
				// treated as different passwords.
				String oldPassword = current_password_edit.getText().toString();
				if(TextUtils.isEmpty(oldPassword)){
					// A hint shows only while the field is empty, which is the case here, so the
					// prompt appears in place of the missing text.
					current_password_edit.setHint(ResetPasswordActivity.this.getApplicationContext().getText(R.string.please_enter_old_password));
					return;
				}
				String newPassword = new_password_edit.getText().toString();
				if(TextUtils.isEmpty(newPassword)){
					new_password_edit.setHint(ResetPasswordActivity.this.getApplicationContext().getText(R.string.please_enter_new_password));
					return;
				}
				String confirmPassword = confirm_password_edit.getText().toString();
				if(TextUtils.isEmpty(confirmPassword)){
					confirm_password_edit.setHint(ResetPasswordActivity.this.getApplicationContext().getText(R.string.please_enter_confirm_password));
					return;
				}
				// The comparison is exact and case-sensitive, so "Pass1" and "pass1" are rejected
				// as different.
				if(!newPassword.equals(confirmPassword)){
					Toast.makeText(
							ResetPasswordActivity.this, 
							ResetPasswordActivity.this.getApplicationContext().getText(R.string.password_is_different), 
							Toast.LENGTH_LONG).show();
					return;
				}
				// The login name comes from the user logged in at the time of the click, and only
				// the new password is sent, not the confirmation.
				appAction.reset(
					getLoginUser().getLoginName(), 
					oldPassword, 
					newPassword, 
					new ActionCallbackListener<Void>() {

						@Override
						public void onSuccess(Void data) {
							// Leaves the screen first, then shows the success toast, which is
							// created with this activity's context.
							CommonDialogs.onBackPressed(ResetPasswordActivity.this);
							Toast.makeText(
								ResetPasswordActivity.this, 
								ResetPasswordActivity.this.getApplicationContext().getText(R.string.modify_password_success), 
								Toast.LENGTH_LONG).show();
						}

						@Override
						public void onFailure(String errorEvent, String message) {
							Toast.makeText(ResetPasswordActivity.this, message, Toast.LENGTH_LONG).show();
						}
					
				});
			}
		});
		
	}

	@Override
	public void restoreActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setTitle(getText(R.string.modify_password));
		toolbarTitle.setText(getText(R.string.modify_password));

	}
}
