package com.lordavia.magicbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shows a list of names, one text row each; getItem returns the name.
 */
public class AdapterGridView extends BaseAdapter {

	private List<String> itemList;

	public AdapterGridView(List<String> list) {
		itemList = list;
	}

	@Override
	public int getCount() {
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
		((TextView) convertView).setText(itemList.get(position));
		return convertView;
	}
}
