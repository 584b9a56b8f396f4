package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.TradeFundBill;

/**
 * The fund bills of a trade: the channel label (already mapped by SysHelp.getFundChannel when
 * parsed) and its amount in yuan, as on the printed receipt.
 */
public class FundListAdapter extends KBaseAdapter<TradeFundBill> {

	public FundListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_fund_bill, null);
			holder.fundChannel = (TextView) convertView.findViewById(R.id.fund_bill_channel);
			holder.amount = (TextView) convertView.findViewById(R.id.fund_bill_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TradeFundBill bill = itemList.get(position);
		holder.fundChannel.setText(bill.getFund_channel());
		holder.amount.setText(bill.getAmount() + "元");
		return convertView;
	}

	static class ViewHolder {
		TextView fundChannel;
		TextView amount;
	}
}
