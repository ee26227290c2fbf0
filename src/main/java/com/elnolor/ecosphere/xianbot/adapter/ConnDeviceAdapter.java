/*
 * Lists ConnDevice entries in rows inflated from item_device_conn, setting each row's image to the
 * entry's picture resource and its text to the entry's name. The list is stored by reference, not
 * copied, so changes to it show after notifyDataSetChanged. getView reuses convertView when given
 * and looks up both child views on each call.
 */
package com.elnolor.ecosphere.xianbot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.xianbot.entity.ConnDevice;

import java.util.List;

/**
 * Lists the models that can be added: picture and name of each ConnDevice.
 */
public class ConnDeviceAdapter extends BaseAdapter {
	private Context mcontext;
	private List<ConnDevice> mlist;

	public ConnDeviceAdapter(Context context, List<ConnDevice> list) {
		mcontext = context;
		mlist = list;
	}

	@Override
	public int getCount() {
		return mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false takes layout params from it without attaching; the list
			// attaches the row itself.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.item_device_conn, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(mlist.get(position).getPicId());
		((TextView) convertView.findViewById(R.id.name)).setText(mlist.get(position).getDeviceName());
		return convertView;
	}
}
