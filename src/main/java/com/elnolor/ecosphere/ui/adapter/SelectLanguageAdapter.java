/*
 * Binds a list of LanguageModel entries to rows that show the language name, with an image that is
 * visible only on the selected entry. Rows are recycled through the standard convertView and tag
 * pattern.
 */
package com.elnolor.ecosphere.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.bean.LanguageModel;

import java.util.ArrayList;

/**
 * 选择语言配置adapter
 * 
 * @ClassName: SelectLanguageAdapter
 */
@SuppressLint("InflateParams")
public class SelectLanguageAdapter extends BaseAdapter {

	private String tag = SelectLanguageAdapter.class.getSimpleName();

	private Context context;

	private LayoutInflater layoutInflater;

	private ArrayList<LanguageModel> list;
	/**
	 * A single holder field is shared by every getView call; each call overwrites it before use,
	 * so it carries no state between rows.
	 */
	private Holder holder;

	public SelectLanguageAdapter(Context c, ArrayList<LanguageModel> list) {
		context = c;
		this.list = list;
		layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView != null) {
			// A recycled row already carries its holder in its tag from the first inflation below.
			holder = (Holder) convertView.getTag();
		} else {
			// With a null parent, the layout root's own layout parameters are not applied; the
			// list supplies default ones instead.
			convertView = layoutInflater.inflate(R.layout.zhw_select_language_base, null);
			holder = new Holder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_zhongwen = (TextView) convertView.findViewById(R.id.tv_zhongwen);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		}
		LanguageModel m = list.get(position);
		if (m != null) {
			holder.tv_name.setText(m.getName());
			// Both branches set the image visibility, so a recycled row never keeps the check
			// state of the language it showed before.
			if (m.isSelected()) {
				holder.img.setVisibility(View.VISIBLE);
			} else {
				holder.img.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	public class Holder {
		TextView tv_name;
		TextView tv_zhongwen;
		ImageView img;
	}

}
