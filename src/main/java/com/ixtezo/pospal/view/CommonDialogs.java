/*
 * Drives the logout flow with two confirmation dialogs that share one layout and are both sized
 * from the screen. onBackPressed asks the user to confirm, then sendLogoutRequest sends a server
 * logout using the logged-in user's id and login name. On success the stored user and pay channels
 * are cleared and LoginActivity is opened. On failure showLogoutDialog appears and offers the same
 * local clearing without the server.
 */
package com.ixtezo.pospal.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ixtezo.pospal.KApplication;
import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.LoginActivity;
import com.ixtezo.pospal.common.SysHelp;

public class CommonDialogs {

    /**
     * Confirmation shown before a server logout; tapping exit is the only path that reaches
     * sendLogoutRequest.
     */
    public static void onBackPressed(final Activity activity) {

        final Dialog dialog = new Dialog(activity, R.style.dialog_exit_style);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exist,
                null);
        TextView title = (TextView) view.findViewById(R.id.activity_exit_title);
        TextView content_tips = (TextView) view
                .findViewById(R.id.activity_exit_content);
        Button back = (Button) view.findViewById(R.id.activity_exit_back);
        Button exit = (Button) view.findViewById(R.id.activity_exit_exit);

        title.setText(activity.getText(R.string.log_out));
        content_tips.setText(activity.getText(R.string.log_out_tips));

        //取消
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //退出
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before the request starts, because a failed request opens a second
                // dialog from the callback and this one should not stay beneath it.
                dialog.dismiss();
                sendLogoutRequest(activity);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        // With cancelable off, neither the back key nor an outside touch closes the dialog; only
        // the two buttons do.
        dialog.setCancelable(false);
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        Point point = new Point();
        // The Point created above is discarded and replaced by the one SysHelp returns.
        point = SysHelp.getDisplaySize(display);
        // Size is a share of the screen, for example 1080x1920 gives 864 wide by 576 tall,
        // centred.
        lp.height = (int) (point.y * 0.3);
        lp.width = (int) (point.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }


    /*******
     * 
     * 本地登出框
     * 
     */
    public static void showLogoutDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity, R.style.dialog_exit_style);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_exist,
                null);
        TextView title = (TextView) view.findViewById(R.id.activity_exit_title);
        TextView content_tips = (TextView) view
                .findViewById(R.id.activity_exit_content);
        Button back = (Button) view.findViewById(R.id.activity_exit_back);
        Button exit = (Button) view.findViewById(R.id.activity_exit_exit);

        title.setText(activity.getText(R.string.log_out));
        content_tips.setText(activity.getText(R.string.log_out_failure_tips));

        //取消
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //强迫退出

        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Clears the same local records as the success path in sendLogoutRequest, without
                // telling the server.
                KApplication.getInstance().getDbHelper().clearUser();
                KApplication.getInstance().getDbHelper().clearPayChannel();
                Intent intent = new Intent(activity, LoginActivity.class);
                // The current activity is not finished; LoginActivity is started on top of it.
                activity.startActivity(intent);
            }
        });
        dialog.setContentView(view);
        dialog.show();
        dialog.setCancelable(false);
        WindowManager manager = activity.getWindowManager();
        Display display = manager.getDefaultDisplay();
        android.view.WindowManager.LayoutParams lp = dialog.getWindow()
                .getAttributes();
        Point point = new Point();
        point = SysHelp.getDisplaySize(display);
        // Slightly shorter than the first dialog, so 1920 pixels tall gives 480.
        lp.height = (int) (point.y * 0.25);
        lp.width = (int) (point.x * 0.8);
        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Expects a logged-in user, since getLoginUser() is read twice for the id and login name.
     */
    static void sendLogoutRequest(final Activity activity) {

        AppAction appAction = new AppActionImpl(activity);
        appAction.logout(
                String.valueOf(KApplication.getInstance().getLoginUser().getUserId()),
                KApplication.getInstance().getLoginUser().getLoginName(), new ActionCallbackListener<Void>() {
                    @Override
                    public void onSuccess(Void data) {
                        // The server accepted the logout, so local user and pay-channel data are
                        // removed before returning to login.
                        KApplication.getInstance().getDbHelper().clearUser();
                        KApplication.getInstance().getDbHelper().clearPayChannel();
                        Intent intent = new Intent();
                        intent.setClass(activity, LoginActivity.class);
                        activity.startActivity(intent);
                    }
                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // Any failure falls back to the local logout dialog; errorEvent and
                        // message are not shown to the user.
                        showLogoutDialog(activity);
                    }
                });

    }

}
