package com.ixtezo.pospal.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.adapter.VerifyListAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.PayChannel;
import com.ixtezo.pospal.model.VerifyOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists verification records between two dates, optionally filtered by verification number, in
 * pages of pageSize. A footer row shows the load state and, after a failure, retries the page.
 */
public class VerifyRecordActivity extends BaseActivity
        implements  AdapterView.OnItemClickListener, View.OnClickListener, AbsListView.OnScrollListener {
    private static final String ARG_SECTION_NUMBER = "section_number";
    private static int defaultLogoNum = 6;

    private static final int OPEN_TRADE_ACTIVITY = 1;


    public static final int QUERY_TRADES_SMS_DATA = 3000;
    public static final int QUERY_TRADES_SMS_DATA_BY_TYPE = 3001;
    //控件定义
    private TextView flow_date;
    private TextView end_date;
    private TextView flow_order_id;
    private ImageView flow_order_search;
    private ListView flow_list;
    private View loadMoreView;
    private LinearLayout load_more_data_layout;
    private View load_more_data_solid;
    private ImageView load_more_data_img;
    private TextView load_more_data_content;
    private AnimationDrawable load_more_data_img_an;
    private Handler mHandler;
    private String beginDate;
    private String endDate;
    private VerifyListAdapter adapter;
    /**
     * Shared with the adapter. Rows are only appended by sendPreCheckData and cleared by callers
     * that restart from page 1.
     */
    private List<VerifyOrder> verifyList=new ArrayList<>();
    private int padding;
    private boolean isClean = false;
    private int radioType = 1;
    private int lastItem = 0;
    /**
     * 1-based number of the next page to request; it advances only after a full page arrives.
     */
    private int pageNum = 1;
    private int pageSize = 5;
    /**
     * Cleared once a short or empty page arrives, so further scrolling stops requesting pages.
     */
    private boolean loadMoreDataFlag = true;

    private int selectChannelIndex = 0;
    private String payment = "0";
    private int selItemIndex = -1;
    private boolean isItemResume = false;//从详情界面返回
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
        initView();
        initData();

    }
    private void initView() {
        //提取各个控件
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        flow_date = (TextView) findViewById(R.id.flow_date);
        end_date = (TextView) findViewById(R.id.end_date);
        flow_order_id = (TextView) findViewById(R.id.verification_number_id);
        flow_order_search = (ImageView) findViewById(R.id.flow_order_search);
        flow_list = (ListView) findViewById(R.id.record_list);
        loadMoreView = LayoutInflater.from(this).inflate(R.layout.load_more, null);

        load_more_data_layout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        load_more_data_solid = (View) loadMoreView.findViewById(R.id.load_more_data_solid);
        load_more_data_img = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        load_more_data_content = (TextView) loadMoreView.findViewById(R.id.load_more_data_content);
        //给控件添加监听
        flow_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        flow_order_search.setOnClickListener(this);
        adapter = new VerifyListAdapter(this);
        adapter.setItems(verifyList);
        // The footer is added before setAdapter and is not selectable, so item positions map
        // straight to verifyList indexes.
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        flow_list.setOnItemClickListener(this);
        flow_list.setOnScrollListener(this);
    }

    /**
     * Resets both dates to today, the number filter to empty and paging to page 1, then loads the
     * first page. When returning from a detail screen the current list is kept instead.
     */
    private void initData() {
        if (isItemResume) {
            isItemResume = false;
        } else {
            if(verifyList.size()>0)
            {
                // Removing before re-adding keeps a single footer, and setting the adapter again
                // re-wraps the list with it.
                if (flow_list.getFooterViewsCount() > 0) {
                    flow_list.removeFooterView(loadMoreView);
                    flow_list.addFooterView(loadMoreView, null, false);
                    flow_list.setAdapter(adapter);
                }
                verifyList.clear();
                adapter.notifyDataSetChanged();
            }
            selectChannelIndex = 0;
            selItemIndex = -1;
            radioType = 1;
            loadMoreDataFlag = true;
            flow_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            end_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            flow_order_id.setText("");
            pageNum = 1;
            isClean = false;
            sendPreCheckData(flow_order_id.getText().toString());
        }

        Log.d("ixtezo", "selectChannelIndex:" + selectChannelIndex + ",radioType:" + radioType + ",loadMoreDataFlag:" + loadMoreDataFlag + ",pageNum:" + pageNum);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flow_date:
                DatePickerDialog datePicker;
                int y = 0;
                int m = 0;
                int d = 0;
                String defaultDate = flow_date.getText().toString().trim();
                if (TextUtils.isEmpty(defaultDate)) {
                    Calendar cd = Calendar.getInstance();
                    y = cd.get(Calendar.YEAR);// 创建时间对象，并得到年、月、日
                    m = cd.get(Calendar.MONTH);
                    d = cd.get(Calendar.DAY_OF_MONTH);
                } else {
                    // The text holds a 1-based month while DatePicker months are 0-based, so "3"
                    // becomes 2. Unpadded parts such as "7" parse the same as "07".
                    String[] dateArr = defaultDate.split("-");
                    y = Integer.parseInt(dateArr[0]);
                    m = Integer.parseInt(dateArr[1]) - 1;
                    d = Integer.parseInt(dateArr[2]);
                }
                DatePickerDialog.OnDateSetListener flow_dateListener = new DatePickerDialog.OnDateSetListener() {
                    // Every second callback is ignored: the first call applies the date and sets
                    // isSet, and the next call only clears it.
                    boolean isSet = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if(isSet){
                            isSet = false;
                            return;
                        }
                        isSet = true;
                        // Written unpadded, so month index 2 and day 7 give "-3-7", which the
                        // parser above still accepts.
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        flow_date.setText(date);
                        // Changing the start date restarts the query from page 1.
                        sendDataForUIChange(flow_order_id.getText().toString().trim());

                    }//重写DatePickerDialog.OnDateSetListener()用于监听时间
                };
                datePicker = new DatePickerDialog(VerifyRecordActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, flow_dateListener, y, m, d);
                datePicker.show();
                break;
            case R.id.flow_order_search:
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.end_date:
                DatePickerDialog end_datePicker;
                int year = 0;
                int mon = 0;
                int day = 0;
                String end_defaultDate = end_date.getText().toString().trim();
                if (TextUtils.isEmpty(end_defaultDate)) {
                    Calendar cd = Calendar.getInstance();
                    year = cd.get(Calendar.YEAR);// 创建时间对象，并得到年、月、日
                    mon = cd.get(Calendar.MONTH);
                    day = cd.get(Calendar.DAY_OF_MONTH);
                } else {
                    // Same conversion as for the start date: the 1-based month in the text becomes
                    // the picker's 0-based index.
                    String[] dateArr = end_defaultDate.split("-");
                    year = Integer.parseInt(dateArr[0]);
                    mon = Integer.parseInt(dateArr[1]) - 1;
                    day = Integer.parseInt(dateArr[2]);
                }
                DatePickerDialog.OnDateSetListener end_dateListener = new DatePickerDialog.OnDateSetListener() {
                    boolean isSet = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if(isSet){
                            isSet = false;
                            return;
                        }
                        isSet = true;
                        String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                        end_date.setText(date);
                        sendDataForUIChange(flow_order_id.getText().toString().trim());

                    }//重写DatePickerDialog.OnDateSetListener()用于监听时间
                };
                end_datePicker = new DatePickerDialog(VerifyRecordActivity.this, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, end_dateListener, year, mon, day);
                end_datePicker.show();
                break;
            // Reachable only while the footer is clickable, which switchLoadStatus allows only
            // after a failed load. pageNum was not advanced, so the same page is requested again.
            case R.id.load_more_data_layout:
                sendPreCheckData(flow_order_id.getText().toString().trim());
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Remembered so that a RESULT_OK from the detail screen can drop this row.
        selItemIndex = position;
        VerifyOrder verifyOrder = verifyList.get(position);
        Intent intent = new Intent();
        intent.putExtra("verifyOrder", verifyOrder);
        intent.setClass(VerifyRecordActivity.this, VerifyDetailActivity.class);
        startActivityForResult(intent, OPEN_TRADE_ACTIVITY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 and 0 are RESULT_OK and RESULT_CANCELED. On OK the opened row is removed locally
        // instead of reloading the list.
        if (-1 == resultCode) {
            isItemResume = true;
            if (selItemIndex != -1) {
                verifyList.remove(selItemIndex);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 0) {
            isItemResume = true;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * lastItem is the adapter index of the last visible row, with the footer counted.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动时一直回调，直到停止滚动时才停止回调，单击时回调一次
        // 计算最后可见条目的索引
        lastItem = firstVisibleItem + visibleItemCount - 1;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer sits at index verifyList.size(), so the equality holds when the footer is the
        // last visible row. For example, rows 0..4 plus the footer shown from index 0 give 0 + 6 -
        // 1 = 5.
        if(loadMoreDataFlag) {
            Log.d("ixtezo", "lastItem:" + lastItem + ",adapterCount:" + adapter.getCount() + ",verifyList:" + verifyList.size());
            // 停止滚动且已滚到底部（底部加载视图可见）时加载下一页
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && verifyList.size() == (lastItem)) {
                isClean = false;
                sendPreCheckData(flow_order_id.getText().toString().trim());
            }
        }
    }

    /**
     * Starts a fresh search: the footer is reattached, the list emptied and paging reset to page 1
     * before querying.
     */
    private void sendDataForUIChange(String order_id) {
        if (flow_list.getFooterViewsCount() > 0) {
            flow_list.removeFooterView(loadMoreView);
        }
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        // isClean is set just before the check, so the list is always cleared here.
        isClean = true;
        if (isClean) {
            verifyList.clear();
            pageNum = 1;
        }
        sendPreCheckData(flow_order_id.getText().toString().trim());
    }

    /**
     * Requests page pageNum for the date range and appends the result. It never clears verifyList,
     * so callers reset the list and pageNum first. Empty date fields fall back to today as
     * yyyy-MM-dd.
     */
    private void sendPreCheckData(String order_id) {

        beginDate = flow_date.getText().toString();
        if (TextUtils.isEmpty(beginDate)) {
            beginDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        endDate =end_date.getText().toString();
        if (TextUtils.isEmpty(endDate)) {
            endDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        appAction.queryVerfiyRequest (getUser_2(), order_id, beginDate, endDate,null, pageNum, pageSize,
                new ActionCallbackListener<List<VerifyOrder>>() {
                    // With pageSize 5: 5 rows are appended and pageNum advances; 1 to 4 rows are
                    // appended and paging ends; 0 rows also end paging. When the total is a
                    // multiple of 5, the last request returns 0 rows.
                    @Override
                    public void onSuccess(List<VerifyOrder> data) {
                        //获取成功，更新UI

                        if (data.size() == 0) {
                            //业务处理结束
                            switchLoadStatus(CommonConstant.LoadType.noData);
                            loadMoreDataFlag = false;
                        } else if (data.size() > 0 && data.size() < pageSize) {
                            switchLoadStatus(CommonConstant.LoadType.noData);
                            verifyList.addAll(data);
                            adapter.notifyDataSetChanged();
                            //业务处理结束
                            loadMoreDataFlag = false;
                            //记录offset数量，方便下次计数
                            lastItem=verifyList.size();
                        }
                        else if (data.size() == pageSize) {
                            Log.d("ixtezo", " newUpdateList.size() " + data.size());
                            switchLoadStatus(CommonConstant.LoadType.more);
                            verifyList.addAll(data);
                            adapter.notifyDataSetChanged();
                            loadMoreDataFlag = true;
                            pageNum = pageNum+1;
                            //记录offset数量，方便下次计数
                            lastItem=verifyList.size();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // On failure pageNum and loadMoreDataFlag stay unchanged, so the next
                        // attempt asks for the same page.
                        switchLoadStatus(CommonConstant.LoadType.fail);
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Hides the divider while the list is empty, then sets the footer icon, text and clickability
     * for the given state. Only the fail state makes the footer clickable.
     */
    private void switchLoadStatus(CommonConstant.LoadType type) {
        if (verifyList.size() == 0) {
            load_more_data_solid.setVisibility(View.GONE);
        } else {
            load_more_data_solid.setVisibility(View.VISIBLE);
        }
        //0.出现 加载失败（显示 加载失败）1:出现 但不可点击（加载完成** 没有更多数据）
        //2:出现 可点击（显示上拉加载 图片朝下）3:出现（显示 加载中 图片转圈）
        //加载失败
        if (type == CommonConstant.LoadType.fail) {
            load_more_data_layout.setClickable(true);
            load_more_data_layout.setOnClickListener(this);
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_content.setText(getText(R.string.query_list_failure));
        }
        //加载结束，数据请求为空
        if (type == CommonConstant.LoadType.noData) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_content.setText(getText(R.string.no_more_data));
        }
        //上拉更多
        if (type == CommonConstant.LoadType.more) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            load_more_data_content.setText(getText(R.string.load_more_data));
        }
        //加载中
        if (type == CommonConstant.LoadType.loading) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            // The cast requires R.drawable.loading to be an AnimationDrawable; any other drawable
            // type throws ClassCastException.
            load_more_data_img_an = (AnimationDrawable) load_more_data_img.getBackground();
            load_more_data_img_an.start();
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_content.setText(getText(R.string.loading));
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
