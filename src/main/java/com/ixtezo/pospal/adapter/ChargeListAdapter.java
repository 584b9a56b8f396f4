/*
 * Renders each ChargeInfo in the inherited itemList as one row showing order code, start time,
 * payment-status label and a signed amount. getView inflates flow_list_item only when no recycled
 * row is passed in, and caches its four TextViews in a ViewHolder kept in the row's tag. The
 * status string is used twice: SysHelp.getPayStatus turns it into the label, and an integer
 * comparison with CommonConstant.REFUNDED_APPLY picks the amount's sign.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.common.CommonConstant;
import com.ixtezo.pospal.common.SysHelp;
import com.ixtezo.pospal.model.ChargeInfo;

public class ChargeListAdapter extends KBaseAdapter<ChargeInfo> {

	public ChargeListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ixtezo", "ChargeListAdapter getView");
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.flow_list_item, null);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
			holder.beginDate = (TextView) convertView
					.findViewById(R.id.beginDate);
			holder.channel = (TextView) convertView.findViewById(R.id.channel);
			holder.amt = (TextView) convertView.findViewById(R.id.amt);
			// The else branch reads this tag back; without it getTag would return null and the
			// setText calls below would throw on the first recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String date = itemList.get(position).getBEGIN_TIME_STR();
		String state = itemList.get(position).getSTATE();
		holder.orderId.setText(itemList.get(position).getChangeDownCode());
		holder.beginDate.setText(date);
		holder.channel.setText(SysHelp.getPayStatus(context, state));
		// Statuses numbered 10 and up (the refunded-* codes and REFUND 99) show a minus sign,
		// lower ones a plus, e.g. state "11" with fee "1250" shows "-12.50". A null or non-numeric
		// state makes parseInt throw NumberFormatException.
		if (Integer.parseInt(state) >= CommonConstant.REFUNDED_APPLY)
			holder.amt.setText("-"
					+ SysHelp.strToAMT(itemList.get(position).getTotal_fee()));
		else
			holder.amt.setText("+"
					+ SysHelp.strToAMT(itemList.get(position).getTotal_fee()));
		Log.d("ixtezo", "ChargeListAdapter getView end ");
		return convertView;
	}

	static class ViewHolder {
		TextView orderId;
		TextView beginDate;
		TextView channel;
		TextView amt;
	}

}
