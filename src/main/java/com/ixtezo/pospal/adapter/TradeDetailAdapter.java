/*
 * Fills statistis_list_item rows from StatisticalChargeInfo entries with a date string, a count
 * and an amount. It follows the adapters' recycle pattern, looking the TextViews up once per
 * inflated row and reading them back from the tag afterwards. The amount is formatted by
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

public class TradeDetailAdapter extends KBaseAdapter<StatisticalChargeInfo> {
	public TradeDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewGroup) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.statistis_list_item, null);
			holder.dtStr = (TextView) convertView.findViewById(R.id.statistical_item_dtStr);
			holder.num = (TextView) convertView.findViewById(R.id.statistical_item_num);
			holder.amount = (TextView) convertView.findViewById(R.id.statistical_item_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.dtStr.setText(itemList.get(i).getDtStr());
		holder.num.setText(itemList.get(i).getNum());
		// strToAMT turns e.g. "12000" into "120.00" and an empty or null amount into "0.00".
		holder.amount.setText(SysHelp.strToAMT(itemList.get(i).getAmount()));
        
        return convertView;
	}
	
	/**
	 * Unlike the static holders in the other adapters, this is an inner class, so each instance
	 * also holds a reference to its adapter.
	 */
	class ViewHolder {
		TextView dtStr;
		TextView num;
		TextView amount;
	}
}
