/*
 * Builds the purifier's "more" menu as a list of rows made from a string array and an icon table.
 * Two of the rows, do-not-disturb and firmware version, get their status text filled in later.
 * onActivityCreated builds the rows, registers a broadcast receiver, attaches the adapter and
 * sends two query commands through the activity's Purify3DataManager. When a matching broadcast
 * arrives, the receiver reads the new value from that same data manager, stores it on the flagged
 * row and refreshes the adapter. Tapping a row opens the matching detail fragment under a tag, and
 * the receiver is unregistered in onDestroyView.
 */
package com.elnolor.ecosphere.purifier3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.FragmentTransferControl;
import com.elnolor.ecosphere.util.StringUtil;
import com.elnolor.ecosphere.view.ECOActionBar;

import java.util.ArrayList;

public class Purify3MoreListFragment extends Fragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ECOActionBar mECOActionBar;
	private Purify3MoreActivity mActivity;
	private ListView listView;
	private String[] purify3Strings;
	/**
	 * Icons are paired with the string array by index, so entry i is the icon for
	 * purify3Strings[i]. This array must hold at least as many entries as the string array, or the
	 * build loop throws ArrayIndexOutOfBoundsException.
	 */
	private int[] itemPngs = { R.drawable.purify3_pretiming,R.drawable.purify3_no_trouble,  R.drawable.purify3_consumable,
			R.drawable.purify3_worknote, R.drawable.purify3_reset_map, R.drawable.purify3_xbset,R.drawable.purify3_help };
	private ArrayList<Purify3MoreData> itemList = new ArrayList<Purify3MoreData>();
	private AirPurifierCommand air;
	private PurifyMoreAdapter purifyMoreAdapter;
	/**
	 * The receiver uses these direct references to the two status rows, so it can set their text
	 * without searching itemList.
	 */
	private Purify3MoreData undisturbData;
	private Purify3MoreData versionPurifyData;
	private String versionNum;
	private Purify3DataManager mDataManager;
	private static final String TAG_BOOKING = "tag_booking";
	private static final String TAG_DISTURB = "tag_disturb";
	private static final String TAG_LOG = "tag_log";
	private static final String TAG_FILTER = "tag_filter";
	private static final String TAG_RESETMAP = "tag_reset_map";
	private static final String TAG_VERSION = "tag_version";
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The view is inflated without a parent, so layout params from the XML root are not
		// resolved against container.
		View view = inflater.inflate(R.layout.purify3_more_fragment, null);
		mECOActionBar = (ECOActionBar) view.findViewById(R.id.eco_action_bar);
		listView = (ListView) view.findViewById(R.id.pur_listview);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (Purify3MoreActivity) getActivity();
		air = new AirPurifierCommand();
		purify3Strings = mActivity.getResources()
				.getStringArray(R.array.purify3morearr);
		// The list is cleared first so that running onActivityCreated again replaces the rows
		// instead of adding a second set.
		itemList.clear();

		for (int i = 0; i <= purify3Strings.length - 1; i++) {
			Purify3MoreData data = new Purify3MoreData();
			data.setPurify3Strings(purify3Strings[i]);
			data.setDrawableRes(itemPngs[i]);
			// Row 1 is the do-not-disturb row and row 5 is the version row. Their flags make
			// getView show a status area instead of the plain layout.
			if (i == 1) {
				data.setUndisturbedItem(true);
				undisturbData = data;
			}
			if (i == 5) {
				data.setVersionItem(true);
				versionPurifyData = data;
			}
			itemList.add(data);
		}
		IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("BROADCAST_RECEIVE_VERSIONNUM");
        intentFilter.addAction("BROADCAST_RECEIVE_ISUNDISTURB");
        // The receiver is registered here and unregistered in onDestroyView, so status updates are
        // only applied while this view exists.
        getActivity().registerReceiver(mReceiver, intentFilter);
		purifyMoreAdapter = new PurifyMoreAdapter();
		listView.setAdapter(purifyMoreAdapter);
		listView.setOnItemClickListener(this);

		mDataManager = mActivity.getDataManager();
		
        // The replies are not read here; the receiver picks up the values from mDataManager when
        // the matching broadcast arrives. Until then both status rows show a progress bar.
        mDataManager.sendCommand(air.getFirmwareVersion());
        mDataManager.sendCommand(air.getBlockTimeState());

		mECOActionBar.setTitle(mActivity.getString(R.string.purify_more));
		mECOActionBar.setTitleColor(getResources()
				.getColor(R.color.titleColor));
		mECOActionBar.setLeftImage(R.drawable.back_dark2, this);
	}
	 private BroadcastReceiver mReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            if(intent.getAction().equals("BROADCAST_RECEIVE_VERSIONNUM")){
	                // Broadcasts that arrive before the rows and adapter exist are ignored.
	                // notifyDataSetChanged makes the list call getView again so the new text
	                // appears.
	                if(itemList.size()>0 && purifyMoreAdapter!=null){
	                	versionPurifyData.setVersionName(mDataManager.getFwVersion());
	                    purifyMoreAdapter.notifyDataSetChanged();
	                }
	            }
	            else if(intent.getAction().equals("BROADCAST_RECEIVE_ISUNDISTURB")){
	            	if(itemList.size()>0 && purifyMoreAdapter!=null){
	            		// The on/off label for the do-not-disturb row.
	            		String undisturbedName;
	            		// The label is chosen from the data manager's stored on/off state, not
	            		// from the intent's extras.
	            		if(mDataManager.isBlockTimeOn())
	            		  undisturbedName= getResources().getString(R.string.undisturbed_turn_on);
	            		else
	            		  undisturbedName= getResources().getString(R.string.undisturbed_turn_off);
	            		undisturbData.setUndisturbedName(undisturbedName);
	            		purifyMoreAdapter.notifyDataSetChanged();
	            	}
	            }
	        }
	    };

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
	}

	/**
	 * Adapter over itemList in which every row uses the same item layout and reads its content
	 * from the matching Purify3MoreData.
	 */
	public class PurifyMoreAdapter extends BaseAdapter {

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
			// Every row reports id 0; onItemClick dispatches on position, not on id.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on every call instead of reusing convertView, so each row
			// starts from the layout's default visibility.
			View itemView = LayoutInflater.from(mActivity).inflate(
					R.layout.purify3_item_layout, null);
			Purify3MoreData dataItem = itemList.get(position);
			TextView dataText = (TextView) itemView.findViewById(R.id.more_text);
			ImageView iconImage = (ImageView) itemView.findViewById(R.id.logo);
			ImageView arrowImage = (ImageView) itemView.findViewById(R.id.arrow_icon);
			ProgressBar  proBar = (ProgressBar) itemView.findViewById(R.id.progressBar1);
           TextView versionText = (TextView) itemView.findViewById(R.id.app_version);
           
           // A status row shows the spinner while its text is null or empty, and shows the text
           // once it is set. For example, a null version name shows the spinner, and a non-empty
           // one hides the spinner and shows the name. The version row hides the arrow because it
           // opens nothing.
           if(dataItem.isVersionItem()){
        	   arrowImage.setVisibility(View.INVISIBLE);
        	   if(StringUtil.isEmpty(dataItem.getVersionName())){
            	   proBar.setVisibility(View.VISIBLE);
            	   versionText.setVisibility(View.GONE);
               }
               else{
            	   proBar.setVisibility(View.GONE);
            	   versionText.setVisibility(View.VISIBLE);
            	   versionText.setText(dataItem.getVersionName());
               }
           }else if(dataItem.isUndisturbedItem){
        	   arrowImage.setVisibility(View.VISIBLE);
        	   if(StringUtil.isEmpty(dataItem.getUndisturbedName())){
            	   proBar.setVisibility(View.VISIBLE);
            	   versionText.setVisibility(View.GONE);
               }else{
            	   proBar.setVisibility(View.GONE);
            	   versionText.setVisibility(View.VISIBLE);
            	   versionText.setText(dataItem.getUndisturbedName());
               }
           }else{
        	   // Plain rows hide both status views and show only the navigation arrow.
        	   proBar.setVisibility(View.GONE);
           	   versionText.setVisibility(View.GONE);
           	   arrowImage.setVisibility(View.VISIBLE);
           }
           iconImage.setImageResource(dataItem.getDrawableRes());
			dataText.setText(dataItem.getPurify3Strings());
			return itemView;
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.example.ecosphere.R.id.back) {
			mActivity.finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are matched by position, so the order of the string array decides which screen
		// opens. Positions above 4 open nothing here.
		if (position == 0) {
			// With no stored points, an empty-state fragment opens instead of the booking list,
			// under the same tag.
			if(mDataManager.getPurifyPointArray().size() == 0){
				BookingNoPointFragment bookingNoFragment = new BookingNoPointFragment();
				FragmentTransferControl.openFragment(mActivity, TAG_BOOKING, bookingNoFragment);
			}else{
			Purify3BookingListFragment bookingFragment = new Purify3BookingListFragment();
			FragmentTransferControl.openFragment(mActivity, TAG_BOOKING, bookingFragment);
			}
		} else if (position == 1) {
			Purify3UndisturbFragment purDisturbFragment = new Purify3UndisturbFragment();
			FragmentTransferControl.openFragment(mActivity, TAG_DISTURB, purDisturbFragment);
		} else if (position == 2) {
			Purify3FilterFragment filterFragment = new Purify3FilterFragment();
			FragmentTransferControl.openFragment(mActivity, TAG_FILTER, filterFragment);
		} else if (position == 3) {
			Purify3LogListFragment logFragment = new Purify3LogListFragment();
			FragmentTransferControl.openFragment(mActivity, TAG_LOG, logFragment);
		} else if (position == 4) {
			Purify3MapResetFragment purMapResetFragment = new Purify3MapResetFragment();
			FragmentTransferControl.openFragment(mActivity, TAG_RESETMAP, purMapResetFragment);
		}

	}

	/**
	 * Per-row model holding the label, the icon, which special row it is, and the status text the
	 * receiver fills in. Both flags start false, so ordinary rows fall through to the plain branch
	 * in getView.
	 */
	private class Purify3MoreData {

		private String purify3Strings;
		private int drawableRes;
		private boolean isVersionItem = false;
		private boolean isUndisturbedItem =false;
		private String undisturbedName;
		public String getUndisturbedName() {
			return undisturbedName;
		}

		public void setUndisturbedName(String undisturbedName) {
			this.undisturbedName = undisturbedName;
		}

		private String versionName;

		public String getPurify3Strings() {
			return purify3Strings;
		}

		public void setPurify3Strings(String purify3Strings) {
			this.purify3Strings = purify3Strings;
		}

		public int getDrawableRes() {
			return drawableRes;
		}

		public void setDrawableRes(int drawableRes) {
			this.drawableRes = drawableRes;
		}

		public boolean isVersionItem() {
			return isVersionItem;
		}

		public void setVersionItem(boolean isVersionItem) {
			this.isVersionItem = isVersionItem;
		}

		public void setUndisturbedItem(boolean isUndisturbedItem) {
			this.isUndisturbedItem = isUndisturbedItem;
		}
	
		public String getVersionName() {
			return versionName;
		}

		public void setVersionName(String versionName) {
			this.versionName = versionName;
		}

	}

}
