/*
 * Shows a list of two device kinds and sends the user's pick into a network-setup flow. The
 * activity hosts one list fragment, committed from onAfterActivityCreate. The fragment builds its
 * rows from getData, and the click switch relies on the order of those rows. The first row starts
 * MainNetConfigActivity for a result; an OK result is passed on to this activity's caller before
 * it finishes. The second row swaps the list for UnibotAutoConfigFragment.
 */
package com.elnolor.ecosphere.anbot.ui.confignet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnolor.ecosphere.RobotBase.BaseActivity;
import com.elnolor.ecosphere.RobotBase.BaseFragment;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.netconfig.MainNetConfigActivity;
import com.elnolor.ecosphere.view.ECOActionBar;
import com.elnolor.ecosphere.view.joanzapata.BaseAdapterHelper;
import com.elnolor.ecosphere.view.joanzapata.QuickAdapter;
import com.elnolor.lib_iot_client.IOTDeviceType;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;

public class UnibotDistributionNetActivity extends BaseActivity {

	@Override
	public void onBackPressed() {
		// With at most one back-stack entry only the list fragment is left, so back closes the
		// activity instead of popping it into an empty screen.
		if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			finish();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	public boolean openXmpp(){
		return false;
	}

	@Override
	protected void onAfterActivityCreate() {
		commitFragment(new UnibotDistributionNetFraqgment());
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}

	@Override
	public void onContextCastException(Exception e) {

	}

	@Override
	public void onReceiveMessage(Document doc) {

	}

	/**
	 * It reaches the activity through getActivity(), for finish and setResult.
	 */
	public static class UnibotDistributionNetFraqgment extends BaseFragment implements AdapterView.OnItemClickListener {

		private QuickAdapter<ConnDevice> mAdapter;
		private ListView listView_conn_device;

		List<ConnDevice> listConnDevice;

		@Override
		protected int getLayoutId() {
			return R.layout.unibot_list_layout;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);

			ECOActionBar mActionBar = (ECOActionBar) findViewById(R.id.eco_action_bar);
			mActionBar.setTitle(R.string.unibot_group);
			mActionBar.setTitleColor(getResources().getColor(R.color.black_233745));
			mActionBar.setLeftImage(R.drawable.get_back_selector, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Closes the whole activity, not just the fragment, so the back arrow skips
					// back-stack handling entirely.
					getActivity().finish();
				}
			});
			
			
			// Built before the adapter so the list has its rows when bound; indices in this list
			// are the positions onItemClick switches on.
			listConnDevice = getData();
			listView_conn_device = (ListView) findViewById(R.id.listView_conn_device);
			
			mAdapter = new QuickAdapter<ConnDevice>(getActivity(), R.layout.item_device_conn, listConnDevice) {
				@Override
				protected void convert(BaseAdapterHelper helper, ConnDevice device) {
					helper.setImageResource(R.id.icon, device.getPicId());
					helper.setText(R.id.name, device.getDeviceName());
				}
			};
			listView_conn_device.setAdapter(mAdapter);
			
			listView_conn_device.setOnItemClickListener(this);
		}
		
		/**
		 * Order is fixed: index 0 is the cleaning row and index 1 the purifying row, matching
		 * cases 0 and 1 in onItemClick. Names are read from resources on each call, so they follow
		 * the current configuration.
		 */
		private List<ConnDevice> getData(){
			List<ConnDevice> devices=new ArrayList<ConnDevice>();
			devices.add(new ConnDevice(R.drawable.unibot_deebot,getResources().getString(R.string.unibot_clean)));
			devices.add(new ConnDevice(R.drawable.a650,getResources().getString(R.string.unibot_purrify)));
			return devices;
		}

		/**
		 * Plain holder for one row: a drawable resource id and the text shown beside it.
		 */
		class ConnDevice {
			int picId;
			String deviceName;

			public ConnDevice(int picId, String deviceName) {
				this.picId = picId;
				this.deviceName = deviceName;
			}

			public int getPicId() {
				return picId;
			}

			public void setPicId(int picId) {
				this.picId = picId;
			}

			public String getDeviceName() {
				return deviceName;
			}

			public void setDeviceName(String deviceName) {
				this.deviceName = deviceName;
			}
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// 10011 is the request code used when starting MainNetConfigActivity in onItemClick.
			// Only an OK from that launch closes this screen, and OK is reported upward; any other
			// result leaves the list showing.
			if(requestCode == 10011 && resultCode == Activity.RESULT_OK){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (position){
				case 0:{
					// Started from the fragment so the result comes back to this fragment's
					// onActivityResult under code 10011.
					Intent net=new Intent(getActivity(),MainNetConfigActivity.class);
					net.putExtra("DeviceName", getString(R.string.unibot_clean));
					net.putExtra("DeviceClass", IOTDeviceType.ECO_DEVICE_unibot_clean_x1.getCls());
					startActivityForResult(net, 10011);

					break;
				}case 1:case 2:{
					// Swaps the list for the auto-config fragment through the host activity rather
					// than starting a new screen.
					getBaseActivity().commitFragment(new UnibotAutoConfigFragment(2));
					break;
				}
			}
		}
	}
}
