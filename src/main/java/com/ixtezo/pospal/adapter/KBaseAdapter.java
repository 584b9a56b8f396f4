package com.ixtezo.pospal.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: rows come from itemList, which setItems shares with the caller (the
 * caller changes the list and calls notifyDataSetChanged).
 */
public abstract class KBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> itemList = new ArrayList<T>();

	public KBaseAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<T> itemList) {
		this.itemList = itemList;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public T getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
