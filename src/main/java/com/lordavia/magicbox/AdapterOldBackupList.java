/*
 * List adapter for backup entries that caches each row's text views in a ViewHolder kept in the
 * row's tag. Each row shows this device's name and Android ID from CommonTasks together with the
 * entry's backup name in the date field, and row backgrounds alternate. A null list counts as
 * empty, and updateList swaps in a new list and refreshes the view.
 */
package com.lordavia.magicbox;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterOldBackupList extends BaseAdapter {

	private Activity activity;
	private LayoutInflater inflater=null;
	private List<GetterBackupList> itemList ;
	/**
	 * Even positions get oddColor and odd positions get evenColor in getView.
	 */
	private int oddColor = 0x2033B5E5;
	private int evenColor = 0x00FFFFFF;
	
	/**
	 * Holds a row's three text views so that recycled rows skip findViewById.
	 */
	static class ViewHolder{
		TextView textViewDevice;
		TextView textViewSerial;
		TextView textViewDate;
		
	}

	public AdapterOldBackupList(Activity a, List<GetterBackupList> oldBackupList) {
		activity = a;
		itemList = oldBackupList;
		inflater=(LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	@Override
	public int getCount() {
		return itemList==null ? 0 : itemList.size();
	}

	@Override
	public Object getItem(int position) {
		return itemList==null ? null : itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Returns -1 when there is no list; otherwise the position serves as the id.
		return itemList==null ? -1 : position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(null == convertView)
		{
			convertView = inflater.inflate(R.layout.restore_list_laout, parent, false);
			convertView.setPadding(20, 10, 10, 10);
			TextView device = (TextView)convertView.findViewById(R.id.textViewDevice);
			TextView serial = (TextView)convertView.findViewById(R.id.textViewSerial);
			TextView date = (TextView)convertView.findViewById(R.id.textViewBackupDate);
			
			holder = new ViewHolder();
			holder.textViewDevice = device;
			holder.textViewSerial = serial;
			holder.textViewDate = date;
			// The holder goes into the tag so the else branch can recover it when this row is
			// reused.
			convertView.setTag(holder);
		}
		else
			holder = (ViewHolder)convertView.getTag();


		if(itemList !=null)
		{
			GetterBackupList item = itemList.get(position);
							
			// Device name and ID come from the running device, not from the backup item, so every
			// row shows the same two values.
			holder.textViewDevice.setText(CommonTasks.getDeviceName());
			holder.textViewSerial.setText(CommonTasks.getAndroidId(activity));
			holder.textViewDate.setText(item.getBackupName().toString());
		
			// Alternate row background colors
			if(position % 2 == 0)
				convertView.setBackgroundColor(oddColor);
			else
				convertView.setBackgroundColor(evenColor);
		}

		return convertView;
	}
 

	/**
	 * Replaces the list reference and notifies observers, so the ListView queries getCount again
	 * and redraws.
	 */
	public void updateList(ArrayList<GetterBackupList> list)
	{
		itemList = list;
		notifyDataSetChanged();
	}
}
