/*
 * Shows trade statistics for a chosen date range and the trades behind each day, in a fragment
 * hosted by CodePayActivity. A range click or initData empties dataList, works out the begin and
 * end dates in sendMsgByDateType, and fills the main list through sendRradeStatisticsRequest. For
 * a single day it also fetches paid and refunded trades into paidList and refundedList for the
 * print button. Clicking a row opens a dialog whose list is filled page by page by
 * sendQueryTradesRequest, driven by this fragment's scroll callbacks and the shared fields
 * pageNum, lastItem and loadMoreDataFlag, which the dialog's close button resets.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.adapter.DialogListAdapter;
import com.ixtezo.pospal.adapter.TradeDetailAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.StatisticalChargeInfo;
import com.ixtezo.pospal.util.LiandiPrintReceipt;
import com.ixtezo.pospal.util.PrintReceipt;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Use the {@link StatisticsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StatisticsFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AbsListView.OnScrollListener {


    // the fragment initialization parameters
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Created in onCreate; every query below goes through it, with the user from getUser().
     */
    private AppAction appAction;

    /**
     * Adapter of the dialog that is open now, or null once it has been closed;
     * sendQueryTradesRequest compares against it to tell whether a reply still belongs to an open
     * dialog.
     */
    private DialogListAdapter dialogListAdapter;

    /**
     * Started whenever a footer enters the loading state; the first drives the main list footer,
     * the second the dialog footer.
     */
    private AnimationDrawable load_more_data_img_an;
    private AnimationDrawable dialog_load_more_data_img_an;
    /**
     * Backs the main list with dataList; the same list object is kept, so callers clear or append
     * to dataList and then call notifyDataSetChanged.
     */
    private TradeDetailAdapter adapter;
    private LinearLayout load_more_data_layout;
    private View load_more_data_solid;
    private ImageView load_more_data_img;
    private View loadMoreView;             //加载更多数据显示的View
    private TextView load_more_data_content;

    /**
     * Rebound to a freshly inflated list each time a row opens the dialog.
     */
    private ListView dialog_statistical_listview;
    /**
     * The dialog's footer widgets, inflated from the same layout as the main footer but as
     * separate views, so each list owns its own footer.
     */
    private LinearLayout dialog_load_more_data_layout;
    private View dialog_load_more_data_solid;
    private ImageView dialog_load_more_data_img;
    private View dialogLoadMoreView;             //加载更多数据显示的View
    private TextView dialog_load_more_data_content;

    /**
     * Trades shown in the dialog, grown one page at a time by sendQueryTradesRequest and emptied
     * when the dialog closes.
     */
    private List<StatisticalChargeInfo> dataForChannelList = new ArrayList<>();
    /**
     * Daily rows of the main list; sendRradeStatisticsRequest only appends, so onClick and
     * initData clear it before each new query.
     */
    private List<StatisticalChargeInfo> dataList = new ArrayList<>();          //初始化数据
    /**
     * Both lists are null while a print fetch is pending or after it failed; the print button
     * checks for that before printing.
     */
    private List<StatisticalChargeInfo> paidList;
    private List<StatisticalChargeInfo> refundedList;
    /**
     * Day, as yyyy-MM-dd, of the latest print fetch; passed to the receipt and used to drop
     * replies for an older day.
     */
    private String dtStr;


    /**
     * Row index in dataList whose dialog is open, -1 before any row was clicked;
     * onScrollStateChanged reads that row's day to page further.
     */
    private int selectPosition = -1;
    private String beginDate;
    private String endDate;
    /**
     * Range selector for sendMsgByDateType: 0 today, 1 yesterday, 2 this week, 3 last week, 4 this
     * month, 5 last month.
     */
    private int type = 0;
    /**
     * Trade state sent with the main statistics query; only initData sets it, to PAIED.
     */
    private int state = CommonConstant.PAIED;
    /**
     * 1-based page for the dialog query, advanced only after a full page arrives and reset to 1
     * when the dialog closes.
     */
    private int pageNum = 1;
    /**
     * A reply of exactly this many rows means more may follow; fewer ends paging.
     */
    private int pageSize=15;
    /**
     * Index of the last visible dialog row as set by onScroll; it equals the dataForChannelList
     * size when the footer is in view.
     */
    private int lastItem = 0;
    /**
     * Whether scrolling to the dialog footer may request another page; cleared once a short or
     * empty page arrives.
     */
    private boolean loadMoreDataFlag = true;
    private RadioButton statistis_current_day;
    private RadioButton statistis_last_day;
    private RadioButton statistis_current_month;
    private RadioButton statistis_last_month;
    private RadioButton statistis_current_weeks;
    private RadioButton statistis_last_weeks;
    private ListView tradedetail_list_view;
    private OnFragmentInteractionListener mListener;

    private Button print_btn;

    public static final int QUERY_TRADESTATISTICS_DATA = 5000;
    public static final int QUERY_TRADESTATISTICS_CHANNEL_DATA = 5001;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param sectionNumber Parameter 1.
     */
    public static StatisticsFragment newInstance(int sectionNumber) {
        StatisticsFragment fragment = new StatisticsFragment();
        Bundle args = new Bundle();
        // The section number travels in the arguments because onAttach and onHiddenChanged read it
        // back from there to report to the activity.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }
    public StatisticsFragment() {
        // Required empty public constructor
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here, before onCreateView, because initData already sends a query through it.
        appAction = new AppActionImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_statistics_new, container, false);
        // initView must come first, because initData uses the adapter, the today button and
        // print_btn that it sets up.
        initView(view);
        initData();
        return view;
    }
    private void initView(View view){
        statistis_current_day = (RadioButton) view.findViewById(R.id.statistis_current_day);
        statistis_last_day = (RadioButton) view.findViewById(R.id.statistis_last_day);
        statistis_current_month = (RadioButton) view.findViewById(R.id.statistis_current_month);
        statistis_last_month = (RadioButton) view.findViewById(R.id.statistis_last_month);
        tradedetail_list_view = (ListView) view.findViewById(R.id.statistis_list_view);
        print_btn = (Button) view.findViewById(R.id.print_btn);
        // Footer for the main list; the dialog list gets a second one below because one view can
        // belong to only one parent.
        loadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        load_more_data_layout = (LinearLayout) loadMoreView.findViewById(R.id.load_more_data_layout);
        load_more_data_solid = loadMoreView.findViewById(R.id.load_more_data_solid);
        load_more_data_img = (ImageView) loadMoreView.findViewById(R.id.load_more_data_img);
        load_more_data_content = (TextView) loadMoreView.findViewById(R.id.load_more_data_content);

        dialogLoadMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.load_more, null);
        dialog_load_more_data_layout = (LinearLayout) dialogLoadMoreView.findViewById(R.id.load_more_data_layout);
        dialog_load_more_data_solid = dialogLoadMoreView.findViewById(R.id.load_more_data_solid);
        dialog_load_more_data_img = (ImageView) dialogLoadMoreView.findViewById(R.id.load_more_data_img);
        dialog_load_more_data_content = (TextView) dialogLoadMoreView.findViewById(R.id.load_more_data_content);

        RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.flow_rg_amt);
        ViewTreeObserver viewTree = radioGroup.getViewTreeObserver();
        // Squares the four range buttons using the first button's smaller side. Example: measured
        // 120 wide and 80 high, height is not greater than width, so all four widths become 80.
        // The listener is never removed, so it runs before every draw and returns true to let each
        // draw go ahead.
        viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                int height = radioGroup.getMeasuredHeight();//获取高度
                if (statistis_current_day.getMeasuredHeight() > statistis_current_day.getMeasuredWidth()) {
                    statistis_current_day.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_last_day.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_current_month.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                    statistis_last_month.getLayoutParams().height = statistis_current_day.getMeasuredWidth();
                } else {
                    statistis_current_day.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_last_day.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_current_month.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                    statistis_last_month.getLayoutParams().width = statistis_current_day.getMeasuredHeight();
                }
                return true;
            }
        });
        print_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terminal type 5 prints through LiandiPrintReceipt. Every other type uses
                // PrintReceipt with the service from the host activity, so that branch requires a
                // CodePayActivity host.
                // paidList and refundedList come from sendQueryTradesPrintRequest. They are null
                // until both of its callbacks for the shown day have succeeded.
                if (paidList == null || refundedList == null) {
                    Toast.makeText(getActivity(), getText(R.string.loading), Toast.LENGTH_SHORT).show();
                    return;
                }
                if(CommonConstant.TE_TYPE_LIANDI==getUser().getTeType().intValue()){
                    LiandiPrintReceipt printReceipt = new LiandiPrintReceipt(getActivity(),dtStr,paidList,refundedList);
                    printReceipt.startPrint2();
                }else{
                    PrintReceipt printReceipt = new PrintReceipt(getActivity(), ((CodePayActivity)getActivity()).getmGpService());
                    printReceipt.sendReceipt(dtStr,paidList, refundedList);
                }
            }
        });
        statistis_current_day.setOnClickListener(this);
        statistis_last_day.setOnClickListener(this);
        statistis_current_month.setOnClickListener(this);
        statistis_last_month.setOnClickListener(this);
        adapter =new TradeDetailAdapter(getActivity());
        adapter.setItems(dataList);
        // Added as not selectable, so the footer gives no item clicks and onItemClick sees only
        // real rows.
        tradedetail_list_view.addFooterView(loadMoreView, null, false);
        tradedetail_list_view.setAdapter(adapter);
        // Row clicks open the day's detail dialog in onItemClick.
        tradedetail_list_view.setOnItemClickListener(this);
    }

    private void initData(){
        // Resets to today's paid statistics whenever the view is created again, discarding rows a
        // previous view left in dataList.
        type = 0;
        state = CommonConstant.PAIED;
        if(dataList.size() > 0){
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        sendMsgByDateType(type);
        // setChecked only marks the button and does not fire its click listener, so today is
        // queried once, by the call above.
        statistis_current_day.setChecked(true);
    }
    /**
     * Handles the range buttons and, from the main footer in its fail state, a retry. Each path
     * first empties dataList so the new range's rows replace the old ones instead of being
     * appended to them.
     */
    public void onClick(View v) {
        if(dataList!=null){
            dataList.clear();
            adapter.notifyDataSetChanged();
        }
        // The footer is removed and added again so the list keeps exactly one, and the adapter is
        // set again after the add, the order ListView needs on older platform versions for a
        // footer to show.
        if(tradedetail_list_view.getFooterViewsCount()>0){
            tradedetail_list_view.removeFooterView(loadMoreView);
        }
        tradedetail_list_view.addFooterView(loadMoreView, null, false);
        tradedetail_list_view.setAdapter(adapter);
        // Logs the previous type, since the switch below has not yet assigned the new one.
        Log.d("ixtezo","StatisticalFragment ==> type: "+ type);
        switch (v.getId()){
            case R.id.statistis_current_day:
                //加载今日数据
                type = 0;
                sendMsgByDateType(type);
                break;

            case R.id.statistis_last_day:
                //加载昨日数据
                type = 1;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_current_weeks:
                //加载本周数据
                type = 2;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_last_weeks:
                //加载上周数据
                type = 3;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_current_month:
                //加载本月数据
                type = 4;
                sendMsgByDateType(type);
                break;
            case R.id.statistis_last_month:
                //加载上月数据
                type = 5;
                sendMsgByDateType(type);
                break;
            // type still holds the last range; sendMsgByDateType works its dates out again from
            // the current time.
            case R.id.load_more_data_layout:
                // the failed query's footer: the same range again
                sendMsgByDateType(type);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Counts the footer as a row. Example: 15 trades plus footer with rows 8 to 15 visible
        // gives 8 + 8 - 1 = 15, which equals the trade count, so the footer is in view.
        lastItem = firstVisibleItem + visibleItemCount - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only the dialog list registers this listener, so it pages the dialog. A request goes out
        // when scrolling stops while the footer is visible and loadMoreDataFlag still allows more.
        // A failed page can be asked for again this way, because failure leaves the flag
        // unchanged.
        if (loadMoreDataFlag) {
            Log.d("ixtezo", "lastItem:" + lastItem + ",adapterCount:" + adapter.getCount() + ",chargeListSize:" + dataForChannelList.size());
            if (scrollState == SCROLL_STATE_IDLE) {
                if (dataForChannelList.size() == lastItem) {
                    //加载更多数据: the next page, pageNum, of the same day
                    String bDate= dataList.get(selectPosition).getDtStr();
                    // Uses pageNum as last advanced by a full page, for the day of the row that
                    // opened the dialog.
                    sendQueryTradesRequest(bDate, bDate, CommonConstant.PAIED, "");
                }
            }
        }
    }

    public void onButtonPressed(Uri uri) {
        // Does nothing while mListener is null, as onDetach leaves it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Reports this fragment's section number to the host. This needs a CodePayActivity host
        // and the arguments that newInstance sets; any other host ends in a ClassCastException
        // with the message below.
        try {
            ((CodePayActivity)activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a hidden fragment does not run onAttach again, so the section number is reported
        // again each time the fragment becomes visible.
        if (!hidden) {
            ((CodePayActivity)getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered so later pages in onScrollStateChanged query the same day as this row.
        selectPosition = position;
        StatisticalChargeInfo charge = dataList.get(position);
        String bDate = charge.getDtStr();
        // A new dialog and list are built per click; the paging state shared with the scroll
        // callbacks lives in fields, which the close button resets.
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog_exit_style);
        final View dView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_statistical_list, null);
        dialog_statistical_listview = (ListView) dView.findViewById(R.id.dialog_statistical_listview);
        Button dialog_statistical_btn = (Button) dView.findViewById(R.id.dialog_statistical_btn);
        dialog_statistical_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Removing the footer frees the shared dialogLoadMoreView so the next dialog's
                // list can add it.
                if(dialog_statistical_listview.getFooterViewsCount()>0){
                    dialog_statistical_listview.removeFooterView(dialogLoadMoreView);
                }
                dialog_statistical_listview.setAdapter(null);
                // These resets give the next dialog a clean start, and nulling dialogListAdapter
                // makes replies still in flight for this dialog be dropped in
                // sendQueryTradesRequest.
                dataForChannelList.clear();//关闭时重置该数据
                pageNum = 1;  //关闭时重置该数据
                lastItem = 0;   //关闭时重置该数据
                dialogListAdapter = null;
                loadMoreDataFlag = true;
            }
        });
        if(dialog_statistical_listview.getFooterViewsCount()>0){
            dialog_statistical_listview.removeFooterView(dialogLoadMoreView);
        }


        // Fresh adapter per dialog; its identity marks which dialog a reply belongs to.
        dialogListAdapter = new DialogListAdapter(getActivity());
        dialogListAdapter.setItems(dataForChannelList);
        dialog_statistical_listview.addFooterView(dialogLoadMoreView, null, false);
        dialog_statistical_listview.setAdapter(dialogListAdapter);
        // The fragment itself pages this list through onScroll and onScrollStateChanged.
        dialog_statistical_listview.setOnScrollListener(this);

        dialog.setContentView(dView);
        dialog.show();
        // Not cancelable, so only the button closes it and the field reset in its handler always
        // runs.
        dialog.setCancelable(false);
        WindowManager m = getActivity().getWindowManager();
        Display dis = m.getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        Point size = new Point();
        size = SysHelp.getDisplaySize(dis);
        // Sized from the display: for 1080 by 1920 the height becomes 1152 and the width 972,
        // centred.
        p.height = (int) (size.y * 0.6);
        p.width = (int) (size.x * 0.9);
        p.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(p);

        // First page of the day's paid trades, with pageNum at 1 from the field default or the
        // last close.
        sendQueryTradesRequest(bDate, bDate, CommonConstant.PAIED, "");
    }

    /**
     * Turns a range type into yyyy-MM-dd begin and end dates and sends the statistics query after
     * putting the main footer into loading. For types 0 and 1 it also starts the print fetch and
     * shows the print button, which stays hidden for longer ranges.
     */
    private void sendMsgByDateType(int dateType){
        switchLoadStatus(CommonConstant.LoadType.loading);//切换查询状态
        Calendar cdBeg = Calendar.getInstance(Locale.CHINA);      //起始时间日历
        Calendar cdEnd = Calendar.getInstance(Locale.CHINA);      //结束时间日历
        // Monday-first weeks make setting DAY_OF_WEEK land on this week's Monday and on the Sunday
        // that follows it, not the Sunday before.
        cdBeg.setFirstDayOfWeek(Calendar.MONDAY);
        cdEnd.setFirstDayOfWeek(Calendar.MONDAY);
        if(dateType == 0){
            //加载今日数据
            cdBeg.add(Calendar.DATE, 0);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = beginDate;
            Log.d("ixtezo", "今日开始："+beginDate+", 今日结束："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        }else if(dateType == 1){
            //加载昨日数据
            cdBeg.add(Calendar.DATE, -1);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = beginDate;
            Log.d("ixtezo", "昨日开始："+beginDate+", 昨日结束："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        }else if(dateType == 2){
            //加载本周数据
            cdBeg.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();

            cdEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("ixtezo","本周一："+beginDate+", 本周日："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);

        }else if (dateType == 3){
            //加载上周数据
            cdBeg.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Going back one WEEK_OF_MONTH shifts by seven days, across a month start too, so both
            // ends step to the previous Monday-to-Sunday week.
            cdBeg.add(Calendar.WEEK_OF_MONTH, -1);
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();

            cdEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            cdEnd.add(Calendar.WEEK_OF_MONTH, -1);
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("ixtezo", "上周一："+beginDate+", 上周日："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);

        }else if (dateType == 4){
            //加载本月数据
            cdBeg.set(Calendar.DAY_OF_MONTH, cdBeg.getActualMinimum(Calendar.DAY_OF_MONTH));
            // getActualMaximum follows the month's real length: a 30-day month ends on day 30,
            // February on 28 or 29.
            cdEnd.set(Calendar.DAY_OF_MONTH, cdEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("ixtezo", "本月 初："+beginDate+", 本月末："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        }else if (dateType == 5){
            //加载上月数据
            cdBeg.set(Calendar.DAY_OF_MONTH, 1);
            // Day 1 minus one day is the last day of the previous month; the next line then moves
            // to that month's first day.
            cdBeg.add(Calendar.DATE, -1);
            cdBeg.set(Calendar.DAY_OF_MONTH, cdBeg.getActualMinimum(Calendar.DAY_OF_MONTH));

            cdEnd.set(Calendar.DAY_OF_MONTH, 1);
            cdEnd.add(Calendar.DATE, -1);
            // Example: in a month that follows a 31-day month, begin is day 1 and end is day 31 of
            // that earlier month.
            cdEnd.set(Calendar.DAY_OF_MONTH, cdEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
            beginDate = DateFormat.format("yyyy-MM-dd", cdBeg.getTime()).toString();
            endDate = DateFormat.format("yyyy-MM-dd", cdEnd.getTime()).toString();
            Log.d("ixtezo", "上月初："+beginDate+", 上月末："+endDate);
            sendRradeStatisticsRequest(state, beginDate, endDate);
        }else{
            // An unknown type only toasts and returns, leaving the footer in loading and the print
            // button as it was.
            Toast.makeText(getActivity(), "查询的日期类别错误！", Toast.LENGTH_SHORT).show();
            return;
        }
        //一天的数据可以进行打印
        if(dateType == 0 || dateType == 1){
            // Print data is fetched only for single-day ranges, where begin and end are equal.
            sendQueryTradesPrintRequest(beginDate, endDate);
            print_btn.setVisibility(View.VISIBLE);
        }else{
            print_btn.setVisibility(View.GONE);
        }
    }
    /**
     * Appends each reply to dataList and sets the main footer to noData for both empty and
     * non-empty replies, so the main list never asks for a further page. A failure shows the
     * message and makes the footer a tap target that retries through onClick.
     */
    private void sendRradeStatisticsRequest(int state,String begin_date,String end_date){
        appAction.sendRradeStatisticsRequest(getUser(), state, begin_date, end_date, new ActionCallbackListener<List<StatisticalChargeInfo>>() {
            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                if (data.size() == 0) {//该条件说明没有一条数据，需要提示用户没有数据拉
                    switchLoadStatus(CommonConstant.LoadType.noData);
                }

                if(data.size() > 0){
                    dataList.addAll(data);
                    adapter.notifyDataSetChanged();
                    switchLoadStatus(CommonConstant.LoadType.noData);

                }

            }
            @Override
            public void onFailure(String errorEvent, String message) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                switchLoadStatus(CommonConstant.LoadType.fail);
            }
        });
    }
    /**
     * Loads one dialog page at pageNum. An empty reply or one shorter than pageSize ends paging,
     * while exactly pageSize rows advance pageNum and keep paging on. Example: replies of 15 rows
     * and then 4 rows load pages 1 and 2, leave pageNum at 2 and clear loadMoreDataFlag.
     */
    private void sendQueryTradesRequest(String beginDate ,String endDate ,int state,String oredr_id){
        switchDialogLoadStatus(CommonConstant.LoadType.loading);
        // A reply for a dialog that has been closed since is dropped.
        final DialogListAdapter requestAdapter = dialogListAdapter;
        appAction.sendQueryTradesRequest(getUser(), beginDate, endDate, state, pageNum, pageSize, oredr_id, new ActionCallbackListener<List<StatisticalChargeInfo>>() {

            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                if (requestAdapter != dialogListAdapter) {
                    return;
                }

                if (data.size() == 0) {//该条件说明没有一条数据，需要提示用户没有数据拉
                    switchDialogLoadStatus(CommonConstant.LoadType.noData);
                    loadMoreDataFlag = false;

                }
                if (data.size() > 0 && data.size() < pageSize) {//分成两种情况 >0和>=minNum   如果大于0且小于最小请求条数，说明数据已经加载完毕
                    dataForChannelList.addAll(data);
                    switchDialogLoadStatus(CommonConstant.LoadType.noData);
                    dialogListAdapter.notifyDataSetChanged();
                    loadMoreDataFlag = false;
                    // Set to the new row count here; the next onScroll replaces it with the
                    // visible position.
                    lastItem = dataForChannelList.size();
                }
                if(data.size() == pageSize){
                    //如果是等于最小数，则会继续加载
                    dataForChannelList.addAll(data);
                    switchDialogLoadStatus(CommonConstant.LoadType.more);
                    dialogListAdapter.notifyDataSetChanged();
                    loadMoreDataFlag = true;
                    pageNum++;
                    lastItem = dataForChannelList.size();
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // The dialog footer shows the failure; loadMoreDataFlag and pageNum stay as they
                // were.
                switchDialogLoadStatus(CommonConstant.LoadType.fail);
            }
        });
    }

    /**
     * Fetches the whole day's paid and refunded trades for printing as two independent requests,
     * so their replies may arrive in either order; it also puts the dialog footer into loading.
     */
    private void sendQueryTradesPrintRequest(String beginDate ,String endDate){
        switchDialogLoadStatus(CommonConstant.LoadType.loading);
        final String bDate = beginDate;
        final String eDate = endDate;
        dtStr = beginDate;
        // State 1 fills paidList and state 11 (the refund records) fills refundedList. Both are
        // cleared first, so each stays null until its callback for this day succeeds; a reply
        // for a day no longer shown is dropped.
        paidList = null;
        refundedList = null;
        // Passes null for page number and size, so this request does not follow the dialog's
        // paging.
        appAction.sendQueryTradesRequest(getUser(), bDate, eDate, CommonConstant.PAIED, null, null, "", new ActionCallbackListener<List<StatisticalChargeInfo>>() {
            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                if (bDate.equals(dtStr)) {
                    paidList = data;
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                // A failure only marks the dialog footer; the matching list stays null, so the
                // print button keeps answering with the loading message until the day is fetched
                // again.
                switchDialogLoadStatus(CommonConstant.LoadType.fail);
            }
        });
        appAction.sendQueryTradesRequest(getUser(), bDate, eDate, CommonConstant.REFUNDED_SUCCESS, null, null, "", new ActionCallbackListener<List<StatisticalChargeInfo>>() {
            @Override
            public void onSuccess(List<StatisticalChargeInfo> data) {
                if (bDate.equals(dtStr)) {
                    refundedList = data;
                }
            }

            @Override
            public void onFailure(String errorEvent, String message) {
                switchDialogLoadStatus(CommonConstant.LoadType.fail);
            }
        });
    }

    /**
     * Sets the main footer for a load state, with the divider shown only when dataList has rows.
     * Only fail makes the footer clickable and routes taps to onClick as a retry; the other states
     * turn clicking off again.
     */
    private void switchLoadStatus(CommonConstant.LoadType type) {
        if (dataList.size() == 0) {
            load_more_data_solid.setVisibility(View.GONE);
        }else {
            load_more_data_solid.setVisibility(View.VISIBLE);
        }

        if (type == CommonConstant.LoadType.fail) {
            load_more_data_layout.setClickable(true);
            load_more_data_layout.setOnClickListener(this);
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_content.setText(getText(R.string.query_list_failure));
        }
        if (type == CommonConstant.LoadType.noData) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_content.setText(getText(R.string.no_more_data));
        }
        if (type == CommonConstant.LoadType.more) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setVisibility(View.GONE);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            load_more_data_content.setText(getText(R.string.load_more_data));
        }
        if (type == CommonConstant.LoadType.loading) {
            load_more_data_layout.setClickable(false);
            load_more_data_img.setBackgroundResource(R.drawable.loading);
            // The cast needs the loading drawable to be an animation list, since getBackground
            // returns it as set just above.
            load_more_data_img_an = (AnimationDrawable) load_more_data_img.getBackground();
            load_more_data_img_an.start();
            load_more_data_img.setVisibility(View.VISIBLE);
            load_more_data_content.setText(getText(R.string.loading));
        }
    }

    /**
     * Same states for the dialog footer, keyed on dataForChannelList; unlike the main footer, fail
     * does not make it clickable, so a retry comes from scrolling to the footer.
     */
    private void switchDialogLoadStatus(CommonConstant.LoadType type) {
        if (dataForChannelList.size() == 0) {
            dialog_load_more_data_solid.setVisibility(View.GONE);
        }else {
            dialog_load_more_data_solid.setVisibility(View.VISIBLE);
        }

        if (type == CommonConstant.LoadType.fail) {
            dialog_load_more_data_img.setVisibility(View.VISIBLE);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            dialog_load_more_data_content.setText(getText(R.string.query_list_failure));
        }
        if (type == CommonConstant.LoadType.noData) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.no_data_img);
            dialog_load_more_data_img.setVisibility(View.GONE);
            dialog_load_more_data_content.setText(getText(R.string.no_more_data));
        }
        if (type == CommonConstant.LoadType.more) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setVisibility(View.GONE);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.loading);
            dialog_load_more_data_content.setText(getText(R.string.load_more_data));
        }
        if (type == CommonConstant.LoadType.loading) {
            dialog_load_more_data_layout.setClickable(false);
            dialog_load_more_data_img.setBackgroundResource(R.drawable.loading);
            dialog_load_more_data_img_an = (AnimationDrawable) dialog_load_more_data_img.getBackground();
            dialog_load_more_data_img_an.start();
            dialog_load_more_data_img.setVisibility(View.VISIBLE);
            dialog_load_more_data_content.setText(getText(R.string.loading));
        }
    }

    /**
     * Callback for passing a Uri from this fragment to its listener.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards through mListener.
         */
        void onFragmentInteraction(Uri uri);
    }



}
