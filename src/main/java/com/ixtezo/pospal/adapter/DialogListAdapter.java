/*
 * Binds StatisticalChargeInfo summaries to dialog_statistical_item rows with date, payment channel
 * name, count and amount. It uses the same recycle pattern as the other adapters: inflate and
 * cache the TextViews in a DialogHolder tag on a fresh row, or reuse the holder from a recycled
 * one. The channel code goes through SysHelp.toChannelNameByType and the amount through
 * SysHelp.strToAMT.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.StatisticalChargeInfo;

public class DialogListAdapter extends KBaseAdapter<StatisticalChargeInfo> {
	public DialogListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        DialogHolder holder = null;
        if (view == null) {
            holder = new DialogHolder();
            view = LayoutInflater.from(context).inflate(R.layout.dialog_statistical_item, null);
            holder.beginDate = (TextView) view.findViewById(R.id.dialog_statistical_item_date);
            holder.channel = (TextView) view.findViewById(R.id.dialog_statistical_item_channel);
            holder.num = (TextView) view.findViewById(R.id.dialog_statistical_item_num);
            holder.amt = (TextView) view.findViewById(R.id.dialog_statistical_item_amt);
            view.setTag(holder);
        } else {
            holder = (DialogHolder) view.getTag();
        }

        // Unmatched or null payment terms fall back to the Alipay label inside
        // toChannelNameByType, and "0" gives the unknown label.
        String channelType = itemList.get(i).getPaymentTerm();
        holder.beginDate.setText(itemList.get(i).getDtStr());
        holder.channel.setText(SysHelp.toChannelNameByType(context, channelType));
        holder.num.setText(itemList.get(i).getNum());
        // The amount is divided by 100 and rounded to two decimals, e.g. "305" shows "3.05"; a
        // null or empty amount shows "0.00".
        holder.amt.setText(SysHelp.strToAMT(itemList.get(i).getAmount()));
        
        return view;
	}
	
	/**
	 * Static nested class, so each holder keeps no reference to the adapter that created it.
	 */
	private static class DialogHolder {
		TextView beginDate;
		TextView channel;
		TextView num;
		TextView amt;
	}
}
