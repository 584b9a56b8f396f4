/*
 * Shows VerifyOrder entries in verify_list_item rows with verification code, date, goods count and
 * goods name. getView inflates and caches the four TextViews in a ViewHolder tag only for new rows
 * and reuses the tag on recycled ones. Every value is passed to setText as returned, with no
 * formatting or lookup, and debug messages mark the start and end of each call.
 */
package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtezo.pospal.R;
import com.ixtezo.pospal.model.VerifyOrder;

public class VerifyListAdapter extends KBaseAdapter<VerifyOrder> {

	public VerifyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d("ixtezo", "VerifyListAdapter getView");
		ViewHolder holder = null;
		// A recycled row already carries its holder, so the findViewById calls run only once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.verify_list_item, null);
			holder.verifyCode = (TextView) convertView
					.findViewById(R.id.verifyCode);
			holder.verifyDate = (TextView) convertView
					.findViewById(R.id.verifyDate);
			holder.verifyCount = (TextView) convertView
					.findViewById(R.id.verifyCount);
			holder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.verifyCode.setText(itemList.get(position).getVerifyCode());
		holder.verifyDate.setText(itemList.get(position).getVerifyDate());
		// The count is set as the getter returns it; unlike the charge rows, no conversion or sign
		// is applied here.
		holder.verifyCount.setText(itemList.get(position).getGoodsCount());
		holder.goodsName.setText(itemList.get(position).getGoodsName());
		Log.d("ixtezo", "VerifyListAdapter getView end ");
		return convertView;
	}

	static class ViewHolder {
		TextView verifyCode;
		TextView verifyDate;
		TextView verifyCount;
		TextView goodsName;
	}

}
