/*
 * Drives a paged query list in which the date fields, the number filter and the footer all lead to
 * sendPreCheckData. That method asks the host's sendRequest for page pageNum and appends the
 * answer to itemList. The answer's size decides whether more pages exist: it sets loadMoreDataFlag
 * and pageNum and redraws the footer through switchLoadStatus. A fresh query (initData, a search
 * tap or a picked date) clears itemList and sets pageNum to 1 before requesting, because the
 * request path only appends. onItemClick records the tapped index so onActivityResult can drop
 * that row, and the flag it sets makes the next initData keep the list.
 */
package com.ixtezo.pospal.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.drawable.AnimationDrawable;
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
import com.ixtezo.pospal.adapter.KBaseAdapter;
import com.ixtezo.pospal.common.CommonConstant;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The record list of the fragment_record layout: a date range, a number filter and a list paged
 * with the load-more footer. Shared by VerifyRecordActivity (verification records) and
 * ChargeListFragment (trades); the host only supplies the request for one page and what a row
 * opens, and passes the opened screen's result code to onActivityResult.
 */
public abstract class RecordListPager<T> implements AdapterView.OnItemClickListener,
        View.OnClickListener, AbsListView.OnScrollListener {

    private Activity activity;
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
    /**
     * The range last sent; an empty date field is replaced by today before the request, so these
     * may differ from the field texts.
     */
    private String beginDate;
    private String endDate;
    private KBaseAdapter<T> adapter;
    /**
     * Rows in the order pages arrived; index n is list position n because the footer always comes
     * after them.
     */
    private List<T> itemList = new ArrayList<>();
    private boolean isClean = false;
    /**
     * Index of the last visible row, footer included, as reported by onScroll; it is also set to
     * itemList.size() after each appended page.
     */
    private int lastItem = 0;
    /**
     * Next page to request, starting at 1; it advances only after a full page, so a retry after a
     * failure or a short page asks for the same page again.
     */
    private int pageNum = 1;
    private int pageSize;
    /**
     * Gates scroll-triggered loading; cleared once a page comes back empty or shorter than
     * pageSize, set again by a full page.
     */
    private boolean loadMoreDataFlag = true;
    /**
     * List index of the row whose detail screen was opened, or -1 when none; onActivityResult
     * removes that index.
     */
    private int selItemIndex = -1;
    /**
     * Set by onActivityResult and consumed by the next initData, which then keeps the rows,
     * filters and page.
     */
    private boolean isItemResume = false;//从详情界面返回

    /**
     * Looks the views up under root and wires the list, its footer and the date and search views.
     */
    public RecordListPager(Activity activity, View root, KBaseAdapter<T> adapter, int pageSize) {
        this.activity = activity;
        this.adapter = adapter;
        this.pageSize = pageSize;
        flow_date = (TextView) root.findViewById(R.id.flow_date);
        end_date = (TextView) root.findViewById(R.id.end_date);
        flow_order_id = (TextView) root.findViewById(R.id.verification_number_id);
        flow_order_search = (ImageView) root.findViewById(R.id.flow_order_search);
        flow_list = (ListView) root.findViewById(R.id.record_list);
        loadMoreView = LayoutInflater.from(activity).inflate(R.layout.load_more, null);

        load_more_data_layout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        load_more_data_solid = loadMoreView.findViewById(R.id.load_more_data_solid);
        load_more_data_img = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        load_more_data_content = (TextView) loadMoreView.findViewById(R.id.load_more_data_content);
        //给控件添加监听
        flow_date.setOnClickListener(this);
        end_date.setOnClickListener(this);
        flow_order_search.setOnClickListener(this);
        // Hands the adapter itemList, which this class later clears, appends to and removes from,
        // calling notifyDataSetChanged after each change.
        adapter.setItems(itemList);
        // The footer is added before setAdapter and is not selectable, so item positions map
        // straight to itemList indexes.
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        flow_list.setOnItemClickListener(this);
        flow_list.setOnScrollListener(this);
    }

    /**
     * Requests one page; the host calls its AppAction method with these values.
     */
    protected abstract void sendRequest(String orderId, String beginDate, String endDate,
            int pageNum, int pageSize, ActionCallbackListener<List<T>> listener);

    /**
     * Opens the tapped row's detail screen with startActivityForResult.
     */
    protected abstract void openItem(T item);

    /**
     * Meant for each time the screen shows: after a detail screen returned it only clears the
     * flag; otherwise it resets both dates to today and the number to empty, and loads page 1.
     */
    public void initData() {
        if (isItemResume) {
            isItemResume = false;
        } else {
            if (itemList.size() > 0) {
                // Only done when rows exist; with an empty list the footer and adapter stay as
                // they are.
                if (flow_list.getFooterViewsCount() > 0) {
                    flow_list.removeFooterView(loadMoreView);
                    flow_list.addFooterView(loadMoreView, null, false);
                    flow_list.setAdapter(adapter);
                }
                itemList.clear();
                adapter.notifyDataSetChanged();
            }
            selItemIndex = -1;
            loadMoreDataFlag = true;
            flow_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            end_date.setText(DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()));
            flow_order_id.setText("");
            pageNum = 1;
            isClean = false;
            // The number field was just emptied, so this first page is requested without a number
            // filter.
            sendPreCheckData(flow_order_id.getText().toString());
        }

        Log.d("ixtezo", "loadMoreDataFlag:" + loadMoreDataFlag + ",pageNum:" + pageNum);
    }

    /**
     * RESULT_OK drops the opened row from the list; RESULT_OK and RESULT_CANCELED both make the
     * next initData skip its reload, while any other code lets it reset and reload.
     */
    public void onActivityResult(int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            isItemResume = true;
            if (selItemIndex != -1) {
                itemList.remove(selItemIndex);
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            isItemResume = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flow_date:
                showDatePicker(flow_date);
                break;
            case R.id.flow_order_search:
                // A search restarts the query from page 1 with the current dates and number.
                sendDataForUIChange(flow_order_id.getText().toString().trim());
                break;
            case R.id.end_date:
                showDatePicker(end_date);
                break;
            case R.id.load_more_data_layout:
                // The footer gets this listener and becomes clickable only after a failure, so a
                // tap retries the page that failed.
                sendPreCheckData(flow_order_id.getText().toString().trim());
                break;
            default:
                break;
        }
    }

    /**
     * Picks a date for dateView, starting from its text (today when empty); a picked date restarts
     * the query from page 1.
     */
    private void showDatePicker(final TextView dateView) {
        int y = 0;
        int m = 0;
        int d = 0;
        String defaultDate = dateView.getText().toString().trim();
        // An empty field opens the picker on today.
        if (TextUtils.isEmpty(defaultDate)) {
            Calendar cd = Calendar.getInstance();
            y = cd.get(Calendar.YEAR);// 创建时间对象，并得到年、月、日
            m = cd.get(Calendar.MONTH);
            d = cd.get(Calendar.DAY_OF_MONTH);
        } else {
            // Accepts both padded and unpadded text: "05" and "5" parse to the same number. The
            // month is lowered by one because the picker counts months from 0, so a month text of
            // "03" opens on index 2.
            String[] dateArr = defaultDate.split("-");
            y = Integer.parseInt(dateArr[0]);
            m = Integer.parseInt(dateArr[1]) - 1;
            d = Integer.parseInt(dateArr[2]);
        }
        DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            // Every second call is ignored and resets the flag, so two calls for the same pick run
            // the query only once.
            boolean isSet = false;

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (isSet) {
                    isSet = false;
                    return;
                }
                isSet = true;
                // The month goes back to 1-based and is not zero-padded: index 2 and day 5 give
                // "-3-5" after the year.
                String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                dateView.setText(date);
                // A new date always restarts from page 1 rather than adding to the current rows.
                sendDataForUIChange(flow_order_id.getText().toString().trim());
            }//重写DatePickerDialog.OnDateSetListener()用于监听时间
        };
        DatePickerDialog datePicker = new DatePickerDialog(activity, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, dateListener, y, m, d);
        datePicker.show();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on position being an itemList index; the footer cannot be tapped, so no position
        // past the rows arrives here.
        selItemIndex = position;
        openItem(itemList.get(position));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        //滚动时一直回调，直到停止滚动时才停止回调，单击时回调一次
        // 计算最后可见条目的索引
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The footer sits at index itemList.size(), so the equality holds when the footer is the
        // last visible row. For example, rows 0..4 plus the footer shown from index 0 give 0 + 6 -
        // 1 = 5.
        if (loadMoreDataFlag) {
            Log.d("ixtezo", "lastItem:" + lastItem + ",adapterCount:" + adapter.getCount() + ",itemList:" + itemList.size());
            // 停止滚动且已滚到底部（底部加载视图可见）时加载下一页
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && itemList.size() == (lastItem)) {
                isClean = false;
                // Requests pageNum, which the previous full page already advanced, so the next
                // page is appended below the current rows.
                sendPreCheckData(flow_order_id.getText().toString().trim());
            }
        }
    }

    /**
     * Puts the footer back, clears the rows and sets pageNum to 1 before requesting, so the answer
     * starts a new list. loadMoreDataFlag is left unchanged here, and the answer sets it.
     */
    private void sendDataForUIChange(String order_id) {
        if (flow_list.getFooterViewsCount() > 0) {
            flow_list.removeFooterView(loadMoreView);
        }
        flow_list.addFooterView(loadMoreView, null, false);
        flow_list.setAdapter(adapter);
        isClean = true;
        if (isClean) {
            itemList.clear();
            pageNum = 1;
        }
        sendPreCheckData(flow_order_id.getText().toString().trim());
    }

    /**
     * Requests page pageNum for the date range and appends the result. It never clears itemList,
     * so callers reset the list and pageNum first. Empty date fields fall back to today as
     * yyyy-MM-dd.
     */
    private void sendPreCheckData(String order_id) {

        // Date texts are sent as they stand, so picked dates go unpadded and dates set by initData
        // go as yyyy-MM-dd.
        beginDate = flow_date.getText().toString();
        if (TextUtils.isEmpty(beginDate)) {
            beginDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        endDate = end_date.getText().toString();
        if (TextUtils.isEmpty(endDate)) {
            endDate = DateFormat.format("yyyy-MM-dd", System.currentTimeMillis()).toString();
        }
        sendRequest(order_id, beginDate, endDate, pageNum, pageSize,
                new ActionCallbackListener<List<T>>() {
                    // Branches on the answer's size against pageSize: with a pageSize of 10, an
                    // answer of 10 rows appends them and moves to page 2; 4 rows are appended and
                    // end the paging; 0 rows only end it.
                    @Override
                    public void onSuccess(List<T> data) {
                        //获取成功，更新UI

                        if (data.size() == 0) {
                            //业务处理结束
                            switchLoadStatus(CommonConstant.LoadType.noData);
                            loadMoreDataFlag = false;
                        } else if (data.size() > 0 && data.size() < pageSize) {
                            switchLoadStatus(CommonConstant.LoadType.noData);
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();
                            //业务处理结束
                            loadMoreDataFlag = false;
                            //记录offset数量，方便下次计数
                            lastItem = itemList.size();
                        } else if (data.size() == pageSize) {
                            Log.d("ixtezo", " newUpdateList.size() " + data.size());
                            switchLoadStatus(CommonConstant.LoadType.more);
                            itemList.addAll(data);
                            adapter.notifyDataSetChanged();
                            loadMoreDataFlag = true;
                            pageNum = pageNum + 1;
                            //记录offset数量，方便下次计数
                            lastItem = itemList.size();
                        }
                    }

                    @Override
                    public void onFailure(String errorEvent, String message) {
                        // pageNum and loadMoreDataFlag stay unchanged, so a footer tap or the next
                        // scroll to the bottom repeats the same request.
                        switchLoadStatus(CommonConstant.LoadType.fail);
                        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void switchLoadStatus(CommonConstant.LoadType type) {
        // The divider above the footer text shows only when there are rows above it.
        if (itemList.size() == 0) {
            load_more_data_solid.setVisibility(View.GONE);
        } else {
            load_more_data_solid.setVisibility(View.VISIBLE);
        }
        //0.出现 加载失败（显示 加载失败）1:出现 但不可点击（加载完成** 没有更多数据）
        //2:出现 可点击（显示上拉加载 图片朝下）3:出现（显示 加载中 图片转圈）
        //加载失败
        if (type == CommonConstant.LoadType.fail) {
            load_more_data_layout.setClickable(true);
            // Only the failure state installs the click listener; the other states only set
            // clickable to false.
            load_more_data_layout.setOnClickListener(this);
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_content.setText(activity.getText(R.string.query_list_failure));
        }
        //加载结束，数据请求为空
        if (type == CommonConstant.LoadType.noData) {
            // The image is set and then hidden, so the no-more-data footer shows text alone.
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_content.setText(activity.getText(R.string.no_more_data));
        }
        //上拉更多
        if (type == CommonConstant.LoadType.more) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            load_more_data_content.setText(activity.getText(R.string.load_more_data));
        }
        //加载中
        if (type == CommonConstant.LoadType.loading) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            // The animation object is read back from the background that was just set, then
            // started before the image is made visible.
            load_more_data_img_an = (AnimationDrawable) load_more_data_img.getBackground();
            load_more_data_img_an.start();
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_content.setText(activity.getText(R.string.loading));
        }
    }
}
