/*
 * Feeds a device list view in one of two modes fixed at construction. Without data, every row is a
 * placeholder whose add button opens DistributionChoiceActivity. With data, each row shows a
 * device's icon, display name and online state. getView takes the icon and title from a chain of
 * class-code checks, then lets a switch on the class's market type replace them. Most branches
 * prefer the device's nickname over a stock name from resources.
 */
package com.elnolor.ecosphere.xianbot.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnolor.ecosphere.engine.http.privatedata.PrivateData;
import com.elnolor.ecosphere.intl.R;
import com.elnolor.ecosphere.tool.bigdata.BigdataManager;
import com.elnolor.ecosphere.util.LogUtil;
import com.elnolor.ecosphere.util.StringUtils;
import com.elnolor.ecosphere.xianbot.entity.Device;
import com.elnolor.ecosphere.xianbot.ui.DistributionChoiceActivity;
import com.elnolor.lib_iot_client.IOTDeviceType;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private static final String TAG = "com.elnolor.ecosphere.xianbot.adapter.DeviceAdapter";
	private Context mcontext;
	private List<Device> mlist;
	/**
	 * Chooses the row mode for every position: false draws the placeholder whatever the list
	 * holds, and true binds the list entries.
	 */
	private boolean mhasData;

	public DeviceAdapter(Context context, List<Device> list, boolean hasData) {
		mcontext = context;
		mlist = list;
		mhasData = hasData;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView never runs. With hasData false, a
		// one-element list still yields one placeholder row.
		if (mlist == null) {
			return 0;
		} else {
			return mlist.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Matches getCount's null handling. A position outside a non-null list still throws from
		// List.get.
		if (mlist == null) {
			return null;
		} else {
			return mlist.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Row ids are just positions, so an id follows the slot rather than the device when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!mhasData) {
			// The placeholder is inflated anew on every call and convertView is ignored, so this
			// mode never recycles rows.
			View view = View.inflate(mcontext, R.layout.item_device_none, null);
			view.findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reports the tap under the shown event key before the new screen is started.
					BigdataManager.getInstance().send("ROBOT_WIFI_ADD_BTN");
					Intent intent = new Intent(mcontext, DistributionChoiceActivity.class);
					// The stored context need not be an Activity, and Android requires
					// FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mcontext.startActivity(intent);
				}
			});
			return view;
		} else {
			// A row is inflated only when none is offered for reuse. Its ViewHolder goes into the
			// tag, so later binds reuse the cached child views instead of looking them up again.
			if (convertView == null) {
				convertView = View.inflate(mcontext, R.layout.item_device, null);
				ViewHolder viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}

			// This branch expects a non-null list and non-null PrivateData on each Device; a null
			// in either throws here.
			Device device = mlist.get(position);
			PrivateData data = device.getPrivateData();
			ViewHolder holder = (ViewHolder) convertView.getTag();
			String jid = data.getJid();
			StringUtils.isEmpty(jid);
			// 在线状态
			boolean isOnline = data.isOnline();
			// Both the checked state and the label are set from isOnline on every bind, so a
			// reused row does not keep the previous device's status.
			holder.onlineCk.setChecked(isOnline);
			if (isOnline) {
				holder.onlineCk.setText(mcontext.getString(R.string.online));
			} else {
				holder.onlineCk.setText(mcontext.getString(R.string.offline));
			}

			Device d = mlist.get(position);
			d.getDevice();
			String cls = data.getDeviceClass();
			String jid2 = data.getJid();
			LogUtil.i(TAG, "1000px --->>" + cls + "-->>" + jid2);

			// Compares the class code against each listed value in turn. Only the first matching
			// branch sets the icon and title.
			if ("107".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dg710);
				holder.titleContent.setText(R.string.DM88);
			} else if ("121".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dg710);
				holder.titleContent.setText(R.string.DM87);
			} else if ("113".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dr95);
				holder.titleContent.setText(R.string.DR95);
			} else if ("118".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dr96_intl);
				holder.titleContent.setText(R.string.DR96);
			} else if ("117".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dr98_intl);
				holder.titleContent.setText(R.string.DR98);
			} else if ("Atmobot3".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.atmobot3_a650);
				holder.titleContent.setText(R.string.ATMOBOT3_A650);
			} else if ("129".equalsIgnoreCase(cls) || "152".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dm86);
				// 有nickName显示nickname,没有的话显示通用名
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					"152".equalsIgnoreCase(cls);
					// A nickname that is empty or is the text null in any letter case falls back
					// to the stock name. For example, the nickname "NULL" shows the resource
					// string, while "Kitchen" is shown as is.
					holder.titleContent.setText(R.string.dn720_common_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}

			} else if ("130".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dg726);
				// The same nickname fallback rule is applied here, each class with its own stock
				// name.
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.dg726_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("159".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dm601);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					// Logs which path was taken, the stock name or the nickname.
					Log.i(TAG, "cccc-----if");
					holder.titleContent.setText(R.string.dg726_name_601);
				} else {
					Log.i(TAG, "cccc-----else");
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("127".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.unibot_deebot);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.unibot_clean);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("128".equals(cls)) {
				holder.icon.setImageResource(R.drawable.air_purification_module);
				holder.titleContent.setText(R.string.purrify_name);
			} else if ("123".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.slim);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_slim_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("125".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dm80i);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_dm80i_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("140".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.slimneo);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_slimneo_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("141".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dm81pro);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_dm81i_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("142".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.mini2);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_mini2_name);
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("126".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dn622_liebiao_xiaotu);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.dn622);
				} else {
					// Unlike the other branches, a nickname that is set is shown with a fixed
					// suffix appended, so "Kitchen" becomes "Kitchen(DEEBOT)".
					holder.titleContent.setText(data.getNickName() + "(DEEBOT)");
				}
			} else if ("165".equalsIgnoreCase(cls) || "155".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dn79t_liebiao_xiaotu);
				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					// This fallback is a literal string rather than a string resource, so it does
					// not change with the app's language.
					holder.titleContent.setText("DEEBOT");
				} else {
					holder.titleContent.setText(data.getNickName());
				}
			} else if ("125".equalsIgnoreCase(cls)) {
				holder.icon.setImageResource(R.drawable.dm80i);

				if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
					holder.titleContent.setText(R.string.random_deebot_dm80i_name);
				} else {
					holder.titleContent.setText(data.getNickName() + "(DEEBOT)");
				}
			}


			//和上面的图片一致，按市场型号覆盖图片和名称
			switch (IOTDeviceType.getEnumFromCls(cls).getMarketType()) {
				// This switch runs after the class-code chain, so for the two market types handled
				// here its icon and title replace whatever the chain set. The same nickname
				// fallback applies. Other market types hit default and keep the chain's result.
				case ECO_DEVICE_MARKET_DR930:
					holder.icon.setImageResource(R.drawable.deebot_dr930);
					if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
						holder.titleContent.setText(R.string.dr930);
					} else {
						holder.titleContent.setText(data.getNickName());
					}
					break;
				case ECO_DEVICE_MARKET_DE5G_International:
					holder.icon.setImageResource(R.drawable.deebot_de5g);
					if (TextUtils.isEmpty(data.getNickName()) || "null".equalsIgnoreCase(data.getNickName())) {
						holder.titleContent.setText(R.string.deebot_de5g);
					} else {
						holder.titleContent.setText(data.getNickName());
					}
					break;
				default:
					break;
			}

			// Returns the same view whether it was just inflated or reused, now bound to this
			// position's device.
			return convertView;
		}
	}

	/**
	 * Holds the row's child views so binding avoids repeated findViewById calls. Its constructor
	 * also stores itself as the view's tag.
	 */
	class ViewHolder {
		ImageView icon;
		TextView titleContent;
		CheckBox onlineCk;
		TextView arrow_right;

		public ViewHolder(View convertView) {
			icon = (ImageView) convertView.findViewById(R.id.icon);
			titleContent = (TextView) convertView.findViewById(R.id.titleContent);
			onlineCk = (CheckBox) convertView.findViewById(R.id.onlineCk);
			arrow_right = (TextView) convertView.findViewById(R.id.arrow_right);
			convertView.setTag(this);
		}
	}
}
