/*
 * Feeds an animated expandable list in which each group is a SortModel drawn as a header row and
 * each child is drawn as a country row showing its English name, plus a check mark when it is
 * selected. Every group and child lookup indexes straight into the list held from the constructor,
 * so rows show whatever that list contains when they are drawn. getPositionForSection lets a
 * letter index jump to the first group whose sort letters begin with that letter.
 */
package com.elnolor.ecosphere.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.ui.bean.CountryModel;
import com.elnolor.ecosphere.ui.bean.SortModel;
import com.elnolor.ecosphere.view.AnimatedExpandableListView;

import java.util.List;

/**
 * Expandable ListView适配器
 */
@SuppressLint("NewApi")
public class CountryListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter implements SectionIndexer{
	/**
	 * Holds the caller's list by reference, so changes the caller makes to it show up on the next
	 * redraw.
	 */
	private List<SortModel> mList;
	private Context context;
	private LayoutInflater inflater;

	public CountryListAdapter(Context context, List<SortModel> list) {
		this.mList = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Looks the child up inside the group's own child list, so childPosition counts from zero
		// within each group.
		return mList.get(groupPosition).getmChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within a group, so two groups can share the same child ids.
		return childPosition;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// A recycled row reuses its cached holder, which skips the findViewById lookups.
		ViewHolder holder = null;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.child, parent,false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
			convertView.setTag(holder);
		}else {
			holder =(ViewHolder) convertView.getTag();
		}
		// The check mark is hidden before binding because a recycled row may still show it from
		// another country; only a checked country turns it back on.
		holder.imgCheck.setVisibility(View.GONE);
		// Children must be CountryModel instances, or this assignment fails.
		CountryModel m = mList.get(groupPosition).getmChild().get(childPosition);
		if(m!=null){
			holder.text.setText(m.country_name_en);
			if(m.ischeck){
				holder.imgCheck.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		return mList.get(groupPosition).getmChild().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return  mList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Header rows use their own holder type because they inflate a different layout from child
		// rows.
		HeaderViewHolder  holder = null;
		if(convertView == null){
			holder = new HeaderViewHolder();
			convertView = inflater.inflate(R.layout.header, parent,false);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(holder);
		}else {
			holder = (HeaderViewHolder) convertView.getTag();
		}
		holder.text.setText(mList.get(groupPosition).getName());
		return convertView;
	}


	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which shift whenever the list changes, so they cannot be
		// reported as stable.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ViewHolder {
        ImageView imgCheck;
        TextView text;
    }
    class HeaderViewHolder {
        TextView text;
    }

	@Override
	public int getPositionForSection(int section) {
		// Scans groups in list order and returns the first match, so duplicate leading letters
		// resolve to the earliest group.
		for (int i = 0; i < getGroupCount(); i++) {
			 // Uppercasing makes the match case-blind: section 66 ('B') matches sort letters
			 // "b..." as well as "B...". Each group's sort letters must be non-null and non-empty
			 // to be read here.
			 char firstChar = mList.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// -1 means no group starts with the requested letter.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}
}
