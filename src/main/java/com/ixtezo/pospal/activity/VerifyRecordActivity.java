/*
 * onCreate builds the pager over the window's decor view with a VerifyListAdapter, then calls
 * initData to load the first page. The pager calls back sendRequest for each page, which queries
 * appAction with the logged-in user. It calls openItem when a row is tapped, which starts
 * VerifyDetailActivity with that record. The detail screen's result code is passed back to the
 * pager.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.adapter.VerifyListAdapter;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.VerifyOrder;
import com.ixtezo.pospal.view.RecordListPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists verification records between two dates, optionally filtered by verification number, in
 * pages of pageSize. A footer row shows the load state and, after a failure, retries the page.
 * The list, its paging and the date pickers are the RecordListPager shared with the trade list.
 */
public class VerifyRecordActivity extends BaseActivity {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static int defaultLogoNum = 6;

    private static final int OPEN_TRADE_ACTIVITY = 1;


    public static final int QUERY_TRADES_SMS_DATA = 3000;
    public static final int QUERY_TRADES_SMS_DATA_BY_TYPE = 3001;
    private Handler mHandler;
    private RecordListPager<VerifyOrder> pager;
    private int padding;
    private int radioType = 1;
    /**
     * Rows per page, given to the pager constructor.
     */
    private int pageSize = 5;

    private int selectChannelIndex = 0;
    private String payment = "0";
    private ArrayList<PayChannel> bankList = new ArrayList<PayChannel>();//通道列表

    private AppAction appAction;
    private OnFragmentInteractionListener mListener;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_record);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);//添加toolbar
        setSupportActionBar(toolbar);
        appAction = new AppActionImpl(this);//网络操作接口
        // initView must run first: pager stays null until it is built there.
        initView();
        pager.initData();

    }
    private void initView() {
        // The decor view is the window's root, so the pager can look up its views anywhere in the
        // fragment_record layout.
        pager = new RecordListPager<VerifyOrder>(this, getWindow().getDecorView(), new VerifyListAdapter(this), pageSize) {
            @Override
            protected void sendRequest(String orderId, String beginDate, String endDate, int pageNum, int pageSize,
                    ActionCallbackListener<List<VerifyOrder>> listener) {
                // The order id, dates, page number and size arrive from the pager; the argument
                // after endDate is always null here, and listener receives the page of VerifyOrder
                // rows.
                appAction.queryVerfiyRequest(getLoginUser(), orderId, beginDate, endDate, null, pageNum, pageSize, listener);
            }

            @Override
            protected void openItem(VerifyOrder verifyOrder) {
                Intent intent = new Intent();
                intent.putExtra("verifyOrder", verifyOrder);
                intent.setClass(VerifyRecordActivity.this, VerifyDetailActivity.class);
                // The request code is not checked in onActivityResult, so any result from this
                // screen reaches the pager.
                startActivityForResult(intent, OPEN_TRADE_ACTIVITY);
            }
        };
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void restoreActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);//隐藏原有的TITLE
        actionBar.setTitle(getText(R.string.title_activity_recode));
        toolbarTitle.setText(getText(R.string.title_activity_recode));
    }

    /**
     * Only resultCode is handed to the pager; requestCode and data are passed on to super
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On RESULT_OK the opened row is removed locally instead of reloading the list.
        pager.onActivityResult(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
