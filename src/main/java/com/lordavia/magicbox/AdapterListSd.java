/*
 * List adapter that renders one row per GetterSdDetails entry, showing its name, a bar filled to
 * the used share of its capacity, and its free and total sizes. Sizes are shown in MB and switch
 * to GB above 1024.
 */
package com.lordavia.magicbox;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class AdapterListSd extends BaseAdapter {

	private List<GetterSdDetails> itemList ; 
	/**
	 * Keeps the caller's list reference, so later changes to that list appear after
	 * notifyDataSetChanged.
	 */
	public AdapterListSd(List<GetterSdDetails> list) {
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
		// Rows are recycled; a new row is inflated only when no old view is offered.
		if(convertView == null)
		{
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.item_layout_sd_list, parent, false);
		}
		
		String unit = " MB";
		
		GetterSdDetails item = itemList.get(position);
		
		TextView sdNameView = (TextView)convertView.findViewById(R.id.textView1);
		ProgressBar progress = (ProgressBar)convertView.findViewById(R.id.progressBar1);
		TextView freeSpaceView = (TextView)convertView.findViewById(R.id.textView3);
		TextView totalSizeView = (TextView)convertView.findViewById(R.id.textView5);
		ImageView view = (ImageView)convertView.findViewById(R.id.imageView1);
		
		sdNameView.setText(item.getName());
		
		long freeSpace = item.getSdFree();
		long totalSize = item.getSdSize();
		// Integer division truncates: 300 free of 1000 total gives 30000/1000 = 30, so the bar
		// shows 70 used. When total is 0 the division is skipped and percent stays at free*100.
		long percent = freeSpace*100;
		if(totalSize != 0)
			percent = percent / totalSize;
		int freePercent = (int)Math.round((double)percent);
		int usedPercent = 100-freePercent;
		progress.setProgress(usedPercent);
		
		// Values above 1024 MB are shown in GB with at most two decimals
		if(freeSpace > 1024)
		{
			double freeGb = freeSpace/1024.0;
			unit = " GB";
			// Cuts the decimal string to two places without rounding: 1536 MB gives 1.5, shown as
			// "1.5 GB", and 2000 MB gives 1.953125, shown as "1.95 GB".
			freeSpaceView.setText(Double.toString(freeGb).substring(0, Math.min(Double.toString(freeGb).length(), Double.toString(freeGb).indexOf(".")+3)) + unit);
		}
		else
			freeSpaceView.setText(Long.toString(freeSpace) + unit);
		if(totalSize > 1024)
		{
			double totalGb = totalSize/1024.0;
			unit = " GB";
			totalSizeView.setText(Double.toString(totalGb).substring(0, Math.min(Double.toString(totalGb).length(), Double.toString(totalGb).indexOf(".")+3)) +unit);
		}
		else
			totalSizeView.setText(Long.toString(totalSize) + unit);
		return convertView;
	}
	
}
