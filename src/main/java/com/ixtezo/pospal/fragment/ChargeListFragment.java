/*
 * Lists the logged-in operator's trades page by page, searchable by order number. onCreate builds
 * the AppAction, and onCreateView builds a RecordListPager around the record layout. The pager's
 * sendRequest hands the order number, date range and page to sendQueryTradesRequest, and its
 * openItem starts the trade detail for a result. onResume reloads the list and onActivityResult
 * passes the result code to the pager. Both need the view to exist already, because the pager is
 * only created in onCreateView.
 */
package com.ixtezo.pospal.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.action.ActionCallbackListener;
import com.ixtezo.pospal.action.AppAction;
import com.ixtezo.pospal.action.AppActionImpl;
import com.ixtezo.pospal.activity.CodePayActivity;
import com.ixtezo.pospal.activity.TradeDetailActivity;
import com.ixtezo.pospal.adapter.ChargeListAdapter;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.model.ChargeInfo;
import com.ixtezo.pospal.view.RecordListPager;

import java.util.List;

/**
 * Section 2 of CodePayActivity: the operator's trades in a date range, filtered by order number,
 * on the record list of VerifyRecordActivity (its layout and RecordListPager). A row opens
 * TradeDetailActivity; a RESULT_OK from it removes the row.
 */
public class ChargeListFragment extends BaseFragment {
    /**
     * Bundle key under which newInstance stores the section number that onAttach and
     * onHiddenChanged read back.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code for the trade detail; onActivityResult does not check it and forwards only the
     * result code.
     */
    private static final int OPEN_TRADE_ACTIVITY = 1;

    /**
     * Set in onCreate and used by the pager's sendRequest, so no page can be requested before
     * onCreate has run.
     */
    private AppAction appAction;
    /**
     * Created in onCreateView; onResume and onActivityResult dereference it without a null check.
     */
    private RecordListPager<ChargeInfo> pager;

    /**
     * For example, newInstance(2) stores 2 in the arguments, and onAttach then reports section 2
     * to CodePayActivity.
     */
    public static ChargeListFragment newInstance(int sectionNumber) {
        ChargeListFragment fragment = new ChargeListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept empty and public so the framework can recreate the fragment; the section number comes
     * back with the saved arguments.
     */
    public ChargeListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appAction = new AppActionImpl(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        // The host's toolbar is used; the layout's own one is VerifyRecordActivity's.
        view.findViewById(R.id.toolbar).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.verification_number_id)).setHint(R.string.trade_order_no_hint);
        // Rows are drawn by ChargeListAdapter and fetched CommonConstant.pageSize at a time.
        pager = new RecordListPager<ChargeInfo>(getActivity(), view, new ChargeListAdapter(getActivity()),
                CommonConstant.pageSize) {
            @Override
            protected void sendRequest(String orderId, String beginDate, String endDate, int pageNum, int pageSize,
                    ActionCallbackListener<List<ChargeInfo>> listener) {
                // The user is fetched again on each request; the pager's order number goes in
                // after the page size, and the two null arguments leave those parameters unset.
                appAction.sendQueryTradesRequest(getUser(), beginDate, endDate, null, pageNum, pageSize,
                        orderId, null, listener);
            }

            @Override
            protected void openItem(ChargeInfo charge) {
                Intent intent = new Intent(getActivity(), TradeDetailActivity.class);
                intent.putExtra("charge", charge);
                // Started from the fragment rather than the activity, so the answer returns to
                // this fragment's onActivityResult.
                startActivityForResult(intent, OPEN_TRADE_ACTIVITY);
            }
        };
        return view;
    }

    /**
     * Reloads today's trades whenever the host comes back, so new payments show; coming back from
     * the trade detail keeps the list.
     */
    @Override
    public void onResume() {
        super.onResume();
        pager.initData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs before the superclass call; any result from an activity this fragment started
        // reaches the pager, whatever its request code.
        pager.onActivityResult(resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CodePayActivity; any other host makes the cast throw.
        super.onAttach(activity);
        ((CodePayActivity) activity).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only showing the fragment again re-announces the section; hiding it reports nothing.
        if (!hidden) {
            ((CodePayActivity) getActivity()).onSectionAttached(getArguments().getInt(ARG_SECTION_NUMBER));
        }
    }
}
